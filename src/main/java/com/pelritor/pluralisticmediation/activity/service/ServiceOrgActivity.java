/*
 * Hosts a two-tab pager for organ search and person search, with tab titles taken from mTitles,
 * plus a map icon that opens ServiceMapActivity. The SlidingTabLayout is bound to the ViewPager,
 * so swiping and tapping a tab stay in step.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.youth.banner.Banner;

public class ServiceOrgActivity extends BaseActivity {
    private MyPagerAdapter mAdapter;
    /**
     * The array length sets the page count, and each index serves as both a tab title and a
     * getItem position.
     */
    private final String[] mTitles = {
            "机构查询", "人员查询"
    };

    private Banner banner;

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_service_org;
    }

    @Override
    protected void initComponent() {
        ((ImageView) findViewById(R.id.backImageView)).setOnClickListener(backImageViewClick);

        banner = (Banner) findViewById(R.id.banner);

        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        // FragmentPagerAdapter keeps the pages it creates in the support FragmentManager, so
        // getItem is called only for a page it has not made yet.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);

        final SlidingTabLayout tabLayout = (SlidingTabLayout)findViewById(R.id.tl_7);
        tabLayout.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        // Called after vp has its adapter, so the tab strip can pair mTitles with the pager's
        // pages.
        tabLayout.setViewPager(vp, mTitles);

        ((ImageView) findViewById(R.id.mapImageView)).setOnClickListener(mapImageViewClick);
    }

    /**
     * 跳转地图
     */
    View.OnClickListener mapImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ServiceOrgActivity.this,ServiceMapActivity.class);
            startActivity(intent);
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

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
         * Position 0 gives OrgSearchFragment; any other position, which here can only be 1, gives
         * PersonSerachFragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (position ==0){
                return new OrgSearchFragment();
            }else {
                return new PersonSerachFragment();

            }
        }

    }

}
