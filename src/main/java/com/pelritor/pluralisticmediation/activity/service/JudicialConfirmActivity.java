/*
 * Shows two tabs, titled by mTitles, over a ViewPager, with a back arrow that finishes the
 * activity. The tab labels and the page count both come from mTitles. The adapter creates the two
 * page fragments, each of which displays a judicial list, when the pager first asks for them.
 */
package com.pelritor.pluralisticmediation.activity.service;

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

public class JudicialConfirmActivity extends BaseActivity {

    /**
     * Tab labels. The array's length also sets how many pages the adapter reports.
     */
    private final String[] mTitles = {"审核", "成功"};
    private MyPagerAdapter mAdapter;

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);


        ViewPager vp = (ViewPager) findViewById(R.id.vp);

        /** with {@link android.support.v4.app.FragmentPagerAdapter} */
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter is set before the tab layout is bound, so the tab layout can build its tabs
        // from the pager.
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
        tabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        tabLayout_7.setViewPager(vp, mTitles);


    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_judicial_confirm;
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

        @Override
        public Fragment getItem(int position) {
            // Position 0 shows JudicialAuditiFragment. Any other position, which with two titles
            // means only 1, shows JudicialSuccessFragment.
            if (position == 0) {
                return new JudicialAuditiFragment();
            } else {
                return new JudicialSuccessFragment();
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
