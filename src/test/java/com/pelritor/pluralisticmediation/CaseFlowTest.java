package com.pelritor.pluralisticmediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritor.pluralisticmediation.activity.chat.ui.WatchImageViewActivity;
import com.pelritor.pluralisticmediation.activity.mine.ApplyAuditFragment;
import com.pelritor.pluralisticmediation.activity.mine.ApplyCaseDetailActivity;
import com.pelritor.pluralisticmediation.activity.mine.ApplyCompleteFragment;
import com.pelritor.pluralisticmediation.activity.mine.ApplyFragment;
import com.pelritor.pluralisticmediation.activity.mine.CaseAuditActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseAuditDetailActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseDetailActivity;
import com.pelritor.pluralisticmediation.activity.mine.ChooseAuditOrgActivity;
import com.pelritor.pluralisticmediation.activity.mine.CloseMediateActivity;
import com.pelritor.pluralisticmediation.activity.mine.CompleteFragment;
import com.pelritor.pluralisticmediation.activity.mine.DistribCaseutionActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateAuditFragment;
import com.pelritor.pluralisticmediation.activity.mine.MediateCompleteActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateFragment;
import com.pelritor.pluralisticmediation.activity.mine.MediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateListActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateRecordActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediationCloseActivity;
import com.pelritor.pluralisticmediation.activity.mine.MineApplyFragment;
import com.pelritor.pluralisticmediation.activity.mine.MineCompleteFragment;
import com.pelritor.pluralisticmediation.activity.mine.MineMediateFragment;
import com.pelritor.pluralisticmediation.activity.mine.MyMediateActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.ShenpanCompleteActivity;
import com.pelritor.pluralisticmediation.activity.service.ApplyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.ChooseOrgFragment;
import com.pelritor.pluralisticmediation.activity.service.ChooseOrganActivity;
import com.pelritor.pluralisticmediation.activity.service.OrgDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1 and F1 to F6: applying for mediation and the case moving through every role. */
@RunWith(RobolectricTestRunner.class)
public class CaseFlowTest {
    @Before
    public void backend() {
        TestBackend.start();
    }

    @Test
    public void companyAgentAppliesWithUploadsAndSeesTheCaseInMyMediation() throws Exception {
        TestBackend.login("13800000001");
        ApplyMediateActivity a = Robolectric.buildActivity(ApplyMediateActivity.class, new Intent()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptbtn).performClick();
        a.findViewById(R.id.companyImg).performClick();
        a.findViewById(R.id.otherImg).performClick();
        upload(a, R.id.yyzzImageView);
        upload(a, R.id.wtdlsTmageView);

        a.findViewById(R.id.downLoadTemplateTextView).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.emailEditText)).setText("zhang@example.com");
        mail.findViewById(R.id.acceptbtn).performClick();
        waitToast("邮件发送成功");

        a.findViewById(R.id.chooseMediateTypeLayout).performClick();
        pick(ShadowDialog.getLatestDialog(), "人民调解");
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.jiufengLayout).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        pick(ShadowDialog.getLatestDialog(), "婚姻家庭纠纷");

        text(a, R.id.companyNameEditText, "明达商贸有限公司");
        text(a, R.id.personNameEditText, "张明");
        text(a, R.id.addressEditText, "北京市东城区1号");
        text(a, R.id.summaryEditText, "货款纠纷");
        String content = "申请调解货款 " + System.nanoTime();
        text(a, R.id.contentEditText, content);
        a.findViewById(R.id.btnCommit).performClick();
        assertEquals("请填写对方信息", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.AddDiaglogImageView).performClick();
        Dialog party = ShadowDialog.getLatestDialog();
        party.findViewById(R.id.acceptbtn).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        addParty(party, null, "李华", "13800000002");
        a.findViewById(R.id.AddDiaglogImageView).performClick();
        addParty(ShadowDialog.getLatestDialog(), "远航物流公司", "王五", "13900000009");
        a.findViewById(R.id.AddDiaglogImageView).performClick();
        addParty(ShadowDialog.getLatestDialog(), null, "赵六", "13900000010");
        ListView parties = a.findViewById(R.id.buildtask_lv);
        parties.getAdapter().getView(2, null, parties).findViewById(R.id.removeImg).performClick();
        assertEquals(2, parties.getAdapter().getCount());

        a.findViewById(R.id.chooseOrganLayout).performClick();
        Intent chooseIntent = shadowOf(a).getNextStartedActivity();
        ChooseOrganActivity choose = Robolectric.buildActivity(ChooseOrganActivity.class, chooseIntent).setup().get();
        TestBackend.waitFor(() -> fragment(choose, ChooseOrgFragment.class) != null && rows(list(fragment(choose, ChooseOrgFragment.class))) > 0);
        click(list(fragment(choose, ChooseOrgFragment.class)), 0);
        Intent detailIntent = shadowOf(choose).getNextStartedActivity();
        OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, detailIntent).setup().get();
        PullToRefreshListView members = detail.findViewById(R.id.organPersonLv);
        TestBackend.waitFor(() -> rows(members) > 0);
        click(members, 0);
        detail.findViewById(R.id.request).performClick();
        shadowOf(choose).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(a).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("东城区人民调解委员会 王丽", ((TextView) a.findViewById(R.id.chooseOrganTextView)).getText().toString());

        a.findViewById(R.id.btnCommit).performClick();
        waitToast("提交成功");
        assertTrue(a.isFinishing());

        MyMediateActivity mine = Robolectric.buildActivity(MyMediateActivity.class, new Intent()).setup().get();
        PullToRefreshListView applying = tab(mine, 0, ApplyFragment.class);
        int row = waitRow(applying, content);
        assertEquals("李华、王五", rowText(applying, row, R.id.respondentTextView));
        assertEquals("待审核", rowText(applying, row, R.id.typeNameTextView));
        click(applying, row);
        CaseDetailActivity caseDetail = Robolectric.buildActivity(CaseDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> caseDetail.<ListView>findViewById(R.id.caseLv).getAdapter().getCount() == 3);
        assertEquals("东城区人民调解委员会  王丽", ((TextView) caseDetail.findViewById(R.id.orgAndMediatorTextView)).getText().toString());
        assertEquals("婚姻家庭纠纷", ((TextView) caseDetail.findViewById(R.id.jiuFengTypeTextView)).getText().toString());
    }

    @Test
    public void siteAdminAssignsOneCaseToAnOrganisationAndRejectsAnother() {
        String assigned = newCase(), rejected = newCase();
        TestBackend.login("13800000005");
        CaseAuditActivity audit = Robolectric.buildActivity(CaseAuditActivity.class, new Intent()).setup().get();
        PullToRefreshListView applying = tab(audit, 0, ApplyAuditFragment.class);

        click(applying, waitRow(applying, assigned));
        Intent detailIntent = shadowOf(audit).getNextStartedActivity();
        assertEquals("applying", detailIntent.getStringExtra("status"));
        CaseAuditDetailActivity detail = Robolectric.buildActivity(CaseAuditDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.nextToBtn).performClick();
        Intent orgIntent = shadowOf(detail).getNextStartedActivity();
        ChooseAuditOrgActivity orgs = Robolectric.buildActivity(ChooseAuditOrgActivity.class, orgIntent).setup().get();
        PullToRefreshListView orgList = orgs.findViewById(R.id.orgListView);
        TestBackend.waitFor(() -> rows(orgList) == 3);
        pullUp(orgList);
        text(orgs, R.id.searchEditText, "东城"); // a search after a pull-up starts again from page 1
        TestBackend.waitFor(() -> rows(orgList) == 1);
        click(orgList, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        waitToast("已分配");
        shadowOf(detail).receiveResult(orgIntent, shadowOf(orgs).getResultCode(), null);
        assertEquals(1000, shadowOf(detail).getResultCode());
        shadowOf(audit).receiveResult(detailIntent, 1000, null);
        TestBackend.waitFor(() -> "待分配".equals(rowText(applying, waitRow(applying, assigned), R.id.typeNameTextView)));

        click(applying, waitRow(applying, rejected));
        detailIntent = shadowOf(audit).getNextStartedActivity();
        CaseAuditDetailActivity detail2 = Robolectric.buildActivity(CaseAuditDetailActivity.class, detailIntent).setup().get();
        detail2.findViewById(R.id.backUpBtn).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.acceptbtn).performClick();
        assertEquals("请输入返回原原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.backReasonEditText)).setText("材料不全");
        reason.findViewById(R.id.acceptbtn).performClick();
        waitToast("审核不通过");
        PullToRefreshListView closed = tab(audit, 2, ApplyCompleteFragment.class);
        click(closed, waitRow(closed, rejected));
        assertEquals(MediationCloseActivity.class.getName(), shadowOf(audit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void organisationLeaderAssignsAMediatorOrReturnsTheCase() {
        String distributed = newCase(), returned = newCase();
        assign(distributed);
        assign(returned);
        TestBackend.login("13800000004");
        DistribCaseutionActivity cases = Robolectric.buildActivity(DistribCaseutionActivity.class, new Intent()).setup().get();
        PullToRefreshListView applying = tab(cases, 0, MineApplyFragment.class);

        click(applying, waitRow(applying, distributed));
        Intent detailIntent = shadowOf(cases).getNextStartedActivity();
        assertEquals("distributeApply", detailIntent.getStringExtra("tag"));
        ApplyCaseDetailActivity detail = Robolectric.buildActivity(ApplyCaseDetailActivity.class, detailIntent).setup().get();
        TestBackend.waitFor(() -> "待分配".equals(((TextView) detail.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        detail.findViewById(R.id.nextToBtn).performClick();
        Intent listIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("1", listIntent.getStringExtra("organId"));
        MediateListActivity mediators = Robolectric.buildActivity(MediateListActivity.class, listIntent).setup().get();
        PullToRefreshListView people = mediators.findViewById(R.id.personListView);
        TestBackend.waitFor(() -> rows(people) == 2);
        click(people, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptbtn).performClick();
        waitToast("成功指派调解员");
        shadowOf(detail).receiveResult(listIntent, shadowOf(mediators).getResultCode(), null);
        assertEquals(1001, shadowOf(detail).getResultCode());
        pullUp(applying); // the list reloads from page 1 all the same
        shadowOf(cases).receiveResult(detailIntent, 1001, null);
        TestBackend.waitFor(() -> "待受理".equals(rowText(applying, waitRow(applying, distributed), R.id.typeNameTextView)));

        click(applying, waitRow(applying, returned));
        ApplyCaseDetailActivity detail2 = Robolectric.buildActivity(ApplyCaseDetailActivity.class, shadowOf(cases).getNextStartedActivity()).setup().get();
        detail2.findViewById(R.id.backUpBtn).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.acceptbtn).performClick();
        assertEquals("请输入退回原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.backReasonEditText)).setText("本机构无对应专长");
        reason.findViewById(R.id.acceptbtn).performClick();
        waitToast("已退回");
        assertEquals(1001, shadowOf(detail2).getResultCode());
    }

    @Test
    public void mediatorAcceptsOrReturnsAndTheApplicantCancels() {
        String accepted = newCase(), returned = newCase();
        for (String c : new String[]{accepted, returned}) {
            assign(c);
            distribute(c);
        }
        String cancelled = newCase();
        TestBackend.login("13800000003");
        MyMediateActivity mine = Robolectric.buildActivity(MyMediateActivity.class, new Intent()).setup().get();
        PullToRefreshListView applying = tab(mine, 0, ApplyFragment.class);

        click(applying, waitRow(applying, returned));
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals("mediator", intent.getStringExtra("tagId"));
        CaseDetailActivity detail = Robolectric.buildActivity(CaseDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dealLayout).getVisibility());
        assertTrue(detail.findViewById(R.id.nextToBtn).isShown());
        detail.findViewById(R.id.backUpBtn).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.acceptbtn).performClick();
        assertEquals("请输入返回原原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.backReasonEditText)).setText("时间冲突");
        reason.findViewById(R.id.acceptbtn).performClick();
        waitToast("成功返回上一级");
        pullUp(applying); // the list reloads from page 1 all the same
        shadowOf(mine).receiveResult(intent, 1000, null);
        TestBackend.waitFor(() -> row(applying, returned) < 0);

        click(applying, waitRow(applying, accepted));
        intent = shadowOf(mine).getNextStartedActivity();
        CaseDetailActivity detail2 = Robolectric.buildActivity(CaseDetailActivity.class, intent).setup().get();
        detail2.findViewById(R.id.nextToBtn).performClick();
        waitToast("已接收");
        PullToRefreshListView mediating = tab(mine, 1, MediateFragment.class);
        int at = waitRow(mediating, accepted);
        pullUp(mediating);
        click(mediating, at);
        intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(MediateGoingActivity.class.getName(), intent.getComponent().getClassName());
        step("13800000003", "/api/case/close", accepted, "remark", "双方已和解");
        shadowOf(mine).receiveResult(intent, 1007, null); // closed there: the list reloads from page 1
        TestBackend.waitFor(() -> row(mediating, accepted) < 0);

        TestBackend.login("13800000001");
        MyMediateActivity party = Robolectric.buildActivity(MyMediateActivity.class, new Intent()).setup().get();
        PullToRefreshListView partyApplying = tab(party, 0, ApplyFragment.class);
        click(partyApplying, waitRow(partyApplying, cancelled));
        CaseDetailActivity own = Robolectric.buildActivity(CaseDetailActivity.class, shadowOf(party).getNextStartedActivity()).setup().get();
        assertFalse(own.findViewById(R.id.nextToBtn).isShown());
        own.findViewById(R.id.cancelApply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        waitToast("取消申请");
        PullToRefreshListView complete = tab(party, 2, CompleteFragment.class);
        click(complete, waitRow(complete, cancelled));
        Intent closedIntent = shadowOf(party).getNextStartedActivity();
        assertEquals(NoMediateGoingActivity.class.getName(), closedIntent.getComponent().getClassName());
        assertTrue(closedIntent.getBooleanExtra("isClose", false));
    }

    @Test
    public void leaderClosesACaseWithAReasonAndItShowsClosed() {
        String c = newCase();
        assign(c);
        distribute(c);
        accept(c);
        TestBackend.login("13800000004");
        DistribCaseutionActivity cases = Robolectric.buildActivity(DistribCaseutionActivity.class, new Intent()).setup().get();
        PullToRefreshListView mediating = tab(cases, 1, MineMediateFragment.class);
        click(mediating, waitRow(mediating, c));
        MediateCompleteActivity view = Robolectric.buildActivity(MediateCompleteActivity.class, shadowOf(cases).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> "王丽".equals(((TextView) view.findViewById(R.id.tiaojieyuan)).getText().toString()));
        view.findViewById(R.id.mediateRecordLayout).performClick();
        Intent records = shadowOf(view).getNextStartedActivity();
        assertEquals(MediateRecordActivity.class.getName(), records.getComponent().getClassName());
        assertTrue(records.getBooleanExtra("isManger", false));

        view.findViewById(R.id.closeMediateLayout).performClick();
        CloseMediateActivity close = Robolectric.buildActivity(CloseMediateActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        ListView reasons = close.findViewById(R.id.closeLv);
        TestBackend.waitFor(() -> reasons.getChildCount() == 3);
        close.findViewById(R.id.chooseLayout).performClick();
        assertEquals("", ticked(reasons)); // 其他 alone
        reasons.performItemClick(reasons.getChildAt(1), 1, 0);
        assertEquals("1", ticked(reasons));
        close.findViewById(R.id.chooseLayout).performClick();
        close.findViewById(R.id.commitBtn).performClick();
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());
        ((EditText) close.findViewById(R.id.otherEditText)).setText("双方已自行和解");
        close.findViewById(R.id.commitBtn).performClick();
        waitToast("已关闭");

        PullToRefreshListView done = tab(cases, 2, MineCompleteFragment.class);
        click(done, waitRow(done, c));
        MediationCloseActivity closed = Robolectric.buildActivity(MediationCloseActivity.class, shadowOf(cases).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> "已结束".equals(((TextView) closed.findViewById(R.id.tiaojiejindu)).getText().toString()));
        assertEquals("人民调解", ((TextView) closed.findViewById(R.id.tiaojietype)).getText().toString());
        assertEquals(c, ((TextView) closed.findViewById(R.id.shensushixiang)).getText().toString());
    }

    @Test
    public void judgeViewsTheCaseAndClosesItWithAListedReason() {
        String c = newCase();
        assign(c);
        distribute(c);
        accept(c);
        step("13800000003", "/api/case/person/add", c, "member_id", "6");
        TestBackend.login("13800000006");
        MyMediateActivity mine = Robolectric.buildActivity(MyMediateActivity.class, new Intent()).setup().get();
        PullToRefreshListView mediating = tab(mine, 1, MediateFragment.class);
        click(mediating, waitRow(mediating, c));
        ShenpanCompleteActivity view = Robolectric.buildActivity(ShenpanCompleteActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> "婚姻家庭纠纷".equals(((TextView) view.findViewById(R.id.jiufenType)).getText().toString()));
        view.findViewById(R.id.confirmLayout).performClick();
        assertEquals("案件完结才能进行此操作", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.mediateRecordLayout).performClick();
        assertEquals(MediateRecordActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.closeMediateLayout).performClick();
        CloseMediateActivity close = Robolectric.buildActivity(CloseMediateActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> close.<ListView>findViewById(R.id.closeLv).getAdapter().getCount() == 3);
        close.findViewById(R.id.commitBtn).performClick();
        waitToast("已关闭");
        PullToRefreshListView done = tab(mine, 2, CompleteFragment.class);
        click(done, waitRow(done, c));
        assertEquals(MediationCloseActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void siteAdminsMediatingListReloadsFromPageOneWhenACaseCloses() {
        String c = newCase();
        assign(c);
        distribute(c);
        accept(c);
        TestBackend.login("13800000005");
        CaseAuditActivity audit = Robolectric.buildActivity(CaseAuditActivity.class, new Intent()).setup().get();
        PullToRefreshListView mediating = tab(audit, 1, MediateAuditFragment.class);
        int at = waitRow(mediating, c);
        pullUp(mediating);
        click(mediating, at);
        Intent going = shadowOf(audit).getNextStartedActivity();
        assertTrue(going.getBooleanExtra("isManger", false));
        step("13800000005", "/api/case/close", c, "remark", "双方已和解");
        shadowOf(audit).receiveResult(going, 1000, null);
        TestBackend.waitFor(() -> row(mediating, c) < 0);
    }

    @Test
    public void aFailedPullUpIsAskedForAgainByTheNextOne() {
        String[] closed = new String[11], applying = new String[11];
        for (int i = 0; i < 11; i++) closed[i] = newCase();
        for (String c : closed) step("13800000005", "/api/case/audit/failed", c, "remark", "材料不全");
        for (int i = 0; i < 11; i++) applying[i] = newCase();
        TestBackend.login("13800000001");
        MyMediateActivity mine = Robolectric.buildActivity(MyMediateActivity.class, new Intent()).setup().get();
        PullToRefreshListView list = tab(mine, 0, ApplyFragment.class);
        TestBackend.waitFor(() -> rows(list) == 10);
        TestBackend.answer("/api/case/list", null);
        pullUp(list);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        TestBackend.start(); // the backend answers again
        pullUp(list);
        assertTrue(row(list, applying[0]) >= 0); // the oldest of the eleven, first on page 2

        PullToRefreshListView done = tab(mine, 2, CompleteFragment.class);
        TestBackend.waitFor(() -> rows(done) == 10);
        TestBackend.answer("/api/case/list", "{\"code\":\"500\",\"message\":\"服务器繁忙\"}");
        pullUp(done);
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
        TestBackend.start();
        pullUp(done);
        assertTrue(row(done, closed[0]) >= 0);
    }

    @Test
    public void listsWhoseReplyHasNoDataShowNoRows() {
        TestBackend.login("13800000005");
        CaseAuditActivity audit = Robolectric.buildActivity(CaseAuditActivity.class, new Intent()).setup().get();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (String path : new String[]{"/api/case/audit/list", "/api/case/distribute/list", "/api/case/list", "/api/organ/list", "/api/member/mediator/list"}) {
            TestBackend.answer(path, "{\"code\":\"200\",\"message\":\"成功\"}");
        }
        empty(tab(audit, 0, ApplyAuditFragment.class));
        empty(tab(audit, 1, MediateAuditFragment.class));
        empty(tab(audit, 2, ApplyCompleteFragment.class));
        empty(Robolectric.buildActivity(ChooseAuditOrgActivity.class, new Intent().putExtra("id", "1")).setup().get().findViewById(R.id.orgListView));
        empty(Robolectric.buildActivity(MediateListActivity.class, new Intent().putExtra("organId", "1")).setup().get().findViewById(R.id.personListView));
        TestBackend.login("13800000004");
        DistribCaseutionActivity distribution = Robolectric.buildActivity(DistribCaseutionActivity.class, new Intent()).setup().get();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        empty(tab(distribution, 0, MineApplyFragment.class));
        TestBackend.login("13800000003");
        MyMediateActivity mine = Robolectric.buildActivity(MyMediateActivity.class, new Intent()).setup().get();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        empty(tab(mine, 0, ApplyFragment.class));
        empty(tab(mine, 1, MediateFragment.class));
        empty(tab(mine, 2, CompleteFragment.class));
        TestBackend.answer("/api/case/record/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        MediateRecordActivity records = Robolectric.buildActivity(MediateRecordActivity.class, new Intent().putExtra("caseId", "1")).setup().get();
        long answered = System.currentTimeMillis() + 1000;
        TestBackend.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(0, rows(records.findViewById(R.id.mediateRecordListView)));
    }

    @Test
    public void caseScreensTappedBeforeTheirDetailArrivesStayOpen() {
        TestBackend.answer("/api/case/detail", null);
        Intent extras = new Intent().putExtra("id", "1");
        MediateCompleteActivity mediator = Robolectric.buildActivity(MediateCompleteActivity.class, extras).setup().get();
        waitToast("网络异常");
        mediator.findViewById(R.id.confirmLayout).performClick();
        mediator.findViewById(R.id.mediateAgreementLayout).performClick();
        assertEquals("调解协议还未签署", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mediator).getNextStartedActivity());

        ShenpanCompleteActivity judge = Robolectric.buildActivity(ShenpanCompleteActivity.class, extras).setup().get();
        waitToast("网络异常");
        judge.findViewById(R.id.groupLayout).performClick();
        judge.findViewById(R.id.mediateAgreementLayout).performClick();
        judge.findViewById(R.id.confirmLayout).performClick();
        assertEquals("案件完结才能进行此操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(judge).getNextStartedActivity());

        NoMediateGoingActivity party = Robolectric.buildActivity(NoMediateGoingActivity.class, extras).setup().get();
        waitToast("网络异常");
        for (int row : new int[]{R.id.mediatorDialogLayout, R.id.groupLayout, R.id.judicialNoticeLayout, R.id.cancelMediateLayout}) party.findViewById(row).performClick();
        party.findViewById(R.id.mediateRecordLayout).performClick();
        assertEquals("调解员还未发起协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(party).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- steps on the backend, as the other roles' devices

    /** A party files a case (content is its key); returns the content. */
    private static String newCase() {
        TestBackend.login("13800000001");
        String content = "邻里噪音纠纷 " + System.nanoTime();
        JSONObject body = new JSONObject();
        body.put("type_id", "1");
        body.put("category_id", "1");
        body.put("dispute_id", "11");
        body.put("summary", "噪音");
        body.put("content", content);
        JSONObject d = new JSONObject();
        d.put("type_id", "1");
        d.put("name", "李华");
        d.put("mobile", "13800000002");
        JSONArray ds = new JSONArray();
        ds.add(d);
        body.put("defendant", ds);
        TestBackend.call("/api/case/add", body.toJSONString());
        return content;
    }

    private static String id(String content) {
        TestBackend.login("13800000005");
        for (Object o : JSON.parseObject(TestBackend.call("/api/case/audit/list", "{\"limit\":100}")).getJSONArray("data")) {
            if (content.equals(((JSONObject) o).getString("content"))) return ((JSONObject) o).getString("id");
        }
        throw new AssertionError("no case " + content);
    }

    private static void step(String mobile, String path, String content, String key, String value) {
        String caseId = id(content);
        TestBackend.login(mobile);
        JSONObject body = new JSONObject();
        body.put("case_id", caseId);
        if (key != null) body.put(key, value);
        assertEquals("200", JSON.parseObject(TestBackend.call(path, body.toJSONString())).getString("code"));
    }

    private static void assign(String c) {
        step("13800000005", "/api/case/audit/organ", c, "organ_id", "1");
    }

    private static void distribute(String c) {
        step("13800000004", "/api/case/distribute/mediator", c, "mediator_id", "3");
    }

    private static void accept(String c) {
        step("13800000003", "/api/case/accept", c, null, null);
    }

    // ---------------------------------------------------------------- views

    private static void upload(ApplyMediateActivity a, int viewId) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        a.findViewById(viewId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_xc).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent preview = shadowOf(a).getNextStartedActivity();
        WatchImageViewActivity watch = Robolectric.buildActivity(WatchImageViewActivity.class, preview).setup().get();
        watch.findViewById(R.id.sendBtn).performClick();
        shadowOf(a).receiveResult(preview, shadowOf(watch).getResultCode(), shadowOf(watch).getResultIntent());
        waitToast("图片上传成功");
    }

    static void addParty(Dialog d, String company, String name, String mobile) {
        if (company != null) {
            d.findViewById(R.id.companyImg).performClick();
            ((EditText) d.findViewById(R.id.companyEditText)).setText(company);
        }
        ((EditText) d.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) d.findViewById(R.id.phoneEditText)).setText(mobile);
        d.findViewById(R.id.acceptbtn).performClick();
    }

    static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void waitToast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Taps the item with this text in a SelectCertificateDialog. */
    static void pick(Dialog d, String item) {
        ListView lv = find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (item.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** Shows tab i of a tab screen and pulls its case list down to refresh it (the pager built it beforehand). */
    private static PullToRefreshListView tab(FragmentActivity a, int i, Class<? extends Fragment> type) {
        ((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(i);
        TestBackend.waitFor(() -> fragment(a, type) != null);
        PullToRefreshListView lv = list(fragment(a, type));
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
        return lv;
    }

    private static PullToRefreshListView list(Fragment f) {
        return f.getView().findViewById(R.id.orgListView);
    }

    private static ListAdapter rowsAdapter(PullToRefreshListView lv) {
        return ((HeaderViewListAdapter) lv.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static int rows(PullToRefreshListView lv) {
        return rowsAdapter(lv).getCount();
    }

    private static String rowText(PullToRefreshListView lv, int i, int id) {
        return ((TextView) rowsAdapter(lv).getView(i, null, lv.getRefreshableView()).findViewById(id)).getText().toString();
    }

    /** The row of a case list that shows this content, or -1. */
    private static int row(PullToRefreshListView lv, String content) {
        for (int i = 0; i < rows(lv); i++) if (content.equals(rowText(lv, i, R.id.addressTextView))) return i;
        return -1;
    }

    private static int waitRow(PullToRefreshListView lv, String content) {
        TestBackend.waitFor(() -> row(lv, content) >= 0);
        return row(lv, content);
    }

    /** The reasons shown ticked, after the screen has been redrawn. */
    private static String ticked(ListView reasons) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String on = "";
        for (int i = 0; i < reasons.getChildCount(); i++) {
            ImageView icon = reasons.getChildAt(i).findViewById(R.id.chooseImageView);
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_common_radio_select) on += i;
        }
        return on;
    }

    /** Scrolls a list to its end and pulls it up to load the next page; waits for the answer. */
    private static void pullUp(PullToRefreshListView lv) {
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        HomeNewsTest.pull(lv, false);
    }

    /** Waits for every load under way to be answered, and finds the list without rows. */
    private static void empty(PullToRefreshListView lv) {
        TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(0, rows(lv));
    }

    /** Taps row i (the list's header is position 0). */
    private static void click(PullToRefreshListView lv, int i) {
        lv.getRefreshableView().performItemClick(rowsAdapter(lv).getView(i, null, lv.getRefreshableView()), i + 1, i);
    }

    @Test
    public void recycledCaseAndPartyRowsShowOnlyTheirOwnDataAndTheDialerOpens() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HomeNewsTest.recycled(new com.pelritor.pluralisticmediation.adapter.ApplyAdapter(a, HomeNewsTest.items(com.pelritor.pluralisticmediation.model.CaseList.class,
                "{'id':'1','node_id':'apply','node_name':'申请','content':'邻居装修漏水','member_name':'张明','defendant':[{'type_id':'1','name':'李华','mobile':'13800000002'}]}",
                "{'id':'2','node_id':'apply','node_name':'','content':'','member_name':'','defendant':[]}")), 1);
        java.util.ArrayList<com.pelritor.pluralisticmediation.model.CasePerson> parties = HomeNewsTest.items(com.pelritor.pluralisticmediation.model.CasePerson.class,
                "{'id':'1','name':'张明','mobile':'13800000001','avatar_url':'/img/u1.png','tag_name':'申请人','is_call':'0','audit_status':'1'}",
                "{'id':'2','name':'','mobile':'','avatar_url':'','tag_name':'被申请人','is_call':'0','audit_status':'1'}");
        for (android.widget.BaseAdapter adapter : new android.widget.BaseAdapter[]{new com.pelritor.pluralisticmediation.adapter.CasePersonAdapter(a, parties),
                new com.pelritor.pluralisticmediation.adapter.CasePersonAuditAdapter(a, parties)}) {
            assertEquals(R.mipmap.icon_yhtx, HomeNewsTest.image(HomeNewsTest.recycled(adapter, 1)));
            HomeNewsTest.dials(a, adapter.getView(0, null, new ListView(a)).findViewById(R.id.phoneImageView), "13800000001");
        }
    }
}
