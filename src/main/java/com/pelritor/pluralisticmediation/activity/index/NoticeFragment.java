/*
 * Builds the 消息中心 tab as a ViewPager with two child pages, 咨询 and 调解, that is linked to a
 * SlidingTabLayout. The adapter gets its page count and titles from mTitles and creates each page
 * fragment by position.
 */
package com.pelritor.pluralisticmediation.activity.index;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.fragment.ConsultFragment;
import com.pelritor.pluralisticmediation.fragment.MediateFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

// 消息中心
public class NoticeFragment extends Fragment implements OnTabSelectListener {

    private MyPagerAdapter mAdapter;
    /**
     * Sets both the page count and the tab labels; the order must match the positions in getItem.
     */
    private final String[] mTitles = {"咨询", "调解"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice
                , container, false);
        ViewPager vp = (ViewPager) view.findViewById(R.id.vp);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        vp.setAdapter(mAdapter);

        SlidingTabLayout tabLayout_7 = (SlidingTabLayout) view.findViewById(R.id.tl_7);
        tabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        // Called after setAdapter so that the tab layout can read the pager; the titles array must
        // have as many entries as the adapter has pages.
        tabLayout_7.setViewPager(vp, mTitles);
        return view;
    }

    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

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
            // Position 0 gives the consult page and any other position gives the mediate page.
            // FragmentPagerAdapter calls this only when it holds no fragment for that position
            // yet.
            if (position == 0) {
                return new ConsultFragment();
            } else {
                return new MediateFragment();
            }
        }

    }

}
