package com.pelritor.pluralisticmediation;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelritor.pluralisticmediation.activity.index.IndexFragment;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.index.MineFragment;
import com.pelritor.pluralisticmediation.activity.index.NoticeFragment;
import com.pelritor.pluralisticmediation.activity.index.ServerFragment;
import com.pelritor.pluralisticmediation.activity.splash.SplashActivity;
import com.pelritor.pluralisticmediation.im.DemoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void backend() {
        TestBackend.start();
    }

    @Test
    public void firstRunShowsGuideAndTapOnLastPageOpensMainFrame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
        }
        last.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MianFrameActivity.class.getName(), next.getComponent().getClassName());
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class, next).setup().get();
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        String[] tags = {"index_id", "server_id", "notice_id", "mine_id"};
        Class<?>[] fragments = {IndexFragment.class, ServerFragment.class, NoticeFragment.class, MineFragment.class};
        for (int i = 0; i < tags.length; i++) {
            host.setCurrentTabByTag(tags[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).getClass());
        }
    }

    @Test
    public void laterRunShowsSplashForTwoSeconds() {
        RuntimeEnvironment.getApplication().getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.viewpager).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MianFrameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainFrameLogsTheSavedUserInToIm() {
        DemoCache.setAccount(null);
        TestBackend.login("13800000001");
        Robolectric.buildActivity(MianFrameActivity.class).setup();
        TestBackend.waitFor(() -> "u1".equals(DemoCache.getAccount()));
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
}
