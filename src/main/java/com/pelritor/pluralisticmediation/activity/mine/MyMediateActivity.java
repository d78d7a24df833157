/*
 * Hosts three tabs of the user's mediation applications: a SlidingTabLayout bound to a ViewPager
 * whose adapter creates one fragment per title. getContentView and getTintColor supply the layout
 * and a blue tint, initComponent wires the views, and the back arrow finishes the activity.
 */
package com.pelritor.pluralisticmediation.activity.mine;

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

/**
 * 我的调解申请
 */
public class MyMediateActivity extends BaseActivity {

    /**
     * Tab titles in page order. Their count sets the pager's page count, and positions 0, 1 and 2
     * line up with the fragments returned by getItem.
     */
    private final String[] mTitles = {
            "申请中","调解中","已结束"
    };
    private MyPagerAdapter mAdapter;

    @Override
    protected void initComponent() {
        ((ImageView)findViewById(R.id.back_iv)).setOnClickListener(backImageViewClick);
        ViewPager mViewPager = (ViewPager)findViewById(R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tl_7);
        tabLayout.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        // Binding with explicit titles labels the tabs in the same order as the pager's pages.
        tabLayout.setViewPager(mViewPager,mTitles);
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_mediate;
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * FragmentPagerAdapter keeps created pages in the FragmentManager, so getItem runs only when a
     * page's fragment does not exist yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter{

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
            // Position 0 gives ApplyFragment and 1 gives MediateFragment; every other position
            // gives CompleteFragment.
            if(position ==0){
                return new ApplyFragment();
            } else if(position==1){
                return new MediateFragment();
            }else{
                return new CompleteFragment();
            }
        }
    }
}
