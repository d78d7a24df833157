/*
 * Shows service cases: a rotating banner of news pictures above a two-tab pager of mediation cases
 * and court-decision cases. initComponent connects the pager to the sliding tab strip, picks the
 * starting tab from the "tag" extra, then requests banners. The banner callback refills three
 * lists that share the same order and restarts the banner from them. The "id" extra read at start
 * is handed to both tab fragments through MyPagerAdapter.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCaseActivity extends BaseActivity {
    /**
     * Sent as "category_id" with the banner request.
     */
    private String bannerId = "5";//类别
    private MyPagerAdapter mAdapter;
    /**
     * The length of this array sets the page count. Index 0 maps to ServiceCaseFragment and index
     * 1 to CourtDecisionCaseFragment in getItem.
     */
    private final String[] mTitles = {"调解案例", "法院判决案例"};
    private Banner banner;
    private ArrayList<String> imagesList = new ArrayList<>();    //banner图片
    private ArrayList<String> titleList = new ArrayList<>();    //banner标题
    /**
     * Whole banner models, kept in the same order as imagesList and titleList, so index i in all
     * three lists describes the same banner.
     */
    private ArrayList<BannerModel> bannerList = new ArrayList<>();
    private String id;

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_service_case;
    }

    @Override
    protected void initComponent() {
        id = getIntent().getStringExtra("id");
        // "tag" picks the starting tab; a missing extra leaves the first tab.
        String tag = getIntent().getStringExtra("tag");
        ImageView backImageView = (ImageView) findViewById(R.id.back);
        backImageView.setOnClickListener(backImageViewClick);

        banner = (Banner) findViewById(R.id.banner);

        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());

        vp.setAdapter(mAdapter);
        SlidingTabLayout tl_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
        tl_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        // The tab labels come from mTitles, and the strip follows the pager that already has its
        // adapter.
        tl_7.setViewPager(vp, mTitles);
        if("first".equals(tag)){
            tl_7.setCurrentTab(0);
        }else if("second".equals(tag)){
            tl_7.setCurrentTab(1);
        }
        initBanner();
    }

    /**
     * 获取banner
     */
    private void initBanner(){
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("category_id", bannerId);
        httpTask.execute(ResourceConstants.API_NEWS_BANNER_URL,"GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code == -1) {//失败
                    Toast.makeText(ServiceCaseActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                } else {

                    // Starts empty, so a reply that fails to parse never equals "200" and the
                    // banner is left untouched.
                    String code = "";
                    try {
                        code = (new JSONObject(result.result)).getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {//banner请求成功

                            BaseResult<ArrayList<BannerModel>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<BannerModel>>>() {});
                            ArrayList<BannerModel> bannerModels = baseResult.getData();
                            // All three lists are cleared before refilling, so a repeated
                            // successful reply replaces the old banners instead of appending to
                            // them.
                            imagesList.clear();
                            titleList.clear();
                            bannerList.clear();
                            bannerList.addAll(bannerModels);
                            for(int i=0;i<bannerModels.size();i++){
                                imagesList.add(bannerModels.get(i).getPicture_url());
                                titleList.add(bannerModels.get(i).getNews_title());
                            }
                        // On every success, the banner is rebuilt from the refreshed lists, with
                        // Glide loading the pictures and slides changing every 3000 ms.
                        banner.updateBannerStyle(0);
                        //设置图片加载器
                        banner.setImages(imagesList).setBannerTitles(titleList).setBannerStyle(5)
                                .setImageLoader(new GlideImageLoader())
                                .setDelayTime(3000)
                                .start();
                    }
                }
            }
        });
    }

    /**
     * 返回
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold the
     * fragment for a position; after that, the existing fragment is reused.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, one per title.
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                // Both fragments receive the same id through their constructors, which also save
                // it in the arguments for when the system recreates the fragment.
                return new ServiceCaseFragment(id);
            } else {
                // Any position other than 0, which here can only be 1.
                return new CourtDecisionCaseFragment(id);
            }
        }
    }
}
