package com.pelritor.pluralisticmediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritor.pluralisticmediation.activity.home.CommentActivity;
import com.pelritor.pluralisticmediation.activity.home.ImageNewsFragment;
import com.pelritor.pluralisticmediation.activity.home.MediateNewsFragment;
import com.pelritor.pluralisticmediation.activity.home.MoreNewsActivity;
import com.pelritor.pluralisticmediation.activity.home.NewsDetailActivity;
import com.pelritor.pluralisticmediation.activity.home.NewsFbhFragment;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.index.WebViewActivity;
import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.activity.service.ApplyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.CourtDecisionCaseFragment;
import com.pelritor.pluralisticmediation.activity.service.FlfgActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceCaseActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceCaseFragment;
import com.pelritor.pluralisticmediation.activity.service.ServiceOrgActivity;
import com.pelritor.pluralisticmediation.activity.service.flfgFragment;
import com.pelritor.pluralisticmediation.activity.service.flwsFragment;
import com.pelritor.pluralisticmediation.activity.service.zcwjFragment;
import com.pelritor.pluralisticmediation.model.FirstEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C6: home, news, cases, laws and the AI robot, from the main screen on. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {
    @Before
    public void backend() {
        TestBackend.start();
    }

    @Test
    public void homeShowsBannerPagedNewsAndShortcuts() {
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class).setup().get();
        PullToRefreshListView news = main.findViewById(R.id.newsListView);
        ListView lv = news.getRefreshableView();
        TestBackend.waitFor(() -> rows(lv) == 3 && bannerCount(main.findViewById(R.id.banner)) == 2);
        assertTrue(rowText(lv, 0).contains("调解委员会开展法律进社区活动"));
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0); // a tap on the head view opens no news
        assertNull(shadowOf(main).getNextStartedActivity());
        pull(news, true);
        assertEquals(3, rows(lv));
        pull(news, false); // page 2 is empty: the list keeps its rows, with no repeats
        assertEquals(3, rows(lv));
        clickRow(lv, 1);
        Intent detail = next(main, NewsDetailActivity.class);
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals("新闻详情", detail.getStringExtra("title"));

        main.findViewById(R.id.applyMediateLayout).performClick();
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.serverNameTextView).performClick();
        next(main, LoginActivity.class);
        main.findViewById(R.id.moreLayout).performClick();
        next(main, MoreNewsActivity.class);
        main.findViewById(R.id.serverLayout).performClick();
        next(main, ServiceOrgActivity.class);
        main.findViewById(R.id.ai).performClick();
        next(main, WebViewActivity.class);

        TestBackend.login("13800000001");
        EventBus.getDefault().post(new FirstEvent("刷新数据"));
        assertEquals("张明", ((TextView) main.findViewById(R.id.serverNameTextView)).getText().toString());
        assertEquals("(资料已完善)", ((TextView) main.findViewById(R.id.infoTextView)).getText().toString());
        main.findViewById(R.id.applyMediateLayout).performClick();
        next(main, ApplyMediateActivity.class);
    }

    @Test
    public void newsDetailLikesCommentsAndDownload() {
        TestBackend.login("13800000002");
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app(), NewsDetailActivity.class)
                .putExtra("id", "2").putExtra("title", "新闻详情")).setup().get();
        LinearLayout comments = detail.findViewById(R.id.commentLayout);
        TextView likes = detail.findViewById(R.id.likeNumTextView);
        TestBackend.waitFor(() -> comments.getChildCount() == 2 && likes.getText().length() > 0);
        assertEquals("多元调解服务平台上线", text(detail, R.id.newsTitleTextView));
        assertEquals(View.GONE, detail.findViewById(R.id.downloadBtn).getVisibility());
        assertTrue(rowText(comments.getChildAt(0)) + rowText(comments.getChildAt(1)), rowText(comments.getChildAt(1)).contains("平台很方便，支持！"));

        int before = Integer.parseInt(likes.getText().toString());
        detail.findViewById(R.id.likeImageView).performClick();
        TestBackend.waitFor(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        detail.findViewById(R.id.likeImageView).performClick();
        TestBackend.waitFor(() -> likes.getText().toString().equals(String.valueOf(before)));

        TextView commentLikes = comments.getChildAt(1).findViewById(R.id.priseNumTextView);
        int commentBefore = Integer.parseInt(commentLikes.getText().toString());
        comments.getChildAt(1).findViewById(R.id.priseImageView).performClick();
        TestBackend.waitFor(() -> comments.getChildCount() == 2 && ((TextView) comments.getChildAt(1).findViewById(R.id.priseNumTextView))
                .getText().toString().equals(String.valueOf(commentBefore + 1)));

        detail.findViewById(R.id.commentBtn).performClick();
        Intent write = next(detail, CommentActivity.class);
        assertEquals("2", write.getStringExtra("id"));
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        assertEquals("多元调解服务平台上线", text(comment, R.id.newsTitleTextView));
        comment.findViewById(R.id.commitBtn).performClick();
        assertEquals("请填写留言", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.commitEditTextView)).setText("调解员很专业");
        comment.findViewById(R.id.commitBtn).performClick();
        TestBackend.waitFor(comment::isFinishing);
        assertEquals("提交成功，正在审核", ShadowToast.getTextOfLatestToast());
        assertFalse(TestBackend.call("/api/news/comment/list", "{\"news_id\":\"2\"}").contains("调解员很专业"));

        NewsDetailActivity law = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app(), NewsDetailActivity.class)
                .putExtra("id", "10").putExtra("title", "法律文书").putExtra("isLaw", true)).setup().get();
        law.findViewById(R.id.downloadBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.acceptbtn).performClick();
        assertEquals("请您填写邮箱", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.emailEditText)).setText("lihua@example.com");
        dialog.findViewById(R.id.acceptbtn).performClick();
        TestBackend.waitFor(() -> !dialog.isShowing());
        assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());

        TestBackend.call("/api/user/logout", "{}"); // a comment after the session ended is refused with the server's message
        CommentActivity late = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        ((EditText) late.findViewById(R.id.commitEditTextView)).setText("调解员很专业");
        late.findViewById(R.id.commitBtn).performClick();
        TestBackend.waitFor(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreNewsHasBannerAndThreeTabs() {
        MoreNewsActivity more = Robolectric.buildActivity(MoreNewsActivity.class).setup().get();
        TestBackend.waitFor(() -> bannerCount(more.findViewById(R.id.banner)) == 2 && rowsOf(more, ImageNewsFragment.class) == 2);
        tab(more, 2).performClick();
        assertEquals(2, ((ViewPager) more.findViewById(R.id.vp)).getCurrentItem());
        TestBackend.waitFor(() -> rowsOf(more, NewsFbhFragment.class) == 2);
        ListView fbh = list(more, NewsFbhFragment.class);
        assertTrue(rowText(fbh, 0).contains("新闻发布会"));
        pull((View) fbh.getParent().getParent(), false); // page 2 is empty: no repeats
        assertEquals(2, rows(fbh));
        clickRow(fbh, 1);
        assertEquals("12", next(more, NewsDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void newsListsAndBannersTakeRepliesWithoutData() {
        String noData = "{\"code\":\"200\",\"message\":\"成功\"}";
        TestBackend.answer("/api/news/list", noData);
        TestBackend.answer("/api/news/banner/list", noData);
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class).setup().get();
        MoreNewsActivity more = Robolectric.buildActivity(MoreNewsActivity.class).setup().get();
        long end = System.currentTimeMillis() + 700;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(0, rows(((PullToRefreshListView) main.findViewById(R.id.newsListView)).getRefreshableView()));
        assertEquals(0, rowsOf(more, ImageNewsFragment.class));
        assertEquals(0, rowsOf(more, MediateNewsFragment.class));
        assertEquals(0, bannerCount(more.findViewById(R.id.banner)));
    }

    @Test
    public void newsPullUpThatFailsKeepsItsPage() {
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class).setup().get();
        PullToRefreshListView news = main.findViewById(R.id.newsListView);
        MoreNewsActivity more = Robolectric.buildActivity(MoreNewsActivity.class).setup().get();
        TestBackend.waitFor(() -> rows(news.getRefreshableView()) == 3 && rowsOf(more, ImageNewsFragment.class) == 2 && rowsOf(more, MediateNewsFragment.class) == 2);
        TestBackend.answer("/api/news/list", null); // the network drops
        pull(news, false);
        pull((View) list(more, ImageNewsFragment.class).getParent().getParent(), false);
        tab(more, 1).performClick();
        pull((View) list(more, MediateNewsFragment.class).getParent().getParent(), false);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pageOf(main.getSupportFragmentManager().findFragmentByTag("index_id")));
        for (Fragment f : more.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageNewsFragment || f instanceof MediateNewsFragment) assertEquals(1, pageOf(f));
        }
    }

    @Test
    public void serviceCasesOpenOnTheTabTheHallChose() {
        MianFrameActivity main = serverTab();
        main.findViewById(R.id.serviceCaseLayout).performClick();
        ServiceCaseActivity cases = Robolectric.buildActivity(ServiceCaseActivity.class, next(main, ServiceCaseActivity.class)).setup().get();
        TestBackend.waitFor(() -> bannerCount(cases.findViewById(R.id.banner)) == 2 && rowsOf(cases, ServiceCaseFragment.class) == 2);
        main.findViewById(R.id.caseDesideLayout).performClick();
        ServiceCaseActivity court = Robolectric.buildActivity(ServiceCaseActivity.class, next(main, ServiceCaseActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) court.findViewById(R.id.vp)).getCurrentItem());
        TestBackend.waitFor(() -> rowsOf(court, CourtDecisionCaseFragment.class) == 2);
        ListView lv = list(court, CourtDecisionCaseFragment.class);
        assertTrue(rowText(lv, 1).contains("民间借贷纠纷判决案例"));
        pull((View) lv.getParent().getParent(), true);
        assertEquals(2, rows(lv));
        clickRow(lv, 0);
        Intent detail = next(court, NewsDetailActivity.class);
        assertEquals("7", detail.getStringExtra("id"));
        assertEquals("案例详情", detail.getStringExtra("title"));
    }

    @Test
    public void lawTabsListTheirOwnDocuments() {
        MianFrameActivity main = serverTab();
        main.findViewById(R.id.flfgLayout).performClick();
        FlfgActivity laws = Robolectric.buildActivity(FlfgActivity.class, next(main, FlfgActivity.class)).setup().get();
        TestBackend.waitFor(() -> bannerCount(laws.findViewById(R.id.banner)) == 2 && rowsOf(laws, flfgFragment.class) == 2);
        assertTrue(rowText(list(laws, flfgFragment.class), 0).contains("人民调解法"));

        main.findViewById(R.id.zcwjLayout).performClick();
        FlfgActivity policies = Robolectric.buildActivity(FlfgActivity.class, next(main, FlfgActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) policies.findViewById(R.id.vp)).getCurrentItem());
        TestBackend.waitFor(() -> rowsOf(policies, zcwjFragment.class) == 2);
        assertTrue(rowText(list(policies, zcwjFragment.class), 1).contains("人民调解员队伍建设"));

        main.findViewById(R.id.wsxzLayout).performClick();
        FlfgActivity docs = Robolectric.buildActivity(FlfgActivity.class, next(main, FlfgActivity.class)).setup().get();
        TestBackend.waitFor(() -> rowsOf(docs, flwsFragment.class) == 2);
        ListView lv = list(docs, flwsFragment.class);
        assertTrue(rowText(lv, 1).contains("人民调解协议书（范本）"));
        pull((View) lv.getParent().getParent(), false); // page 2 is empty: no repeats
        assertEquals(2, rows(lv));
        clickRow(lv, 1);
        Intent detail = next(docs, NewsDetailActivity.class);
        assertEquals("16", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("isLaw", false));
    }

    @Test
    public void aiRobotPageComesFromTheBackend() throws Exception {
        MianFrameActivity main = serverTab();
        main.findViewById(R.id.aiContentLayout).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(main, WebViewActivity.class)).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web_view)).getLastLoadedUrl();
        assertEquals(System.getProperty("mediation.server") + "/api/h5/robot/category", url);
        assertTrue(get(url).contains("AI法律机器人"));
        assertTrue(get(url + "?q=" + java.net.URLEncoder.encode("借贷", "UTF-8")).contains("民间借贷纠纷判决案例"));
        assertTrue(get(url + "?q=").contains("请输入您的问题"));
    }

    // ---------------------------------------------------------------- helpers (ServiceHallTest uses them too)

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MianFrameActivity serverTab() {
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("server_id");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next screen the activity started; asserts its class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** All texts of the list's row i (after its header rows). */
    static String rowText(ListView lv, int i) {
        return rowText(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv));
    }

    /** Taps the list's row i (after its header rows). */
    static void clickRow(ListView lv, int i) {
        int position = i + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
    }

    static String rowText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(rowText(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The pull-to-refresh list of the activity's first fragment of this class that has a view. */
    static ListView list(FragmentActivity a, Class<?> fragment) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) return find(f.getView(), PullToRefreshListView.class).getRefreshableView();
        }
        return null;
    }

    static int rowsOf(FragmentActivity a, Class<?> fragment) {
        ListView lv = list(a, fragment);
        return lv == null ? -1 : rows(lv);
    }

    static int bannerCount(View banner) {
        ViewPager pager = find(banner, ViewPager.class);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** Tab i of the activity's SlidingTabLayout. */
    static View tab(Activity a, int i) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tl_7)).getChildAt(0)).getChildAt(i);
    }

    /** Pulls the list down (refresh) or up (load more) far enough to release; waits for the reload. */
    static void pull(View list, boolean down) {
        Dialog before = ShadowDialog.getLatestDialog();
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        if (!down) {
            lv.setSelection(lv.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        float y0 = list.getHeight() - 5, dy = down ? 400 : -400; // on the rows, below any header banner
        float[] ys = {y0, y0 + dy / 4, y0 + dy};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, ys[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, ys[2], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, ys[2], 0));
        assertTrue("no reload", ShadowDialog.getLatestDialog() != before);
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The page a paged list will ask for next. */
    static int pageOf(Object list) {
        try {
            Class<?> c = list.getClass();
            while (c.getSuperclass() != Fragment.class) c = c.getSuperclass();
            java.lang.reflect.Field page = c.getDeclaredField("page");
            page.setAccessible(true);
            return page.getInt(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String get(String url) throws java.io.IOException {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void recycledNewsRowShowsOnlyItsOwnNews() {
        recycled(new com.pelritor.pluralisticmediation.adapter.HomeAdapter(Robolectric.buildActivity(Activity.class).setup().get(), items(com.pelritor.pluralisticmediation.model.News.class,
                "{'id':'1','title':'调解委员会开展法律进社区活动','summary':'现场解答','picture_url':'/img/news1.png','created_at':'2024-05-06 09:00:00'}",
                "{'id':'2','title':'','summary':'','picture_url':'','created_at':''}")), 1);
    }

    /** List items as the screens parse them from the backend's JSON objects (single quotes for double). */
    static <T> java.util.ArrayList<T> items(Class<T> type, String... objects) {
        return new java.util.ArrayList<>(com.alibaba.fastjson.JSON.parseArray(("[" + String.join(",", objects) + "]").replace('\'', '"'), type));
    }

    /** Binds item 0 to a new row, then item i to that row: it must show what item i shows on a new row. Returns it. */
    static View recycled(android.widget.BaseAdapter adapter, int i) {
        ListView lv = new ListView(app());
        View row = adapter.getView(i, adapter.getView(0, null, lv), lv);
        assertEquals(shown(adapter.getView(i, null, lv)), shown(row));
        return row;
    }

    /** The texts of the row's shown views. */
    static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The resource the row's titleImageView shows (0 for none or a loaded picture). */
    static int image(View row) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) row.findViewById(R.id.titleImageView)).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Taps a row's dial icon: the dialer opens with this number, with or without the call permission. */
    static void dials(Activity a, View icon, String number) {
        icon.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertNotNull("the dialer did not open", dial);
        assertEquals(Intent.ACTION_DIAL + " tel:" + number, dial.getAction() + " " + dial.getDataString());
    }
}
