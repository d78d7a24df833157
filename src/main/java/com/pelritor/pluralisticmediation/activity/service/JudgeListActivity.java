/*
 * Shows two tabs, one listing courts and one listing judges, plus a map icon that opens
 * ServiceMapActivity. The pager is kept in a static field so that setCurrent can switch tabs from
 * outside the activity. When a child screen returns result code 1301 with id, name and mobile,
 * this activity passes those three values up to its own caller with the same code, then finishes.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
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

public class JudgeListActivity extends BaseActivity {

    private final String[] mTitles = {"法院列表", "审判员列表"};
    private MyPagerAdapter mAdapter;
    private Banner banner;
    /**
     * Static, so it holds the pager of the most recently initialised instance of this activity.
     * setCurrent acts on that pager.
     */
    private static ViewPager vp;

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        banner = (Banner) findViewById(R.id.banner);


        vp = (ViewPager) findViewById(R.id.vp);

        /** with {@link android.support.v4.app.FragmentPagerAdapter} */
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout_7 = (SlidingTabLayout) findViewById(R.id.tl_7);
        tabLayout_7.setTextUnselectColor(Color.parseColor("#aaaaaa"));
        tabLayout_7.setViewPager(vp, mTitles);

        // Opens the map screen with a plain startActivity, so the map screen's result is not
        // delivered back here.
        ImageView mapImageView = findViewById(R.id.mapImageView);
        mapImageView.setOnClickListener(mapImageViewClick);
    }

    View.OnClickListener mapImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(JudgeListActivity.this, ServiceMapActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Requires initComponent to have run first; before that, vp is null. pos should fall between 0
     * and the page count minus one.
     */
    public static void setCurrent(int pos) {
        vp.setCurrentItem(pos);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked and requestCode is ignored. A result of 1301 from any
        // child is copied into a new intent and returned with the same code. This lets a selection
        // made on a page travel one more level up.
        if (resultCode == 1301) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            String mobile = data.getStringExtra("mobile");

            Intent intent = new Intent();
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("mobile", mobile);
            setResult(1301, intent);
            finish();
        }
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_judge_list;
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
            // Position 0 is the court list. Every other position, which with two titles means only
            // 1, is the judge list.
            if (position == 0) {
                return new CourtListFragment();
            } else {
                return new JudgeListFragment();
            }
        }
    }


    /**
     * Closes the screen without setting a result.
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
