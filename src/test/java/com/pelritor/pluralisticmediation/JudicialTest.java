package com.pelritor.pluralisticmediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritor.pluralisticmediation.activity.ChesuActivity;
import com.pelritor.pluralisticmediation.activity.JudicialDetailActivity;
import com.pelritor.pluralisticmediation.activity.JudicialNotesActivity;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.mine.JudicialConfirmationActivity;
import com.pelritor.pluralisticmediation.activity.mine.JudicialH5Activity;
import com.pelritor.pluralisticmediation.activity.mine.JudicialPDFActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateCompleteActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.service.JudicialConfirmActivity;
import com.pelritor.pluralisticmediation.activity.service.JudicialSuccessFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Judicial confirmation and withdrawal (jobs H1-H5), each role driving the backend as its own device would. */
@RunWith(RobolectricTestRunner.class)
public class JudicialTest {
    private static final String PARTY = "13800000001", RESPONDENT = "13800000002", MEDIATOR = "13800000003", JUDGE = "13800000006";

    @Before
    public void backend() {
        TestBackend.start();
    }

    @Test
    public void h1ServerTabOpensJudicialScreenWithAuditAndSuccessTabs() {
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("server_id");
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.sfqrLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        JudicialConfirmActivity screen = Robolectric.buildActivity(JudicialConfirmActivity.class, next).setup().get();
        ViewPager vp = screen.findViewById(R.id.vp);
        assertEquals("审核", vp.getAdapter().getPageTitle(0));
        assertEquals("成功", vp.getAdapter().getPageTitle(1));
        vp.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        JudicialSuccessFragment success = null;
        for (Object f : screen.getSupportFragmentManager().getFragments()) if (f instanceof JudicialSuccessFragment) success = (JudicialSuccessFragment) f;
        PullToRefreshListView list = success.getView().findViewById(R.id.judicialListView);
        assertEquals(1, list.getRefreshableView().getAdapter().getCount()); // the header row only: nothing feeds these lists
        assertEquals(View.VISIBLE, list.getRefreshableView().getEmptyView().getVisibility()); // it says there is nothing yet
    }

    @Test
    public void h2PartyReadsConsentAndAppliesOnTwoCasesButNotUnticked() {
        String[] cases = {signedCase(), signedCase()};
        String[] who = {PARTY, RESPONDENT};
        for (int i = 0; i < 2; i++) {
            TestBackend.login(who[i]);
            JudicialConfirmationActivity screen = fromCase(JudicialConfirmationActivity.class, cases[i], R.id.judicialNoticeLayout);
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(consent.isShowing());
            consent.findViewById(R.id.acceptbtn).performClick();
            assertFalse(consent.isShowing());
            if (i == 1) {
                ((CheckBox) screen.findViewById(R.id.cb)).setChecked(false);
                screen.findViewById(R.id.commitBtn).performClick();
                assertEquals("请先同意电子送达确认书", ShadowToast.getTextOfLatestToast());
                ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
            }
            assertEquals("我要申请", text(screen, R.id.commitBtn));
            screen.findViewById(R.id.commitBtn).performClick();
            TestBackend.waitFor(() -> "已申请".equals(text(screen, R.id.commitBtn)));
            assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
            assertEquals("apply", caseField(cases[i], "judicial_confirmation"));
            assertEquals("申请司法确认待审核", text(fromCase(JudicialConfirmationActivity.class, cases[i], R.id.judicialNoticeLayout), R.id.commitBtn));
        }
    }

    @Test
    public void h3MediatorAgreesOneApplicationAndRefusesAnotherOnlyWithReason() {
        String a = appliedCase(), b = appliedCase();
        TestBackend.login(MEDIATOR);
        JudicialDetailActivity agree = fromCase(JudicialDetailActivity.class, a, R.id.confirmLayout);
        TestBackend.waitFor(() -> "邻里纠纷".equals(text(agree, R.id.jiufenleixing)));
        assertEquals("李华", text(agree, R.id.dangshiren2));
        assertEquals(View.VISIBLE, agree.findViewById(R.id.commitLayout).getVisibility());
        agree.findViewById(R.id.agreeBtn).performClick();
        TestBackend.waitFor(agree::isFinishing);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        assertEquals("wait", caseField(a, "judicial_confirmation"));

        JudicialDetailActivity refuse = fromCase(JudicialDetailActivity.class, b, R.id.confirmLayout);
        refuse.findViewById(R.id.refuseBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.remark)).setText("协议内容违反法律规定");
        dialog.findViewById(R.id.negativeButton).performClick();
        TestBackend.waitFor(refuse::isFinishing);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("audit_failed", caseField(b, "judicial_confirmation"));
        assertEquals("审核失败", text(fromCase(JudicialDetailActivity.class, b, R.id.confirmLayout), R.id.commitBtn));
    }

    @Test
    public void h3JudgeSavesAndSendsNotesOnTwoCasesButNotWithoutNumber() {
        for (String id : new String[]{waitingCase(), waitingCase()}) {
            TestBackend.login(JUDGE);
            JudicialNotesActivity notes = fromCase(JudicialNotesActivity.class, id, R.id.confirmLayout);
            TestBackend.waitFor(() -> text(notes, R.id.trior).equals("刘法官"));
            assertEquals("张明(未签署)", text(notes, R.id.dangshiren1));
            notes.findViewById(R.id.sendBtn).performClick();
            assertEquals("请填写编号", ShadowToast.getTextOfLatestToast());
            ((EditText) notes.findViewById(R.id.etJudicialDateNo)).setText("(2024)京0101民特");
            ((EditText) notes.findViewById(R.id.etJudicialNo)).setText(id);
            notes.findViewById(R.id.answerLayout).performClick();
            assertTrue(text(notes, R.id.recordEditText).contains("审:"));
            notes.findViewById(R.id.commitBtn).performClick();
            TestBackend.waitFor(notes::isFinishing);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

            JudicialNotesActivity again = fromCase(JudicialNotesActivity.class, id, R.id.confirmLayout);
            TestBackend.waitFor(() -> text(again, R.id.etJudicialDateNo).equals("(2024)京0101民特"));
            again.findViewById(R.id.sendBtn).performClick();
            TestBackend.waitFor(again::isFinishing);
            assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
            JudicialNotesActivity sent = fromCase(JudicialNotesActivity.class, id, R.id.confirmLayout);
            TestBackend.waitFor(() -> text(sent, R.id.stateBtn).equals("等待当事人签署"));
            assertEquals(View.INVISIBLE, sent.findViewById(R.id.commitLayout).getVisibility());
        }
    }

    @Test
    public void h4PartiesSignNotesThenAcknowledgeSignedDocumentOnTwoCases() {
        for (String id : new String[]{notesSentCase(), notesSentCase()}) {
            for (String party : new String[]{PARTY, RESPONDENT}) {
                TestBackend.login(party);
                JudicialH5Activity page = fromCase(JudicialH5Activity.class, id, R.id.judicialNoticeLayout);
                WebView web = page.findViewById(R.id.webView);
                TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
                assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/sign/"));
                TestBackend.call(path(shadowOf(web).getLastLoadedUrl()), "{}"); // the page's 确认签署 button
            }
            assertEquals("signed", caseField(id, "judicial_confirmation"));
            Dialog before = ShadowDialog.getLatestDialog();
            JudicialH5Activity signed = fromCase(JudicialH5Activity.class, id, R.id.judicialNoticeLayout);
            WebView web = signed.findViewById(R.id.webView);
            TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertTrue(get(path(shadowOf(web).getLastLoadedUrl())).matches("<!DOCTYPE html>.*<body><p>司法确认笔录</p>.*")); // a page, not a raw PDF
            TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog receipt = ShadowDialog.getLatestDialog();
            receipt.findViewById(R.id.acceptbtn).performClick();
            TestBackend.waitFor(() -> "1".equals(JSON.parseObject(get("/api/case/judicial_confirmation/detail?case_id=" + id)).getJSONObject("data").getString("is_view")));
            TestBackend.login(JUDGE);
            JudicialNotesActivity notes = fromCase(JudicialNotesActivity.class, id, R.id.confirmLayout);
            TestBackend.waitFor(() -> text(notes, R.id.stateBtn).equals("当事人已全部签署"));
            assertEquals("李华(已签署)", text(notes, R.id.dangshiren2));
        }
    }

    @Test
    public void h5ProposerWithdrawsSignsReadsRulingAndMailsItOnTwoCases() throws Exception {
        for (String id : new String[]{acceptedCase(), acceptedCase()}) {
            TestBackend.login(PARTY);
            ChesuActivity chesu = fromCase(ChesuActivity.class, id, R.id.cancelMediateLayout);
            LinearLayout root = chesu.findViewById(R.id.root_view);
            assertTrue(TestBackend.pdfPage(root).startsWith("撤回调解申请书\n案号："));
            chesu.findViewById(R.id.commitBtn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            WebView web = chesu.findViewById(R.id.webView);
            TestBackend.waitFor(() -> web.getVisibility() == View.VISIBLE);
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/sign/"));
            TestBackend.call(path(shadowOf(web).getLastLoadedUrl()), "{}"); // the page's 确认签署 button
            assertEquals("已关闭", caseField(id, "node_name"));

            Dialog before = ShadowDialog.getLatestDialog();
            fromCase(ChesuActivity.class, id, R.id.cancelMediateLayout);
            TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog read = ShadowDialog.getLatestDialog();
            assertNull(read.findViewById(R.id.emailEditText));
            read.findViewById(R.id.acceptbtn).performClick();
            Dialog mail = ShadowDialog.getLatestDialog();
            assertNotNull(mail.findViewById(R.id.emailEditText));
            mail.findViewById(R.id.acceptbtn).performClick();
            assertEquals("请您填写邮箱", ShadowToast.getTextOfLatestToast());
            ((EditText) mail.findViewById(R.id.emailEditText)).setText("zhangming@example.com");
            mail.findViewById(R.id.acceptbtn).performClick();
            TestBackend.waitFor(() -> !mail.isShowing());
            assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
            assertEquals(1, JSON.parseObject(get("/api/case/chesu/detail?case_id=" + id)).getJSONObject("data").getIntValue("is_view"));
        }
    }

    @Test
    public void h6JudicialAndWithdrawalScreensSayWhenTheirCallsFail() {
        String id = appliedCase();
        TestBackend.answer("/api/case/judicial_confirmation", null);
        TestBackend.answer("/api/case/chesu", null);
        Intent extras = new Intent().putExtra("id", id);
        ShadowToast.reset();
        ChesuActivity chesu = Robolectric.buildActivity(ChesuActivity.class, extras).setup().get();
        TestBackend.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        chesu.findViewById(R.id.commitBtn).performClick();
        networkError(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        networkError(() -> Robolectric.buildActivity(JudicialH5Activity.class, new Intent(extras).putExtra("state", "sign")).setup());
        networkError(() -> Robolectric.buildActivity(JudicialPDFActivity.class, extras).setup());
        JudicialConfirmationActivity apply = Robolectric.buildActivity(JudicialConfirmationActivity.class, new Intent(extras).putExtra("state", "")).setup().get();
        networkError(() -> apply.findViewById(R.id.commitBtn).performClick());
        ShadowToast.reset();
        JudicialNotesActivity notes = Robolectric.buildActivity(JudicialNotesActivity.class, new Intent(extras).putExtra("state", "wait")).setup().get();
        TestBackend.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) notes.findViewById(R.id.etJudicialDateNo)).setText("(2024)京0101民特");
        networkError(() -> notes.findViewById(R.id.sendBtn).performClick());

        TestBackend.login(MEDIATOR);
        JudicialDetailActivity noState = Robolectric.buildActivity(JudicialDetailActivity.class, extras).setup().get(); // a caller without a state
        assertEquals(View.VISIBLE, noState.findViewById(R.id.commitBtn).getVisibility());
        JudicialDetailActivity detail = Robolectric.buildActivity(JudicialDetailActivity.class, new Intent(extras).putExtra("state", "apply")).setup().get();
        TestBackend.waitFor(() -> "邻里纠纷".equals(text(detail, R.id.jiufenleixing)));
        networkError(() -> detail.findViewById(R.id.agreeBtn).performClick());
        detail.findViewById(R.id.refuseBtn).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        ((EditText) refuse.findViewById(R.id.remark)).setText("协议内容违反法律规定");
        networkError(() -> refuse.findViewById(R.id.negativeButton).performClick());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void h7SignedRecordShowsItsOwnFileAndReadReportsThatFailSaySo() {
        String id = notesSentCase();
        for (String party : new String[]{PARTY, RESPONDENT}) {
            TestBackend.login(party);
            TestBackend.call(path(JSON.parseObject(get("/api/case/judicial_confirmation/detail?case_id=" + id)).getJSONObject("data").getString("sign_url")), "{}");
        }
        Intent extras = new Intent().putExtra("id", id);
        LinearLayout root = Robolectric.buildActivity(JudicialPDFActivity.class, extras).setup().get().findViewById(R.id.root_view);
        TestBackend.waitFor(() -> root.getChildCount() > 0 && root.getChildAt(0) instanceof ViewPager); // the record's file came down
        TestBackend.answer("/api/case/judicial_confirmation/read", null);
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(JudicialH5Activity.class, new Intent(extras).putExtra("state", "signed")).setup();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        networkError(() -> ShadowDialog.getLatestDialog().findViewById(R.id.acceptbtn).performClick());

        String withdrawn = acceptedCase();
        TestBackend.login(PARTY);
        ok("/api/case/chesu/sign", "case_id", withdrawn);
        TestBackend.call(path(JSON.parseObject(get("/api/case/chesu/detail?case_id=" + withdrawn)).getJSONObject("data").getString("sign_url")), "{}");
        TestBackend.answer("/api/case/chesu/read", null);
        Dialog mailBefore = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(ChesuActivity.class, new Intent().putExtra("id", withdrawn)).setup();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != mailBefore);
        networkError(() -> ShadowDialog.getLatestDialog().findViewById(R.id.acceptbtn).performClick());

        // a record whose party list holds one party
        TestBackend.answer("/api/case/judicial_confirmation/detail", "{\"code\":\"200\",\"message\":\"成功\",\"data\":{\"status\":\"1\","
                + "\"litigant_list\":[{\"realname\":\"张明\",\"is_sign\":\"1\"}]}}");
        JudicialNotesActivity notes = Robolectric.buildActivity(JudicialNotesActivity.class, new Intent(extras).putExtra("state", "sign")).setup().get();
        TestBackend.waitFor(() -> notes.findViewById(R.id.stateBtn).getVisibility() == View.VISIBLE);
        assertEquals("张明(已签署)", text(notes, R.id.dangshiren1));
    }

    // ------------------------------------------------------------ cases brought to each stage by each role

    /** A case filed by 张明 against 李华 and accepted by mediator 王丽 (it has a case number). */
    private static String acceptedCase() {
        String id = TestBackend.file("{\"category_id\":\"1\",\"dispute_id\":\"12\",\"type_id\":\"1\",\"summary\":\"漏水\",\"content\":\"赔偿损失\","
                + "\"defendant\":[{\"type_id\":\"1\",\"name\":\"李华\",\"mobile\":\"" + RESPONDENT + "\"}]}");
        TestBackend.takeOn(id);
        return id;
    }

    /** An accepted case whose agreement both parties and the mediator have signed. */
    private static String signedCase() {
        String id = acceptedCase();
        ok("/api/case/agreement/save", "case_id", id, "status", "1", "content", "漏水", "protocol", "赔偿1000元", "method", "当场支付", "contract_num", "3");
        for (String party : new String[]{PARTY, RESPONDENT}) {
            TestBackend.login(party);
            ok("/api/case/agreement/agree", "case_id", id, "is_agree", "1");
        }
        TestBackend.login(MEDIATOR);
        ok("/api/case/start_sign", "case_id", id);
        for (String party : new String[]{PARTY, RESPONDENT}) {
            TestBackend.login(party);
            String url = JSON.parseObject(get("/api/case/agreement/detail?case_id=" + id)).getJSONObject("data").getString("sign_url");
            TestBackend.call(path(url), "{}");
        }
        TestBackend.login(MEDIATOR);
        ok("/api/case/mediator_sign", "case_id", id);
        return id;
    }

    private static String appliedCase() {
        String id = signedCase();
        TestBackend.login(PARTY);
        ok("/api/case/judicial_confirmation/apply", "case_id", id);
        return id;
    }

    private static String waitingCase() {
        String id = appliedCase();
        TestBackend.login(MEDIATOR);
        ok("/api/case/judicial_confirmation/wait", "case_id", id);
        return id;
    }

    private static String notesSentCase() {
        String id = waitingCase();
        TestBackend.login(JUDGE);
        ok("/api/case/judicial_confirmation/save", "case_id", id, "contract_date", "(2024)京0101民特", "contract_serial_no", id,
                "record_at", "", "content", "审:是否自愿", "status", "1");
        return id;
    }

    // ------------------------------------------------------------ helpers

    private static void ok(String path, Object... kv) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        JSONObject reply = JSON.parseObject(TestBackend.call(path, body.toJSONString()));
        assertEquals(path + ": " + reply.getString("message"), "200", reply.getString("code"));
    }

    /** A GET of the backend with the saved user's token (the query rides on the POST path; the backend merges both). */
    private static String get(String pathAndQuery) {
        return TestBackend.call(pathAndQuery, "{}");
    }

    private static String caseField(String id, String field) {
        return JSON.parseObject(get("/api/case/detail?id=" + id)).getJSONObject("data").getString(field);
    }

    /** A case screen (as the case lists open it): waits for its detail (mediator 王丽), taps the row, opens what it starts. */
    private static <T extends Activity> T fromCase(Class<T> screen, String id, int row) {
        Class<? extends Activity> host = row == R.id.confirmLayout ? MediateCompleteActivity.class : NoMediateGoingActivity.class;
        int mediator = row == R.id.confirmLayout ? R.id.tiaojieyuan : R.id.mediateorTextView;
        Activity c = Robolectric.buildActivity(host, new Intent().putExtra("id", id)).setup().get();
        TestBackend.waitFor(() -> text(c, mediator).equals("王丽"));
        c.findViewById(row).performClick();
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs action and waits for the network error toast it should bring. */
    private static void networkError(Runnable action) {
        ShadowToast.reset();
        action.run();
        TestBackend.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String path(String url) {
        try {
            return new URL(url).getFile();
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
