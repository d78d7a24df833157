/*
 * Hosts a banner carousel above three swipeable news tabs. initComponent wires the back button and
 * the banner, attaches MyPagerAdapter to the ViewPager and binds the SlidingTabLayout to it with
 * mTitles, then calls initBanner. initBanner fetches banner items for bannerId, copies their
 * picture URLs and titles into index-aligned lists and restarts the banner with them.
 * MyPagerAdapter maps tab positions to the three list fragments.
 */
package com.pelritor.pluralisticmediation.activity.home;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.model.BannerModel;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.view.GlideImageLoader;
import com.flyco.tablayout.SlidingTabLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreNewsActivity extends BaseActivity implements OnBannerListener {
    private Banner banner;
    /**
     * Sent as category_id for the banner request only; the tab fragments pick their own
     * categories.
     */
    private String bannerId = "9";
    private String id;
    private ArrayList<String> imagesList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Kept alongside imagesList and titleList so that entry i of all three lists describes the
     * same banner slide.
     */
    private ArrayList<BannerModel> bannerList = new ArrayList<>();

    /**
     * Tab labels in tab order; their count sets getCount, and each index must match a branch in
     * getItem.
     */
    private final String[] mTitles = {"图片新闻", "调解动态", "新闻发布会"};
    private MyPagerAdapter mAdapter;

    @Override
    protected void initComponent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        banner = (Banner) findViewById(R.id.banner);
        banner.setOnBannerListener(this);

        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        mAdapter = new MoreNewsActivity.MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout = ((SlidingTabLayout) findViewById(R.id.tl_7));
        tabLayout.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        // setViewPager takes mTitles as the tab texts, so tabs and MyPagerAdapter's pages line up
        // by index.
        tabLayout.setViewPager(vp, mTitles);

        initBanner();
    }

    /**
     * Fetches banner slides for bannerId and rebuilds the carousel from them; a network failure
     * gives a toast, while any code other than 200, including an empty code left by unparsable
     * JSON, leaves the banner unchanged with no toast.
     */
    private void initBanner() {
        HttpTask task = new HttpTask(this);
        task.addParam("category_id", bannerId);
        task.execute(
                ResourceConstants.API_NEWS_BANNER_URL, "GET",
                new HttpTaskCallBack() {
                    @Override
                    public void callBack(HttpResult result) {
                        if (result.code == -1) {
                            Toast.makeText(MoreNewsActivity.this, "网络异常",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String code = "";
                            try {
                                JSONObject json = new JSONObject(result.result);
                                code = json.getString("code");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (code.equals("200")) {
                                BaseResult<ArrayList<BannerModel>> bannerResult = JSON.parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<BannerModel>>>() {
                                        });

                                // A reply without data is taken as no banners.
                                ArrayList<BannerModel> list = bannerResult.getData();
                                if (list == null) list = new ArrayList<>();

                                // All three lists are cleared before filling, so a repeat call
                                // replaces rather than accumulates slides.
                                imagesList.clear();
                                titleList.clear();
                                bannerList.clear();

                                bannerList.addAll(list);

                                // Example: two items give imagesList [url0, url1] and titleList
                                // [title0, title1], in the same order as bannerList.
                                for (int i = 0; i < list.size(); i++) {
                                    imagesList.add(list.get(i).getPicture_url());
                                    titleList.add(list.get(i).getNews_title());
                                }

                                banner.updateBannerStyle(0);
                                // The chained calls set images, titles, style, the Glide loader
                                // and a 3000 ms delay, and start() runs the carousel with them.
                                banner.setImages(imagesList)
                                        .setBannerTitles(titleList)
                                        .setBannerStyle(5)
                                        .setImageLoader(new GlideImageLoader())
                                        .setDelayTime(3000)
                                        .start();
                            }
                        }
                    }
                });
    }

    @Override
    protected int getTintColor() {
        // Same tint as CommentActivity, parsed from hex for the base class hook.
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        // Layout must contain backImageView, banner, vp and tl_7 for initComponent's lookups.
        return R.layout.activity_more_news;
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MoreNewsActivity.this.finish();
        }
    };

    @Override
    public void OnBannerClick(int position) {
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Receives the activity's support fragment manager from initComponent.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 get their own fragments; every other position, which with three
            // titles means only 2, gets NewsFbhFragment.
            if (position == 0) {
                return new ImageNewsFragment();
            } else if (position == 1) {
                return new MediateNewsFragment();
            } else {
                return new NewsFbhFragment();
            }
        }
    }

}
