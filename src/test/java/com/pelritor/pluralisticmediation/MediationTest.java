package com.pelritor.pluralisticmediation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritor.pluralisticmediation.activity.ChesuActivity;
import com.pelritor.pluralisticmediation.activity.chat.TalkRoomActivity;
import com.pelritor.pluralisticmediation.activity.mine.AddRecordActivity;
import com.pelritor.pluralisticmediation.activity.mine.CloseMediateActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateProtocolActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateRecordActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediatorDialogListActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateProtocolActivity;
import com.pelritor.pluralisticmediation.activity.mine.PhotoViewActivity;
import com.pelritor.pluralisticmediation.activity.mine.SupplementaryActivity;
import com.pelritor.pluralisticmediation.activity.service.ApplyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.ChooseOrgFragment;
import com.pelritor.pluralisticmediation.activity.service.ChooseOrganActivity;
import com.pelritor.pluralisticmediation.activity.service.ChoosePersonFragment;
import com.pelritor.pluralisticmediation.activity.service.JudgeListActivity;
import com.pelritor.pluralisticmediation.im.MessageHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1-G6: a case in mediation, from the mediator's and the parties' screens. */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    @Before
    public void backend() {
        TestBackend.start();
    }

    @Test
    public void mediatorSeesCaseCallsPartyAddsJudgeAndReachesEachPart() {
        String id = caseInMediation();
        MediateGoingActivity going = start(MediateGoingActivity.class, caseExtras(id));
        ListView persons = going.findViewById(R.id.caseLv);
        TestBackend.waitFor(() -> persons.getAdapter().getCount() == 2 && text(going, R.id.mediateProgressTextView).equals("调解中"));
        assertEquals("王丽", text(going, R.id.mediateorTextView));
        // the company respondent has sent no data yet, so its audit does not open
        View respondent = row(persons, 1);
        assertEquals("待上传资料", ((TextView) respondent.findViewById(R.id.shenHeTextView)).getText().toString());
        respondent.findViewById(R.id.shenHeTextView).performClick();
        assertEquals("当事人还未提交资料", ShadowToast.getTextOfLatestToast());
        respondent.findViewById(R.id.callTextView).performClick();
        TestBackend.waitFor(() -> "已召集".equals(((TextView) row(persons, 1).findViewById(R.id.callTextView)).getText().toString()));

        going.findViewById(R.id.addJudgeLayout).performClick();
        Intent judges = next(going, JudgeListActivity.class);
        shadowOf(going).receiveResult(judges, 1301, new Intent().putExtra("id", "6"));
        TestBackend.waitFor(() -> persons.getAdapter().getCount() == 3);
        assertTrue(((TextView) row(persons, 2).findViewById(R.id.realnameTextView)).getText().toString().startsWith("刘法官"));

        going.findViewById(R.id.mediateRecordLayout).performClick();
        assertEquals(id, next(going, MediateRecordActivity.class).getStringExtra("caseId"));
        going.findViewById(R.id.mediateAgreementLayout).performClick();
        assertEquals("0", next(going, MediateProtocolActivity.class).getStringExtra("case_agreement_status"));
        going.findViewById(R.id.mediatorDialogLayout).performClick();
        assertEquals("g" + id, next(going, MediatorDialogListActivity.class).getStringExtra("room_id"));
        going.findViewById(R.id.videoLayout).performClick();
        assertFalse(next(going, TalkRoomActivity.class).getStringExtra("video_room_id").isEmpty());
        going.findViewById(R.id.closeMediateLayout).performClick();
        Intent close = next(going, CloseMediateActivity.class);
        shadowOf(going).receiveResult(close, 1006, null);
        assertTrue(going.isFinishing());
        assertEquals(1007, shadowOf(going).getResultCode());
    }

    @Test
    public void partyViewsCaseAndCompanySubmitsDataThatMediatorAudits() throws Exception {
        String id = caseInMediation();
        TestBackend.login("13800000001");
        NoMediateGoingActivity proposer = start(NoMediateGoingActivity.class, caseExtras(id));
        TestBackend.waitFor(() -> text(proposer, R.id.mediateProgressTextView).equals("调解中"));
        assertEquals(View.VISIBLE, proposer.findViewById(R.id.cancelMediateLayout).getVisibility());
        proposer.findViewById(R.id.mediateRecordLayout).performClick();
        assertEquals("调解员还未发起协议", ShadowToast.getTextOfLatestToast());
        proposer.findViewById(R.id.cancelMediateLayout).performClick();
        assertEquals(id, next(proposer, ChesuActivity.class).getStringExtra("id"));

        // the company respondent is asked for its data on opening the case
        TestBackend.login("13800000002");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NoMediateGoingActivity company = start(NoMediateGoingActivity.class, caseExtras(id));
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoMediateGoingActivity.InfoDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.acceptbtn).performClick();
        assertEquals("请上传委托代理书", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.downLoadTemplateTextView).performClick();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.emailEditText)).setText("lihua@example.com");
        mail.findViewById(R.id.acceptbtn).performClick();
        TestBackend.waitFor(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.frImg).performClick();
        info.findViewById(R.id.yyzzImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_pz).performClick();
        Intent camera = shadowOf(company).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(company).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(company).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(company).receiveResult(crop, Activity.RESULT_OK, null);
        Dialog upload = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !upload.isShowing());
        ((EditText) info.findViewById(R.id.companyNameEditText)).setText("华兴公司");
        ((EditText) info.findViewById(R.id.personNameEditText)).setText("李华");
        ((EditText) info.findViewById(R.id.addressEditText)).setText("东城区和平路1号");
        info.findViewById(R.id.acceptbtn).performClick();
        TestBackend.waitFor(company::isFinishing);
        assertEquals("资料上传成功，待审核", ShadowToast.getTextOfLatestToast());

        // the mediator reviews it, looks at the licence full screen and passes it
        TestBackend.login("13800000003");
        MediateGoingActivity going = start(MediateGoingActivity.class, caseExtras(id));
        ListView persons = going.findViewById(R.id.caseLv);
        TestBackend.waitFor(() -> persons.getAdapter().getCount() == 2);
        row(persons, 1).findViewById(R.id.shenHeTextView).performClick();
        Dialog audit = ShadowDialog.getLatestDialog();
        assertEquals("华兴公司", ((TextView) audit.findViewById(R.id.companyTextView)).getText().toString());
        audit.findViewById(R.id.licenseImageView).performClick();
        Intent photo = next(going, PhotoViewActivity.class);
        assertTrue(photo.getStringExtra("imgUrl").endsWith("/file.jpg"));
        PhotoViewActivity view = start(PhotoViewActivity.class, photo);
        view.findViewById(R.id.backImageView).performClick();
        assertTrue(view.isFinishing());
        audit.findViewById(R.id.passBtn).performClick();
        TestBackend.waitFor(() -> row(persons, 1).findViewById(R.id.shenHeTextView).getVisibility() == View.GONE);
        assertEquals("审核通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediatorWritesTwoRecordsAndManagerSeesThemReadOnly() {
        String id = caseInMediation();
        MediateRecordActivity records = start(MediateRecordActivity.class, new Intent().putExtra("caseId", id).putExtra("isManger", false));
        PullToRefreshListView list = records.findViewById(R.id.mediateRecordListView);
        addRecord(records, "申请人称楼上夜间施工", true);
        TestBackend.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 2);
        // a pull-up finds no second page; the next record still shows, once
        pullUp(list);
        long paged = System.currentTimeMillis() + 1000;
        TestBackend.waitFor(() -> System.currentTimeMillis() > paged);
        addRecord(records, "双方同意晚十点后停工", false);
        TestBackend.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getRefreshableView().getAdapter().getCount());

        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent open = next(records, AddRecordActivity.class);
        assertEquals("edit", open.getStringExtra("tag"));
        AddRecordActivity readOnly = start(AddRecordActivity.class, open.putExtra("isManger", true));
        TestBackend.waitFor(() -> text(readOnly, R.id.recordEditText).equals("双方同意晚十点后停工"));
        assertEquals(View.GONE, readOnly.findViewById(R.id.commitBtn).getVisibility());
        assertEquals(View.GONE, readOnly.findViewById(2131296534).getVisibility());
        assertFalse(readOnly.findViewById(R.id.recordEditText).isEnabled());
    }

    @Test
    public void recordFormWaitsForItsListsAndRemovesTheRowTapped() {
        String id = caseInMediation();
        Intent add = new Intent().putExtra("caseId", id).putExtra("tag", "add");
        TestBackend.answer("/api/case/record/person", null);
        TestBackend.answer("/api/parameter/item", null);
        AddRecordActivity failed = start(AddRecordActivity.class, add);
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() == 3); // 网络异常, once per list
        for (int picker : new int[]{R.id.answerLayout, R.id.addDsrTextView, R.id.respondentTextView, R.id.mediateResultTextView}) {
            failed.findViewById(picker).performClick();
        }
        assertEquals(null, ShadowDialog.getLatestDialog()); // no picker opens without its list

        TestBackend.start(); // the party lists answer again; the results still fail
        TestBackend.answer("/api/parameter/item", null);
        AddRecordActivity form = start(AddRecordActivity.class, add);
        TestBackend.waitFor(() -> loaded(form, "dsrList", "answerList"));
        form.findViewById(R.id.dcRecordImageView).performClick();
        assertEquals("张明", removeSecondOfTwo(form, R.id.respondentTextView, R.id.respondent_lv));
        form.findViewById(R.id.tjRecordImageView).performClick();
        assertEquals("张明", removeSecondOfTwo(form, R.id.addDsrTextView, R.id.buildtask_lv));
        ((EditText) form.findViewById(R.id.addressEditText)).setText("东城区人民调解委员会");
        ((EditText) form.findViewById(R.id.recordEditText)).setText("双方陈述意见");
        form.findViewById(R.id.commitBtn).performClick();
        TestBackend.waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediatorSendsAgreementPartiesAgreeAndSignThenMediatorSeals() throws Exception {
        String id = caseInMediation();
        MediateProtocolActivity draft = start(MediateProtocolActivity.class, agreementExtras(id));
        TestBackend.waitFor(() -> text(draft, R.id.contentEditText).equals("请求停止夜间施工"));
        draft.findViewById(R.id.sendBtn).performClick();
        assertEquals("请填写合同序列号", ShadowToast.getTextOfLatestToast());
        ((EditText) draft.findViewById(R.id.contact_serial_noEditText)).setText("018");
        ((EditText) draft.findViewById(R.id.protocolEditText)).setText("被申请人晚十点后停止施工");
        ((EditText) draft.findViewById(R.id.methodEditView)).setText("自即日起履行");
        draft.findViewById(R.id.whatTextView).performClick();
        pick("3");
        draft.findViewById(R.id.sendBtn).performClick();
        TestBackend.waitFor(draft::isFinishing);
        assertEquals("保存并发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1100, shadowOf(draft).getResultCode());

        // the proposer opens the agreement from the case and agrees
        TestBackend.login("13800000001");
        NoMediateGoingActivity going = start(NoMediateGoingActivity.class, caseExtras(id));
        TestBackend.waitFor(() -> text(going, R.id.mediateProgressTextView).equals("调解中"));
        going.findViewById(R.id.mediateRecordLayout).performClick();
        Intent open = next(going, NoMediateProtocolActivity.class);
        assertEquals("1", open.getStringExtra("case_agreement_status"));
        NoMediateProtocolActivity agreement = start(NoMediateProtocolActivity.class, open);
        TestBackend.waitFor(() -> agreement.findViewById(R.id.commitLayout).getVisibility() == View.VISIBLE);
        assertTrue(TestBackend.pdfPage(agreement.findViewById(R.id.root_view)).startsWith("人民调解协议书\n"));
        agreement.findViewById(R.id.agreeBtn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestBackend.waitFor(agreement::isFinishing);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        // opened again, the choice is locked
        NoMediateProtocolActivity again = start(NoMediateProtocolActivity.class, open);
        TextView wait = again.findViewById(R.id.signBtn);
        TestBackend.waitFor(() -> wait.getText().toString().equals("已同意，待调解员发起签署"));
        assertFalse(wait.isEnabled());
        TestBackend.login("13800000002");
        TestBackend.call("/api/case/agreement/agree", "{\"case_id\":\"" + id + "\",\"is_agree\":\"1\"}");

        TestBackend.login("13800000003");
        MediateProtocolActivity signing = start(MediateProtocolActivity.class, agreementExtras(id));
        assertEquals("发起在线签署", ((TextView) signing.findViewById(R.id.signBtn)).getText().toString());
        signing.findViewById(R.id.signBtn).performClick();
        TestBackend.waitFor(signing::isFinishing);
        assertEquals("已发起签署", ShadowToast.getTextOfLatestToast());

        TestBackend.login("13800000001");
        NoMediateProtocolActivity sign = start(NoMediateProtocolActivity.class, partyAgreementExtras(id));
        TextView signBtn = sign.findViewById(R.id.signBtn);
        TestBackend.waitFor(signBtn::isShown); // the layout's own word is 签署协议 too: wait for the load
        assertEquals("签署协议", signBtn.getText().toString());
        // a party signing is offered only the sign control, not 同意
        assertFalse(sign.findViewById(R.id.agreeBtn).isShown());
        signBtn.performClick();
        String page = shadowOf((WebView) sign.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertTrue(fetch(page, false).contains("确认签署"));
        fetch(page, true); // the page's own button
        TestBackend.login("13800000002");
        fetch(JSON.parseObject(TestBackend.call("/api/case/detail", "{\"id\":\"" + id + "\"}")).getJSONObject("data").getString("sign_url"), true);

        TestBackend.login("13800000003");
        MediateProtocolActivity seal = start(MediateProtocolActivity.class, agreementExtras(id));
        assertEquals("当事人已签署，发起调解员签章", ((TextView) seal.findViewById(R.id.signBtn)).getText().toString());
        seal.findViewById(R.id.signBtn).performClick();
        TestBackend.waitFor(() -> "发起签章成功，请重新进入调解协议进行签章".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", caseDetail(id).getString("case_agreement_status"));
        assertTrue(fetch(shadowOf((WebView) seal.findViewById(R.id.mWebView)).getLastLoadedUrl(), false).contains("调解员：王丽  （已签署"));

        // a signed case with no judicial confirmation: its private chats open as read-only history
        MediateGoingActivity signedCase = start(MediateGoingActivity.class, caseExtras(id));
        TestBackend.waitFor(() -> text(signedCase, R.id.mediateProgressTextView).length() > 0);
        signedCase.findViewById(R.id.mediatorDialogLayout).performClick();
        MediatorDialogListActivity rooms = start(MediatorDialogListActivity.class, next(signedCase, MediatorDialogListActivity.class));
        ListView roomList = ((PullToRefreshListView) rooms.findViewById(R.id.policyListView)).getRefreshableView();
        TestBackend.waitFor(() -> roomList.getCount() > 1);
        roomList.performItemClick(row(roomList, 1), 1, 0);
        next(rooms, MessageHistoryActivity.class);
    }

    @Test
    public void partyAnswerToAgreementThatFailsClosesTheProgressAndSaysWhy() {
        String id = caseInMediation();
        TestBackend.call("/api/case/agreement/save", "{\"case_id\":\"" + id + "\",\"status\":\"1\",\"content\":\"噪音\",\"protocol\":\"停工\",\"method\":\"当场\",\"contract_num\":\"3\"}");
        TestBackend.login("13800000001");
        NoMediateProtocolActivity agreement = start(NoMediateProtocolActivity.class, partyAgreementExtras(id));
        TestBackend.waitFor(() -> agreement.findViewById(R.id.commitLayout).getVisibility() == View.VISIBLE);
        // meanwhile both parties agree on other devices, so this screen's answer comes too late
        for (String party : new String[]{"13800000001", "13800000002"}) {
            TestBackend.login(party);
            TestBackend.call("/api/case/agreement/agree", "{\"case_id\":\"" + id + "\",\"is_agree\":\"1\"}");
        }
        agreement.findViewById(R.id.agreeBtn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !progress.isShowing());
        assertEquals("当前协议状态不能操作", ShadowToast.getTextOfLatestToast());

        TestBackend.answer("/api/case/agreement/agree", null);
        agreement.findViewById(R.id.refuseBtn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !again.isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
    }

    @Test
    public void supplementaryPicksSexAndBirthday() {
        SupplementaryActivity form = start(SupplementaryActivity.class, new Intent());
        form.findViewById(R.id.sexTextView).performClick();
        pick("女");
        assertEquals("女", text(form, R.id.sexTextView));
        form.findViewById(R.id.birthdayTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1992, 1, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-02-02", text(form, R.id.birthdayTextView));
    }

    @Test
    public void applicationRemovesTheTappedPartyAndDropsADisputeOfAnotherType() {
        TestBackend.login("13800000001");
        ApplyMediateActivity a = start(ApplyMediateActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptbtn).performClick();
        for (String name : new String[]{"李一", "李二", "李三"}) {
            a.findViewById(R.id.AddDiaglogImageView).performClick();
            CaseFlowTest.addParty(ShadowDialog.getLatestDialog(), null, name, "13800000002");
        }
        // a row built for the third party is recycled for the first; its remove button removes the first
        ListView parties = a.findViewById(R.id.buildtask_lv);
        View recycled = parties.getAdapter().getView(2, null, parties);
        parties.getAdapter().getView(0, recycled, parties).findViewById(R.id.removeImg).performClick();
        assertEquals(2, parties.getAdapter().getCount());
        assertEquals("李二", ((TextView) row(parties, 0).findViewById(R.id.titleNameTextView)).getText().toString());

        TestBackend.waitFor(() -> { // the mediation types arrive after the screen opens
            a.findViewById(R.id.chooseMediateTypeLayout).performClick();
            if (listOf(ShadowDialog.getLatestDialog()).getCount() > 0) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        pick("人民调解");
        a.findViewById(R.id.jiufengLayout).performClick();
        TestBackend.waitFor(() -> listOf(ShadowDialog.getLatestDialog()).getCount() == 2);
        pick("婚姻家庭纠纷");
        a.findViewById(R.id.chooseMediateTypeLayout).performClick();
        pick("商事调解");
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.jiufengLayout).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().dismiss(); // closed without a choice
        ((EditText) a.findViewById(R.id.summaryEditText)).setText("借款未还");
        ((EditText) a.findViewById(R.id.contentEditText)).setText("请求还款");
        a.findViewById(R.id.btnCommit).performClick();
        assertEquals("请选择纠纷类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void organisationChoiceTakesFastTypingEmptyRepliesAndOnlyTheChosenFilters() {
        ChooseOrganActivity choose = start(ChooseOrganActivity.class, new Intent());
        TestBackend.waitFor(() -> HomeNewsTest.rowsOf(choose, ChooseOrgFragment.class) == 3);
        View tab = fragment(choose, ChooseOrgFragment.class).getView();
        ListView orgs = HomeNewsTest.list(choose, ChooseOrgFragment.class);
        // two keystrokes start two loads; no progress dialog stays behind
        ((EditText) tab.findViewById(R.id.searchEditText)).setText("朝");
        ((EditText) tab.findViewById(R.id.searchEditText)).setText("朝阳");
        TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(1, HomeNewsTest.rows(orgs));
        ((EditText) tab.findViewById(R.id.searchEditText)).setText("");
        TestBackend.waitFor(() -> HomeNewsTest.rows(orgs) == 3);

        // the filter is opened only to pick a mediation way: no region applies
        PopupWindow filter = openFilter(tab);
        filter.getContentView().findViewById(R.id.composeLayout).performClick();
        ListView ways = filter.getContentView().findViewById(R.id.composeLv);
        TestBackend.waitFor(() -> ways.getAdapter().getCount() == 3);
        ways.performItemClick(null, 2, 0); // 商事调解
        tab.findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, HomeNewsTest.rows(orgs));
        assertTrue(HomeNewsTest.rowText(orgs, 0).contains("广州商事调解中心"));

        noSubRegions(openFilter(tab));
        TestBackend.answer("/api/organ/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        tab.findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> HomeNewsTest.rows(orgs) == 0);
    }

    @Test
    public void mediatorChoiceSearchesFromPageOneWithOnlyTheChosenFilters() {
        ChooseOrganActivity host = start(ChooseOrganActivity.class, new Intent());
        ChoosePersonFragment people = new ChoosePersonFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, people).commitNow();
        PullToRefreshListView list = people.getView().findViewById(R.id.personListView);
        TestBackend.waitFor(() -> HomeNewsTest.rows(list.getRefreshableView()) == 4);
        HomeNewsTest.pull(list, false); // page 2 is empty
        assertEquals(1, HomeNewsTest.pageOf(people));
        ((EditText) people.getView().findViewById(R.id.searchEditText)).setText("孙");
        people.getView().findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, HomeNewsTest.rows(list.getRefreshableView()));

        ((EditText) people.getView().findViewById(R.id.searchEditText)).setText("");
        PopupWindow filter = openFilter(people.getView());
        filter.getContentView().findViewById(R.id.composeLayout).performClick();
        ListView ways = filter.getContentView().findViewById(R.id.composeLv);
        TestBackend.waitFor(() -> ways.getAdapter().getCount() == 3);
        ways.performItemClick(null, 2, 0); // 商事调解
        people.getView().findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, HomeNewsTest.rows(list.getRefreshableView()));
        assertTrue(HomeNewsTest.rowText(list.getRefreshableView(), 0).contains("周敏"));

        noSubRegions(openFilter(people.getView()));
        TestBackend.answer("/api/member/mediator/list", "{\"code\":\"200\",\"message\":\"成功\"}");
        people.getView().findViewById(R.id.img1).performClick();
        TestBackend.waitFor(() -> HomeNewsTest.rows(list.getRefreshableView()) == 0);
    }

    @Test
    public void aChoiceListAsksAgainForAPageThatFailed() {
        ChooseOrganActivity host = start(ChooseOrganActivity.class, new Intent());
        ChoosePersonFragment people = new ChoosePersonFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, people).commitNow();
        PullToRefreshListView list = people.getView().findViewById(R.id.personListView);
        TestBackend.waitFor(() -> HomeNewsTest.rows(list.getRefreshableView()) == 4 && HomeNewsTest.rowsOf(host, ChooseOrgFragment.class) == 3);
        TestBackend.answer("/api/organ/list", null);
        TestBackend.answer("/api/member/mediator/list", null);
        ChooseOrgFragment orgs = fragment(host, ChooseOrgFragment.class);
        HomeNewsTest.pull(orgs.getView().findViewById(R.id.orgListView), false);
        assertEquals(1, HomeNewsTest.pageOf(orgs));
        HomeNewsTest.pull(list, false);
        assertEquals(1, HomeNewsTest.pageOf(people));
        assertEquals(4, HomeNewsTest.rows(list.getRefreshableView()));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a choice list's filter and waits for its province, city and area columns. */
    static PopupWindow openFilter(View tab) {
        tab.findViewById(R.id.layout1).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = filter.getContentView().findViewById(R.id.areaLv);
        TestBackend.waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        return filter;
    }

    /** From now on every region has no sub-regions: in each open filter a city, then a province, is tapped. */
    static void noSubRegions(PopupWindow... filters) {
        TestBackend.answer("/api/region/plist", "{\"code\":\"200\",\"message\":\"成功\",\"data\":[]}");
        for (PopupWindow filter : filters) {
            ListView provinces = filter.getContentView().findViewById(R.id.provinceLv);
            ListView cities = filter.getContentView().findViewById(R.id.cityLv);
            ListView areas = filter.getContentView().findViewById(R.id.areaLv);
            cities.performItemClick(null, 0, 0);
            TestBackend.waitFor(() -> areas.getAdapter().getCount() == 0);
            provinces.performItemClick(null, 1, 0);
            TestBackend.waitFor(() -> cities.getAdapter().getCount() == 0);
            filter.dismiss();
        }
    }

    private static <T extends android.support.v4.app.Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> type) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** A party files a case against a company, the admin, the leader and the mediator take it on; the mediator stays logged in. */
    private static String caseInMediation() {
        TestBackend.login("13800000001");
        JSONObject c = new JSONObject();
        c.put("category_id", "1");
        c.put("dispute_id", "11");
        c.put("summary", "楼上装修夜间噪音");
        c.put("content", "请求停止夜间施工");
        JSONObject d = new JSONObject();
        d.put("name", "李华");
        d.put("mobile", "13800000002");
        d.put("type_id", "2");
        d.put("company", "华兴公司");
        JSONArray def = new JSONArray();
        def.add(d);
        c.put("defendant", def);
        String id = TestBackend.file(c.toJSONString());
        TestBackend.takeOn(id);
        return id;
    }

    private static JSONObject caseDetail(String id) {
        return JSON.parseObject(TestBackend.call("/api/case/detail", "{\"id\":\"" + id + "\"}")).getJSONObject("data");
    }

    /** The extras the case lists give a case in mediation, for the logged-in user. */
    private static Intent caseExtras(String id) {
        JSONObject c = caseDetail(id);
        return new Intent().putExtra("id", id).putExtra("view_url", c.getString("view_url")).putExtra("sign_url", c.getString("sign_url"));
    }

    /** What MediateGoingActivity hands its agreement screen. */
    private static Intent agreementExtras(String id) {
        JSONObject c = caseDetail(id);
        return new Intent().putExtra("caseId", id).putExtra("isManger", false).putExtra("case_agreement_status", c.getString("case_agreement_status"))
                .putExtra("view_url", c.getString("view_url")).putExtra("sign_url", c.getString("sign_url"));
    }

    /** What NoMediateGoingActivity hands its agreement screen. */
    private static Intent partyAgreementExtras(String id) {
        JSONObject c = caseDetail(id);
        return new Intent().putExtra("caseId", id).putExtra("view_url", c.getString("view_url")).putExtra("sign_url", c.getString("sign_url"))
                .putExtra("case_agreement_status", c.getString("case_agreement_status"));
    }

    /** Opens AddRecordActivity from the list's add button, tries an empty party list once, then saves with the proposer. */
    private static void addRecord(MediateRecordActivity records, String content, boolean tryEmpty) {
        records.findViewById(R.id.addRecordImgeView).performClick();
        Intent add = next(records, AddRecordActivity.class);
        AddRecordActivity form = start(AddRecordActivity.class, add);
        ((EditText) form.findViewById(R.id.addressEditText)).setText("东城区人民调解委员会");
        ((EditText) form.findViewById(R.id.recordEditText)).setText(content);
        if (tryEmpty) {
            form.findViewById(R.id.commitBtn).performClick();
            assertEquals("请添加当事人", ShadowToast.getTextOfLatestToast());
        }
        // the pickers open only once their lists have arrived
        TestBackend.waitFor(() -> loaded(form, "dsrList", "answerList", "mediateList"));
        form.findViewById(R.id.addDsrTextView).performClick();
        pick("张明");
        form.findViewById(R.id.mediateResultTextView).performClick();
        pick("继续调解");
        form.findViewById(R.id.commitBtn).performClick();
        TestBackend.waitFor(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        shadowOf(records).receiveResult(add, shadowOf(form).getResultCode(), null);
    }

    /**
     * Picks 张明 and 李华 with the picker, then taps remove on a row view made for the first of them
     * and reused for the second; gives back the names left.
     */
    private static String removeSecondOfTwo(AddRecordActivity form, int picker, int listId) {
        form.findViewById(picker).performClick();
        pick("张明");
        form.findViewById(picker).performClick();
        pick("李华");
        ListView list = form.findViewById(listId);
        View first = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, first, list).findViewById(R.id.removeImg).performClick();
        String left = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            left += ((TextView) row(list, i).findViewById(R.id.titleNameTextView)).getText().toString().replaceAll("\\(.*", "");
        }
        return left;
    }

    private static boolean loaded(Object o, String... fields) {
        try {
            for (String f : fields) {
                java.lang.reflect.Field x = o.getClass().getDeclaredField(f);
                x.setAccessible(true);
                if (x.get(o) == null) return false;
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pullUp(PullToRefreshListView list) {
        long t = System.currentTimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static ListView listOf(Dialog d) {
        return d == null ? null : find(d.getWindow().getDecorView());
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Taps an item of the latest choice dialog. */
    private static void pick(String item) {
        ListView l = listOf(ShadowDialog.getLatestDialog());
        Adapter a = l.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (item.equals(a.getItem(i))) {
                l.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Loads a page of the backend as the WebView would; post = the page's submit button. */
    private static String fetch(String url, boolean post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        try (InputStream in = c.getInputStream(); java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void recycledPartyRowsShowOnlyTheirOwnDataAndTheDialerOpens() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        com.pelritor.pluralisticmediation.adapter.CaseMediateAdapter parties = new com.pelritor.pluralisticmediation.adapter.CaseMediateAdapter(a, HomeNewsTest.items(com.pelritor.pluralisticmediation.model.CasePerson.class,
                "{'id':'1','name':'张明','mobile':'13800000001','avatar_url':'/img/u1.png','tag_name':'申请人','is_call':'0','audit_status':'1'}",
                "{'id':'2','name':'','mobile':'','avatar_url':'','tag_name':'被申请人','is_call':'0','audit_status':'1'}"));
        assertEquals(R.mipmap.icon_yhtx, HomeNewsTest.image(HomeNewsTest.recycled(parties, 1)));
        HomeNewsTest.dials(a, parties.getView(0, null, new ListView(a)).findViewById(R.id.phoneImageView), "13800000001");

        java.util.ArrayList<com.pelritor.pluralisticmediation.model.Litigantor> litigants = HomeNewsTest.items(com.pelritor.pluralisticmediation.model.Litigantor.class,
                "{'member_id':'1','realname':'张明','gender':'男','nation':'汉族','birthday':'1990-01-01','job':'教师','mobile':'13800000001','card_no':'110101199001010011','is_agree':'1','is_sign':'0'}",
                "{'member_id':'','realname':'','gender':'','nation':'','birthday':'','job':'','mobile':'','card_no':'','is_agree':'','is_sign':'0'}");
        HomeNewsTest.recycled(new com.pelritor.pluralisticmediation.adapter.LitigantAdapter(a, litigants), 1);
        com.pelritor.pluralisticmediation.adapter.SignAdapter signs = new com.pelritor.pluralisticmediation.adapter.SignAdapter(a, litigants);
        HomeNewsTest.recycled(signs, 1);
        HomeNewsTest.dials(a, signs.getView(0, null, new ListView(a)).findViewById(R.id.telImageView), "13800000001");
    }
}
