/*
 * Hosts a three-tab pager of case lists, one tab per stage. initComponent attaches a
 * FragmentPagerAdapter to the ViewPager and binds a SlidingTabLayout to the same pager with the
 * same titles. The adapter takes its page count and tab labels from mTitles, and getItem maps
 * position 0 to ApplyAuditFragment, 1 to MediateAuditFragment and any later position to
 * ApplyCompleteFragment.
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

public class CaseAuditActivity extends BaseActivity {
    /**
     * The order must match the branches in getItem; the array length gives the page count.
     */
    private final String[] mTitles = {
            "申请中", "调解中", "已结束"
    };
    private MyPagerAdapter mAdapter;

    @Override
    protected void initComponent() {
        ImageView back = (ImageView) findViewById(R.id.backImageView);
        back.setOnClickListener(backImageViewClick);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        SlidingTabLayout mTabLayout_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
        // The unselected text color is set before the tab layout is bound to the pager.
        mTabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        // The titles passed here label the tabs in the same order as the adapter's pages.
        mTabLayout_7.setViewPager(mViewPager, mTitles);
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_case_audit;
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
         * FragmentPagerAdapter asks for a position only when no fragment exists yet for it and
         * reuses it afterwards, so each case is created once per manager.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ApplyAuditFragment();
            } else if (position == 1) {
                return new MediateAuditFragment();
            } else {
                // Any position from 2 up, here only the "已结束" tab, gets the closed-case list.
                return new ApplyCompleteFragment();
            }
        }
    }
}
