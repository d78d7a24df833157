/*
 * Shows three tabs whose pages each receive the "id" passed in the intent. The "tag" extra chooses
 * which tab is shown first. The screen also loads a banner from the news banner endpoint for
 * category "2". The banner shows each item's picture and title, advancing every 3 seconds. Banner
 * clicks are received but do nothing.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.graphics.Color;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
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

public class FlfgActivity extends BaseActivity implements OnBannerListener {

    private final String[] mTitles = {"法律法规", "政策文件", "法律文书"};
    private MyPagerAdapter mAdapter;
    private Banner banner;
    /**
     * Sent as the category_id parameter of the banner request.
     */
    private String bannerId = "2";
    /**
     * imagesList, titleList and bannerList are filled from the same response. Index i in each list
     * refers to the same banner item.
     */
    private ArrayList<String> imagesList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<BannerModel> bannerList = new ArrayList<>();

    /**
     * Read from the intent before the adapter is created. It is then passed to every page fragment
     * the adapter builds.
     */
    private String id;

    @Override
    protected void initComponent() {
        // The intent must carry a "tag" extra. Any value other than first, second or third leaves
        // the pager on its first tab.
        String tag = getIntent().getStringExtra("tag");
        id = getIntent().getStringExtra("id");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        banner = (Banner) findViewById(R.id.banner);
        banner.setOnBannerListener(this);

        ViewPager vp = (ViewPager) findViewById(R.id.vp);

        /** with {@link android.support.v4.app.FragmentPagerAdapter} */
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
        tabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        tabLayout_7.setViewPager(vp, mTitles);
        // "first", "second" and "third" select tab 0, 1 and 2.
        if (tag.equals("first")) {
            tabLayout_7.setCurrentTab(0);
        } else if (tag.equals("second")) {
            tabLayout_7.setCurrentTab(1);
        } else if (tag.equals("third")) {
            tabLayout_7.setCurrentTab(2);
        }
        // The banner request is sent after the pager is set up. Its images appear only when the
        // asynchronous response arrives.
        initBanner();

    }

    private void initBanner() {
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("category_id", bannerId);
        httpTask.execute(ResourceConstants.API_NEWS_BANNER_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // On a network failure a toast is shown. A response whose code is not "200" is
                // ignored, and the banner keeps whatever it already had.
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<BannerModel>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<BannerModel>>>() {
                        });
                        ArrayList<BannerModel> arrayList = baseResult.getData();
                        // All three lists are cleared before refilling, so they stay the same
                        // length and in step if a load repeats.
                        imagesList.clear();
                        titleList.clear();
                        bannerList.clear();
                        bannerList.addAll(arrayList);
                        for (int i = 0; i < arrayList.size(); i++) {
                            imagesList.add(arrayList.get(i).getPicture_url());
                            titleList.add(arrayList.get(i).getNews_title());
                        }
                        //设置样式
                        banner.updateBannerStyle(0);
                        // Images and titles are passed in the same order. setDelayTime(3000) means
                        // each slide stays for 3000 ms before the banner moves on.
                        banner.setImages(imagesList)
                                .setBannerTitles(titleList)
                                .setBannerStyle(5)
                                .setImageLoader(new GlideImageLoader())
                                .setDelayTime(3000)
                                .start();
                    }
                } else {
                    Toast.makeText(FlfgActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_flfg;
    }


    private class MyPagerAdapter extends FragmentPagerAdapter {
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

        /**
         * Position 0, 1 and 2 map to the three page fragments in the same order as mTitles, and
         * each one is given id.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new flfgFragment(id);
            } else if (position == 1) {
                return new zcwjFragment(id);
            } else {
                return new flwsFragment(id);
            }
        }
    }


    /**
     * Closes the screen.
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
