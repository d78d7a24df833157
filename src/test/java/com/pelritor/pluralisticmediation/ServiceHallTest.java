package com.pelritor.pluralisticmediation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.pelritor.pluralisticmediation.activity.home.NewsDetailActivity;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.activity.mine.ChooseJudgeActivity;
import com.pelritor.pluralisticmediation.activity.service.ApplyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.CourtListFragment;
import com.pelritor.pluralisticmediation.activity.service.JudgeListActivity;
import com.pelritor.pluralisticmediation.activity.service.JudgeListFragment;
import com.pelritor.pluralisticmediation.activity.service.JudicialConfirmActivity;
import com.pelritor.pluralisticmediation.activity.service.OrgDetailActivity;
import com.pelritor.pluralisticmediation.activity.service.OrgSearchFragment;
import com.pelritor.pluralisticmediation.activity.service.PersonSerachFragment;
import com.pelritor.pluralisticmediation.activity.service.PersonalDetailActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceMapActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceOrgActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.pelritor.pluralisticmediation.HomeNewsTest.app;
import static com.pelritor.pluralisticmediation.HomeNewsTest.bannerCount;
import static com.pelritor.pluralisticmediation.HomeNewsTest.clickRow;
import static com.pelritor.pluralisticmediation.HomeNewsTest.list;
import static com.pelritor.pluralisticmediation.HomeNewsTest.next;
import static com.pelritor.pluralisticmediation.HomeNewsTest.rowText;
import static com.pelritor.pluralisticmediation.HomeNewsTest.rows;
import static com.pelritor.pluralisticmediation.HomeNewsTest.rowsOf;
import static com.pelritor.pluralisticmediation.HomeNewsTest.tab;
import static com.pelritor.pluralisticmediation.HomeNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D6: the service hall, organisations, mediators, the map, courts and judges. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHallTest {
    @Before
    public void backend() {
        TestBackend.start();
    }

    @Test
    public void hallShowsBannerAndOpensItsEntries() {
        MianFrameActivity main = HomeNewsTest.serverTab();
        TestBackend.waitFor(() -> bannerCount(main.findViewById(R.id.banner)) == 2);
        main.findViewById(R.id.certificateLayout).performClick();
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.serviceOrgLayout).performClick();
        next(main, ServiceOrgActivity.class);
        main.findViewById(R.id.sfqrLayout).performClick();
        next(main, JudicialConfirmActivity.class);

        TestBackend.login("13800000001");
        EventBus.getDefault().post(new FirstEvent("刷新数据"));
        main.findViewById(R.id.certificateLayout).performClick();
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.applyMediateLayout).performClick();
        next(main, ApplyMediateActivity.class);
        main.findViewById(R.id.consultationLayout).performClick();
        assertEquals(2, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void organisationsAndMediatorsSearchAndFilter() {
        ServiceOrgActivity org = Robolectric.buildActivity(ServiceOrgActivity.class).setup().get();
        TestBackend.waitFor(() -> rowsOf(org, OrgSearchFragment.class) == 3);
        View orgs = org.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrgSearchFragment).findFirst().get().getView();
        ListView lv = list(org, OrgSearchFragment.class);
        HomeNewsTest.pull((View) lv.getParent().getParent(), false); // page 2 is empty; a search starts again from page 1
        ((EditText) orgs.findViewById(R.id.searchEditText)).setText("朝阳");
        TestBackend.waitFor(() -> rows(lv) == 1);
        assertTrue(rowText(lv, 0).contains("朝阳区劳动争议调解中心"));
        ((EditText) orgs.findViewById(R.id.searchEditText)).setText("没有这个机构");
        TestBackend.waitFor(() -> rows(lv) == 0);
        assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
        ((EditText) orgs.findViewById(R.id.searchEditText)).setText("");
        TestBackend.waitFor(() -> rows(lv) == 3);

        HomeNewsTest.pull((View) lv.getParent().getParent(), false); // the filter, too, starts from page 1
        orgs.findViewById(R.id.layout1).performClick();
        PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
        ListView provinces = filter.getContentView().findViewById(R.id.provinceLv);
        ListView areas = filter.getContentView().findViewById(R.id.areaLv);
        // the province, city and area lists load one after another
        TestBackend.waitFor(() -> provinces.getAdapter().getCount() == 2 && areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 0); // 广东省
        filter.getContentView().findViewById(R.id.sureTextView).performClick();
        TestBackend.waitFor(() -> rows(lv) == 1);
        assertTrue(rowText(lv, 0).contains("广州商事调解中心"));
        clickRow(lv, 0);
        assertEquals("3", next(org, OrgDetailActivity.class).getStringExtra("id"));

        tab(org, 1).performClick();
        TestBackend.waitFor(() -> rowsOf(org, PersonSerachFragment.class) == 4);
        ListView people = list(org, PersonSerachFragment.class);
        HomeNewsTest.pull((View) people.getParent().getParent(), false);
        View peopleTab = org.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PersonSerachFragment).findFirst().get().getView();
        ((EditText) peopleTab.findViewById(R.id.searchEditText)).setText("孙");
        TestBackend.waitFor(() -> rows(people) == 1);
        ((EditText) peopleTab.findViewById(R.id.searchEditText)).setText("");
        TestBackend.waitFor(() -> rows(people) == 4);
        clickRow(people, 0);
        assertEquals("3", next(org, PersonalDetailActivity.class).getStringExtra("id"));
        HomeNewsTest.pull((View) people.getParent().getParent(), false);
        peopleTab.findViewById(R.id.layout1).performClick();
        PopupWindow byRegion = shadowOf(app()).getLatestPopupWindow();
        ListView regions = byRegion.getContentView().findViewById(R.id.provinceLv);
        ListView regionAreas = byRegion.getContentView().findViewById(R.id.areaLv);
        TestBackend.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() == 2 && regionAreas.getAdapter() != null && regionAreas.getAdapter().getCount() > 0);
        regions.performItemClick(regions.getAdapter().getView(1, null, regions), 1, 0); // 广东省
        byRegion.getContentView().findViewById(R.id.sureTextView).performClick();
        TestBackend.waitFor(() -> rows(people) == 1);
        assertTrue(rowText(people, 0).contains("周敏"));
        org.findViewById(R.id.mapImageView).performClick();
        next(org, ServiceMapActivity.class);
    }

    @Test
    public void organisationDetailOpensMembersOrReturnsTheChoice() {
        OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, new Intent(app(), OrgDetailActivity.class).putExtra("id", "1")).setup().get();
        ListView members = ((com.handmark.pulltorefresh.library.PullToRefreshListView) detail.findViewById(R.id.organPersonLv)).getRefreshableView();
        TestBackend.waitFor(() -> rows(members) == 2);
        assertEquals("东城区人民调解委员会", text(detail, R.id.organNameTextView));
        assertEquals(View.GONE, detail.findViewById(R.id.request).getVisibility());
        clickRow(members, 1);
        assertEquals("4", next(detail, PersonalDetailActivity.class).getStringExtra("id"));

        OrgDetailActivity choose = Robolectric.buildActivity(OrgDetailActivity.class, new Intent(app(), OrgDetailActivity.class)
                .putExtra("id", "1").putExtra("isChoose", true)).setup().get();
        ListView chooseMembers = ((com.handmark.pulltorefresh.library.PullToRefreshListView) choose.findViewById(R.id.organPersonLv)).getRefreshableView();
        TestBackend.waitFor(() -> rows(chooseMembers) == 2);
        clickRow(chooseMembers, 0);
        choose.findViewById(R.id.request).performClick();
        assertEquals(1002, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("person", result.getStringExtra("tag"));
        assertEquals("1", result.getStringExtra("id"));
        assertEquals("3", result.getStringExtra("personId"));
        assertEquals("东城区人民调解委员会 王丽", result.getStringExtra("name"));

        Robolectric.buildActivity(OrgDetailActivity.class, new Intent(app(), OrgDetailActivity.class).putExtra("id", "99")).setup();
        TestBackend.waitFor(() -> "机构不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void organisationDetailDialsWithoutCallPermissionAndALapsedLoginGoesToLogIn() {
        OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, new Intent(app(), OrgDetailActivity.class).putExtra("id", "1")).setup().get();
        TestBackend.waitFor(() -> text(detail, R.id.telTextView).equals("010-65000001"));
        detail.findViewById(R.id.phoneLayout).performClick(); // CALL_PHONE is not granted: the dialer needs none
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65000001", dial.getDataString());

        TestBackend.answer("/api/organ/detail", "{\"code\":\"401\",\"message\":\"请先登录\"}");
        OrgDetailActivity lapsed = Robolectric.buildActivity(OrgDetailActivity.class, new Intent(app(), OrgDetailActivity.class).putExtra("id", "1")).setup().get();
        TestBackend.waitFor(() -> "登录失效".equals(ShadowToast.getTextOfLatestToast()));
        next(lapsed, LoginActivity.class);
    }

    @Test
    public void organisationWithoutMembersOrCoordinatesStillShows() {
        TestBackend.answer("/api/organ/detail", "{\"code\":\"200\",\"message\":\"成功\",\"data\":{\"id\":\"1\",\"name\":\"东城区人民调解委员会\"}}");
        OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, new Intent(app(), OrgDetailActivity.class).putExtra("id", "1")).setup().get();
        TestBackend.waitFor(() -> text(detail, R.id.organNameTextView).equals("东城区人民调解委员会"));
        assertEquals(0, rows(((com.handmark.pulltorefresh.library.PullToRefreshListView) detail.findViewById(R.id.organPersonLv)).getRefreshableView()));

        TestBackend.answer("/api/organ/plist", "{\"code\":\"200\",\"message\":\"成功\",\"data\":[{\"id\":\"1\",\"name\":\"东城区人民调解委员会\",\"lat\":\"\"},"
                + "{\"id\":\"3\",\"name\":\"广州商事调解中心\",\"lat\":\"23.1291\",\"lng\":\"113.2644\"}]}");
        ServiceMapActivity map = Robolectric.buildActivity(ServiceMapActivity.class).setup().get();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((MapView) map.findViewById(R.id.bmapView)).getChildCount()); // the organ with a place, added twice
    }

    @Test
    public void hallSearchesTakeFastTypingEarlyTapsAndEmptyReplies() throws InterruptedException {
        ServiceOrgActivity org = Robolectric.buildActivity(ServiceOrgActivity.class).setup().get();
        TestBackend.waitFor(() -> rowsOf(org, OrgSearchFragment.class) == 3);
        View orgs = org.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrgSearchFragment).findFirst().get().getView();
        PopupWindow orgFilter = typeFastAndTapTheFilterEarly(orgs);
        tab(org, 1).performClick();
        TestBackend.waitFor(() -> rowsOf(org, PersonSerachFragment.class) == 4);
        View people = org.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PersonSerachFragment).findFirst().get().getView();
        PopupWindow peopleFilter = typeFastAndTapTheFilterEarly(people);
        MediationTest.noSubRegions(orgFilter, peopleFilter);

        TestBackend.answer("/api/organ/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        TestBackend.answer("/api/member/mediator/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        orgs.findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> rows(list(org, OrgSearchFragment.class)) == 0);
        people.findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> rows(list(org, PersonSerachFragment.class)) == 0);
    }

    /** Two keystrokes leave no progress dialog behind; the filter's reset and a province are tapped before the regions below have come. */
    private static PopupWindow typeFastAndTapTheFilterEarly(View tab) throws InterruptedException {
        ((EditText) tab.findViewById(R.id.searchEditText)).setText("孙");
        ((EditText) tab.findViewById(R.id.searchEditText)).setText("孙伟");
        TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ((EditText) tab.findViewById(R.id.searchEditText)).setText("");
        TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        tab.findViewById(R.id.layout1).performClick();
        PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.chongzhiTextView).performClick();
        ListView provinces = filter.getContentView().findViewById(R.id.provinceLv);
        ListView cities = filter.getContentView().findViewById(R.id.cityLv);
        ListView areas = filter.getContentView().findViewById(R.id.areaLv);
        ShadowLooper main = shadowOf(android.os.Looper.getMainLooper()); // one reply at a time: the city reply makes the area list
        for (long end = System.currentTimeMillis() + 10000; provinces.getAdapter().getCount() < 2 && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
        }
        provinces.performItemClick(null, 1, 0); // 广东省: its two cities, then 广州市's one area
        TestBackend.waitFor(() -> cities.getAdapter().getCount() == 2 && areas.getAdapter() != null && areas.getAdapter().getCount() == 1);
        return filter;
    }

    @Test
    public void hallSearchesAskAgainForAPageThatFailed() {
        ServiceOrgActivity org = Robolectric.buildActivity(ServiceOrgActivity.class).setup().get();
        TestBackend.waitFor(() -> rowsOf(org, OrgSearchFragment.class) == 3);
        tab(org, 1).performClick();
        TestBackend.waitFor(() -> rowsOf(org, PersonSerachFragment.class) == 4);
        TestBackend.answer("/api/organ/list", null);
        TestBackend.answer("/api/member/mediator/list", null);
        for (Class<?> type : new Class<?>[]{OrgSearchFragment.class, PersonSerachFragment.class}) {
            HomeNewsTest.pull((View) list(org, type).getParent().getParent(), false);
            assertEquals(1, HomeNewsTest.pageOf(org.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get()));
        }
    }

    @Test
    public void mediatorDetailListsCasesAndStartsAnApplication() {
        Intent open = new Intent(app(), PersonalDetailActivity.class).putExtra("id", "3");
        PersonalDetailActivity person = Robolectric.buildActivity(PersonalDetailActivity.class, open).setup().get();
        RecyclerView cases = person.findViewById(R.id.caseList);
        TestBackend.waitFor(() -> cases.getAdapter().getItemCount() == 2 && text(person, R.id.realnameTextView).equals("王丽"));
        assertTrue(text(person, R.id.organTextView).contains("东城区人民调解委员会"));
        TestBackend.waitFor(() -> cases.getChildCount() == 2);
        cases.getChildAt(1).performClick();
        Intent detail = next(person, NewsDetailActivity.class);
        assertEquals("6", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("isShowHead", false));
        assertEquals("3", detail.getStringExtra("userId"));

        person.findViewById(R.id.request).performClick();
        next(person, LoginActivity.class);
        TestBackend.login("13800000001");
        person.findViewById(R.id.request).performClick();
        Intent apply = next(person, ApplyMediateActivity.class);
        assertEquals("王丽", apply.getStringExtra("chooseName"));

        ApplyMediateActivity a = Robolectric.buildActivity(ApplyMediateActivity.class, apply).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptbtn).performClick();
        a.findViewById(R.id.chooseMediateTypeLayout).performClick();
        CaseFlowTest.pick(ShadowDialog.getLatestDialog(), "人民调解");
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.jiufengLayout).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        CaseFlowTest.pick(ShadowDialog.getLatestDialog(), "婚姻家庭纠纷");
        CaseFlowTest.text(a, R.id.summaryEditText, "家庭纠纷");
        CaseFlowTest.text(a, R.id.contentEditText, "请王丽调解");
        a.findViewById(R.id.AddDiaglogImageView).performClick();
        CaseFlowTest.addParty(ShadowDialog.getLatestDialog(), null, "李华", "13800000002");
        a.findViewById(R.id.btnCommit).performClick();
        CaseFlowTest.waitToast("提交成功");
        JSONObject filed = JSON.parseObject(TestBackend.call("/api/case/list", "{\"status\":\"applying\"}")).getJSONArray("data").getJSONObject(0);
        assertEquals("东城区人民调解委员会", filed.getString("intention_organ_name")); // the case goes to her and her organisation
        assertEquals("王丽", filed.getString("intention_mediator_name"));
    }

    @Test
    public void mapShowsOrganisationsAndALabelTapOpensOne() {
        ServiceMapActivity map = Robolectric.buildActivity(ServiceMapActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.bmapView);
        TestBackend.waitFor(() -> mapView.getChildCount() == 6);
        View pin = null;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Marker m = (Marker) mapView.getChildAt(i).getTag();
            if (m.getExtraInfo() != null && "广州商事调解中心".equals(m.getExtraInfo().getString("deviceSN"))) pin = mapView.getChildAt(i);
        }
        pin.performClick();
        assertEquals(7, mapView.getChildCount());
        View label = mapView.getChildAt(6);
        assertEquals("jump", ((Marker) label.getTag()).getExtraInfo().getString("tag"));
        label.performClick();
        assertEquals("3", next(map, OrgDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void judgeIsPickedByCourtOrByName() {
        JudgeListActivity judges = Robolectric.buildActivity(JudgeListActivity.class).setup().get();
        TestBackend.waitFor(() -> rowsOf(judges, CourtListFragment.class) == 2);
        ListView courts = list(judges, CourtListFragment.class);
        HomeNewsTest.pull((View) courts.getParent().getParent(), false); // a search starts again from page 1
        View courtTab = judges.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CourtListFragment).findFirst().get().getView();
        ((EditText) courtTab.findViewById(R.id.searchEditText)).setText("越秀");
        TestBackend.waitFor(() -> rows(courts) == 1);
        ((EditText) courtTab.findViewById(R.id.searchEditText)).setText("");
        TestBackend.waitFor(() -> rows(courts) == 2);
        clickRow(courts, 0);
        Intent choose = shadowOf(judges).getNextStartedActivityForResult().intent;
        assertEquals(ChooseJudgeActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("1", choose.getStringExtra("id"));
        ChooseJudgeActivity chooser = Robolectric.buildActivity(ChooseJudgeActivity.class, choose).setup().get();
        ListView courtJudges = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chooser.findViewById(R.id.personListView)).getRefreshableView();
        TestBackend.waitFor(() -> rows(courtJudges) == 1);
        clickRow(courtJudges, 0);
        assertEquals(1301, shadowOf(chooser).getResultCode());
        shadowOf(judges).receiveResult(choose, 1301, shadowOf(chooser).getResultIntent());
        assertEquals(1301, shadowOf(judges).getResultCode());
        assertEquals("刘法官", shadowOf(judges).getResultIntent().getStringExtra("name"));

        JudgeListActivity byName = Robolectric.buildActivity(JudgeListActivity.class).setup().get();
        tab(byName, 1).performClick();
        TestBackend.waitFor(() -> rowsOf(byName, JudgeListFragment.class) == 2);
        ListView all = list(byName, JudgeListFragment.class);
        View tabView = byName.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof JudgeListFragment).findFirst().get().getView();
        HomeNewsTest.pull((View) all.getParent().getParent(), false);
        ((EditText) tabView.findViewById(R.id.searchEditText)).setText("没有这个人");
        TestBackend.waitFor(() -> rows(all) == 0);
        ((EditText) tabView.findViewById(R.id.searchEditText)).setText("吴");
        TestBackend.waitFor(() -> rows(all) == 1);
        clickRow(all, 0);
        assertEquals(1301, shadowOf(byName).getResultCode());
        assertEquals("吴涛", shadowOf(byName).getResultIntent().getStringExtra("name"));
        assertTrue(byName.isFinishing());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnJudgeMediatorOrCourt() {
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        View judge = HomeNewsTest.recycled(new com.pelritor.pluralisticmediation.adapter.JudgeAdapter(a, HomeNewsTest.items(com.pelritor.pluralisticmediation.model.Judge.class,
                "{'id':'1','realname':'刘法官','mobile':'13900000011','avatar_url':'/img/judge1.png','court_name':'北京市东城区人民法院'}",
                "{'id':'2','realname':'','mobile':'','avatar_url':'','court_name':''}")), 1);
        assertEquals(R.mipmap.pic_default, HomeNewsTest.image(judge));
        View mediator = HomeNewsTest.recycled(new com.pelritor.pluralisticmediation.adapter.PersonAdapter(a, HomeNewsTest.items(com.pelritor.pluralisticmediation.model.OrganMember.class,
                "{'id':'1','realname':'王调解','avatar_url':'/img/m1.png','excel_area_list':['婚姻家庭'],'organ_list':['东城区人民调解委员会']}",
                "{'id':'2','realname':'','avatar_url':'','excel_area_list':[],'organ_list':[]}")), 1);
        assertEquals(R.mipmap.pic_default, HomeNewsTest.image(mediator));
        View court = HomeNewsTest.recycled(new com.pelritor.pluralisticmediation.adapter.CourtAdapter(a, HomeNewsTest.items(com.pelritor.pluralisticmediation.model.Court.class,
                "{'id':'1','name':'北京市东城区人民法院','logo_url':'/img/court1.png','tel':'010-65000100','address':'北京市东城区东四南大街100号'}",
                "{'id':'2','name':'','logo_url':'','tel':'','address':''}")), 1);
        assertEquals(R.mipmap.pic_default, HomeNewsTest.image(court));
    }

    @Test
    public void courtAndJudgeFiltersTakeLateOrChildlessRegionsAndListsTakeNoData() {
        JudgeListActivity judges = Robolectric.buildActivity(JudgeListActivity.class).setup().get();
        TestBackend.waitFor(() -> rowsOf(judges, CourtListFragment.class) == 2);
        tab(judges, 1).performClick();
        TestBackend.waitFor(() -> rowsOf(judges, JudgeListFragment.class) == 2);
        View courtFilter = openFilter(judges, CourtListFragment.class);
        View judgeFilter = openFilter(judges, JudgeListFragment.class);
        for (View filter : new View[]{courtFilter, judgeFilter}) filter.findViewById(R.id.sureTextView).performClick(); // 广东省 picked
        TestBackend.waitFor(() -> rowsOf(judges, CourtListFragment.class) == 1 && rowsOf(judges, JudgeListFragment.class) == 1);
        TestBackend.answer("/api/region/plist", "{\"code\":\"200\",\"message\":\"成功\",\"data\":[]}");
        tapCityThenProvince(courtFilter);
        tapCityThenProvince(judgeFilter);

        TestBackend.answer("/api/court/list", "{\"code\":\"200\",\"message\":\"成功\"}"); // no data: the lists empty
        TestBackend.answer("/api/member/court/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        for (ListView lv : new ListView[]{list(judges, CourtListFragment.class), list(judges, JudgeListFragment.class)}) {
            HomeNewsTest.pull((View) lv.getParent().getParent(), true);
            assertEquals(0, rows(lv));
        }
    }

    /**
     * Opens the filter of the activity's tab of this class, taps reset before the provinces come
     * and a province while the first cities are still on the way; gives back the popup's content
     * once 广东省's cities and 广州市's areas are in.
     */
    private static View openFilter(JudgeListActivity a, Class<?> fragment) {
        a.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView().findViewById(R.id.layout1).performClick();
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.chongzhiTextView).performClick();
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add); // the city loads wait
        ListView provinces = content.findViewById(R.id.provinceLv), cities = content.findViewById(R.id.cityLv), areas = content.findViewById(R.id.areaLv);
        TestBackend.waitFor(() -> provinces.getAdapter().getCount() == 2 && held.size() == 1);
        provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 0); // 广东省
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        TestBackend.waitFor(() -> cities.getAdapter().getCount() == 2 && areas.getAdapter().getCount() == 1);
        return content;
    }

    /** With no child regions answered: taps the first city, then the first province, whose reply comes first. */
    private static void tapCityThenProvince(View content) {
        ListView provinces = content.findViewById(R.id.provinceLv), cities = content.findViewById(R.id.cityLv), areas = content.findViewById(R.id.areaLv);
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        held.get(1).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, cities.getAdapter().getCount());
        assertEquals(0, areas.getAdapter().getCount()); // 广州市's areas go with their province
        held.get(0).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, areas.getAdapter().getCount());
    }

    @Test
    public void caseTabsOpenWithoutATagAndOutliveRecreation() {
        org.robolectric.android.controller.ActivityController<com.pelritor.pluralisticmediation.activity.service.ServiceCaseActivity> c = Robolectric.buildActivity(
                com.pelritor.pluralisticmediation.activity.service.ServiceCaseActivity.class, new Intent(app(), com.pelritor.pluralisticmediation.activity.service.ServiceCaseActivity.class).putExtra("id", "7")).setup(); // no "tag"
        Class<?>[] tabs = {com.pelritor.pluralisticmediation.activity.service.ServiceCaseFragment.class, com.pelritor.pluralisticmediation.activity.service.CourtDecisionCaseFragment.class};
        TestBackend.waitFor(() -> rowsOf(c.get(), tabs[0]) == 2 && rowsOf(c.get(), tabs[1]) == 2);
        c.recreate(); // the system makes both tabs again, with their category
        TestBackend.waitFor(() -> rowsOf(c.get(), tabs[0]) == 2 && rowsOf(c.get(), tabs[1]) == 2);
        TestBackend.answer("/api/news/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        for (Class<?> t : tabs) {
            ListView lv = list(c.get(), t);
            HomeNewsTest.pull((View) lv.getParent().getParent(), true);
            assertEquals(0, rows(lv));
        }
    }

    @Test
    public void lawTabsOutliveRecreationAndTakeNoData() {
        org.robolectric.android.controller.ActivityController<com.pelritor.pluralisticmediation.activity.service.FlfgActivity> c = Robolectric.buildActivity(
                com.pelritor.pluralisticmediation.activity.service.FlfgActivity.class, new Intent(app(), com.pelritor.pluralisticmediation.activity.service.FlfgActivity.class).putExtra("id", "8").putExtra("tag", "first")).setup();
        Class<?>[] tabs = {com.pelritor.pluralisticmediation.activity.service.flfgFragment.class, com.pelritor.pluralisticmediation.activity.service.zcwjFragment.class,
                com.pelritor.pluralisticmediation.activity.service.flwsFragment.class};
        TestBackend.waitFor(() -> rowsOf(c.get(), tabs[0]) == 2);
        tab(c.get(), 2).performClick(); // the first tab stays in the fragment manager, detached
        TestBackend.waitFor(() -> rowsOf(c.get(), tabs[1]) == 2 && rowsOf(c.get(), tabs[2]) == 2);
        c.recreate(); // the system makes all three again, with their category
        for (int i = 0; i < 3; i++) {
            Class<?> t = tabs[i];
            tab(c.get(), i).performClick();
            TestBackend.waitFor(() -> rowsOf(c.get(), t) == 2);
        }
        TestBackend.answer("/api/news/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        for (int i = 2; i >= 0; i--) {
            tab(c.get(), i).performClick();
            ListView lv = list(c.get(), tabs[i]);
            HomeNewsTest.pull((View) lv.getParent().getParent(), true);
            assertEquals(0, rows(lv));
        }
    }
}
