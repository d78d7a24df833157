/*
 * Hosts three swipeable pages in a ViewPager, labelled by a SlidingTabLayout strip, with a back
 * button that closes the activity. mTitles sets both the page count and the tab labels. The
 * adapter builds the fragment for each position.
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

public class DistribCaseutionActivity extends BaseActivity {

	/**
	 * The array length is the page count, and each index must match the fragment that getItem
	 * returns for that position.
	 */
	private final String[] mTitles = { "申请中", "调解中", "已结束" };
	private MyPagerAdapter mAdapter;

	@Override
	protected void initComponent() {
		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(backImageViewClick);
		ViewPager mViewPager = (ViewPager) findViewById(R.id.vp);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		SlidingTabLayout mTabLayout_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
		mTabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
		// Linking the tab strip to the pager keeps the selected tab and the visible page in step
		// in both directions.
		mTabLayout_7.setViewPager(mViewPager, mTitles);
	}

	@Override
	protected int getTintColor() {
		return Color.parseColor("#004f99");
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_distrib_caseution;
	}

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

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives MineApplyFragment, 1 gives MineMediateFragment and every other
            // position gives MineCompleteFragment, so a fourth title without a new branch would
            // show another MineCompleteFragment.
            if (position == 0){
                return new MineApplyFragment();
            }else if (position == 1){
                return new MineMediateFragment();
            }else{
                return new MineCompleteFragment();
            }
        }
    }

}
