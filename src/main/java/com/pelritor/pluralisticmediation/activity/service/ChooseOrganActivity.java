/*
 * Shows a screen with a single tab for looking up organizations, plus a back arrow that closes the
 * activity. initComponent wires the back button, finds the banner view and attaches a ViewPager to
 * a SlidingTabLayout. The pager's adapter takes both its page count and its tab labels from
 * mTitles, so the tabs and the pages always match. The adapter creates the page fragment when the
 * pager first asks for it.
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
import com.youth.banner.Banner;

public class ChooseOrganActivity extends BaseActivity {

    /**
     * Tab labels. The array's length is also the page count, so adding a title adds a page.
     */
    private final String[] mTitles = {"机构查询"};
    private MyPagerAdapter mAdapter;
    private Banner banner;

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        banner = (Banner) findViewById(R.id.banner);


        ViewPager vp = (ViewPager) findViewById(R.id.vp);

        /** with {@link android.support.v4.app.FragmentPagerAdapter} */
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter is set before the tab layout is bound, so the tab layout sees the pages when
        // it builds its tabs from mTitles.
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
        // Only the colour of unselected tab text is changed here.
        tabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        tabLayout_7.setViewPager(vp, mTitles);


    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_organ;
    }


    /**
     * Supplies pages to the pager and labels to the tab layout. Both are driven by the same
     * mTitles array.
     */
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
            // mTitles has one entry, so the pager only ever requests position 0. The else branch
            // is reached only if more titles are added.
            if (position == 0) {
                return new ChooseOrgFragment();
            } else {
                return new ChoosePersonFragment();
            }
        }
    }


    /**
     * Finishes the activity, which returns to whatever screen opened it.
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
