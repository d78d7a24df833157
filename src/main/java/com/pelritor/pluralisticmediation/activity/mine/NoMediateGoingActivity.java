/*
 * Shows one mediation case and reacts to its state. Each onResume runs a chain of GET requests:
 * the case detail fills the text views and shared fields, then the caller's party record for the
 * case decides whether to show a form dialog, close the screen or fetch a private chat room id.
 * Click handlers read the loaded caseList and route to the judicial confirmation, agreement, chat
 * and withdrawal screens. The form dialog collects two image ids through a picture dialog, camera
 * or gallery, a crop step and an upload, and the tag field names the image slot that each result
 * fills.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Activity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.ChesuActivity;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.im.MessageHistoryActivity;
import com.pelritor.pluralisticmediation.im.SessionHelper;
import com.pelritor.pluralisticmediation.model.Case;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.model.CasePerson;
import com.pelritor.pluralisticmediation.model.FileInfo;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.util.PhotoUtils;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogCancelListener;
import com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogListener;
import com.netease.nim.uikit.task.model.User;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between the activity and its inner dialogs. The InfoDialog and
 * EmailDialog constructors assign the activity's view fields, so initInfo, sendEmail and the
 * upload code read the views of the most recently built dialog. The case-derived fields stay null
 * until initData's first successful response.
 */
public class NoMediateGoingActivity extends BaseActivity {

    /**
     * Case id taken from the intent extra "id". It is sent with the detail, party and withdrawal
     * requests and passed on to the screens opened from here.
     */
    private String id;

    /**
     * Room id returned by initUser at the end of the request chain. It stays null until that third
     * response arrives, and only the mediator chat click reads it.
     */
    private String room_id;

    /**
     * Shown only while the form's type is "2". showInfo and the two radio clicks toggle it
     * together with loadDownLayout.
     */
    private RelativeLayout line5;

    private ImageView otherImg, frImg;

    private LinearLayout loadDownLayout;
    private TextView mediateTypeTextView, contentEditText, summaryEditText, jiuFengTypeTextView, timeTextView, mediateProgressTextView, shenSuDianTextView, mediateorTextView;

    private ImageView wtdlsImageView, yyzzImageView, negativeImageView;

    private Button acceptButton, positiveButton;

    /**
     * Created at most once per activity instance: initPersonDetail skips creation when it is
     * already set, so repeated onResume refreshes do not stack form dialogs.
     */
    private InfoDialog myDialog;

    /**
     * Rebuilt on every tap of the template text. sendEmail dismisses whichever instance was built
     * last.
     */
    private EmailDialog emailDialog;

    /**
     * Case detail from the last successful initData response. The click handlers return early
     * while it is null.
     */
    private CaseList caseList;

    private boolean isHide, isClose;

    private String member_name, tag_name, video_room_id, view_url, sign_url;

    /**
     * Agreement status copied from the detail. The agreement click treats empty or "0" as not yet
     * issued, while the chat handlers compare caseList's own copy against "6".
     */
    private String case_agreement_status;
    private String userId;

    private EditText personNameEditText, companyNameEditText, addressEditText, emailEditText;

    /**
     * Chat mute flag from the detail: "0" opens the team session unmuted, and any other value
     * opens it muted.
     */
    private String is_forbid;

    /**
     * Room id from the case detail. It is used for the group chat, and initPersonDetail
     * URL-encodes it for the private chat lookup.
     */
    private String groupRoomId;

    private LinearLayout cancelMediateLayout;

    /**
     * Routes to the judicial confirmation flow by the case's judicial_confirmation value, passing
     * that value as "state" along with the case id.
     */
    View.OnClickListener judicialNoticeLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (caseList == null) return;
            Log.e("onClick:confirmation.. ", caseList.getJudicial_confirmation());
            // Empty, "apply", "wait" and "audit_failed" all open the same confirmation form with
            // identical extras.
            if (TextUtils.isEmpty(caseList.getJudicial_confirmation())) {
                startActivity(new Intent(NoMediateGoingActivity.this, JudicialConfirmationActivity.class).putExtra("state", caseList.getJudicial_confirmation()).putExtra("id", id));
            } else if (caseList.getJudicial_confirmation().equals("apply") || caseList.getJudicial_confirmation().equals("wait") || caseList.getJudicial_confirmation().equals("audit_failed")) {
                startActivity(new Intent(NoMediateGoingActivity.this, JudicialConfirmationActivity.class).putExtra("state", caseList.getJudicial_confirmation()).putExtra("id", id));
            } else {
                // Every other state opens the H5 screen. Only "sign" also passes caseList's
                // sign_url as "url", so a state such as "service" opens it without a url.
                if (caseList.getJudicial_confirmation().equals("sign")) {
                    startActivity(new Intent(NoMediateGoingActivity.this, JudicialH5Activity.class).putExtra("id", id).putExtra("state", caseList.getJudicial_confirmation()).putExtra("url", caseList.getSign_url()));
                } else startActivity(new Intent(NoMediateGoingActivity.this, JudicialH5Activity.class).putExtra("state", caseList.getJudicial_confirmation()).putExtra("id", id));
            }
        }
    };

    /**
     * Opens the agreement screen with result request code 0. The urls come from this activity's
     * own intent extras, not from the loaded case.
     */
    View.OnClickListener mediateRecordLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("onClick:ct_status... ", String.valueOf(case_agreement_status));
            // Agreement status "0", empty or not yet loaded means no agreement has been issued
            // yet, so the protocol screen is not opened.
            if (TextUtils.isEmpty(case_agreement_status) || case_agreement_status.equals("0")) {
                Toast.makeText(NoMediateGoingActivity.this, "调解员还未发起协议", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(NoMediateGoingActivity.this, NoMediateProtocolActivity.class);
                intent.putExtra("caseId", id);
                intent.putExtra("view_url", view_url);
                intent.putExtra("sign_url", sign_url);
                intent.putExtra("case_agreement_status", case_agreement_status);
                // Request code 0 is not one of the image codes, so onActivityResult reacts to this
                // screen only through the separate resultCode 1100 check, which reloads the
                // detail.
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Form type sent as "corporation". It is "1" by default and from the first radio, and "2" from
     * the other radio; "2" makes the wtdls image required in initInfo.
     */
    private String typeId = "1";

    /**
     * Image slot that the next picture result belongs to, either "yyzz" or "wtdls". The image
     * clicks set it before the picture dialog opens, and showImages and the upload callback read
     * it.
     */
    private String tag = "";

    /**
     * Server file ids of the two images; empty means none. showInfo fills them from the stored
     * record, a successful upload fills them, and initInfo sends them as picture_id and
     * license_id.
     */
    private String wtdls = "", yyzz = "";

    /**
     * Opens the private chat with the mediator through room_id, which initUser fills.
     */
    View.OnClickListener mediatorDialogLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before the detail has loaded there is no room to open.
            if (caseList == null) return;
            // Agreement status "6" opens the message history instead of a live session.
            if (caseList.getCase_agreement_status().equals("6")) {
                MessageHistoryActivity.start(NoMediateGoingActivity.this, room_id, SessionTypeEnum.Team);
            } else {
                // Any is_forbid value other than "0" mutes the session. This call passes true
                // where the group chat passes false.
                boolean mute = !is_forbid.equals("0");
                SessionHelper.startTeamSession(NoMediateGoingActivity.this, room_id, id, true, mute);
            }
        }
    };

    /**
     * Opens the group chat in groupRoomId. With status "6", history is shown only when judicial
     * confirmation is "", "apply" or "service". Any other confirmation value, and every other
     * status, opens a live session.
     */
    View.OnClickListener groupLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (caseList == null) return;
            if (caseList.getCase_agreement_status().equals("6")) {
                if (caseList.getJudicial_confirmation().equals("") || caseList.getJudicial_confirmation().equals("apply") || caseList.getJudicial_confirmation().equals("service")) {
                    MessageHistoryActivity.start(NoMediateGoingActivity.this, groupRoomId, SessionTypeEnum.Team);
                } else {
                    boolean mute = !is_forbid.equals("0");
                    SessionHelper.startTeamSession(NoMediateGoingActivity.this, groupRoomId, id, false, mute);
                }
            } else {
                boolean mute = !is_forbid.equals("0");
                SessionHelper.startTeamSession(NoMediateGoingActivity.this, groupRoomId, id, false, mute);
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_no_mediate_going;
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected void initComponent() {
        isHide = getIntent().getBooleanExtra("isHide", false);
        isClose = getIntent().getBooleanExtra("isClose", false);
        isManger = getIntent().getBooleanExtra("isManger", false);
        id = getIntent().getStringExtra("id");

        Log.e("initnt:id.nomedia.... ", id);
        view_url = getIntent().getStringExtra("view_url");
        sign_url = getIntent().getStringExtra("sign_url");
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        initUI();
    }

    private boolean isManger;

    /**
     * Reloads the case on every resume, so the page refreshes after returning from any screen it
     * opened and not only on first display.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private CustomProgressDialog progressDialog;

    /**
     * Binds the detail views and click handlers once. The data arrives later from onResume, so the
     * handlers guard against caseList still being null.
     */
    private void initUI() {
        // isManger shows the top view and isClose hides it. isClose is applied second, so it wins
        // when both extras are set.
        if (isManger) {
            View mainLayout = findViewById(R.id.top);
            mainLayout.setVisibility(View.VISIBLE);
        }
        if (isClose) {
            View mainLayout = findViewById(R.id.top);
            mainLayout.setVisibility(View.GONE);
        }
        mediateTypeTextView = (TextView) findViewById(R.id.mediateTypeTextView);
        contentEditText = (TextView) findViewById(R.id.contentEditText);
        summaryEditText = (TextView) findViewById(R.id.summaryEditText);
        jiuFengTypeTextView = (TextView) findViewById(R.id.jiuFengTypeTextView);
        shenSuDianTextView = (TextView) findViewById(R.id.shenSuDianTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        mediateProgressTextView = (TextView) findViewById(R.id.mediateProgressTextView);
        mediateorTextView = (TextView) findViewById(R.id.mediateorTextView);
        RelativeLayout mediatorDialogLayout = (RelativeLayout) findViewById(R.id.mediatorDialogLayout);
        mediatorDialogLayout.setOnClickListener(mediatorDialogLayoutClick);
        RelativeLayout groupLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        groupLayout.setOnClickListener(groupLayoutClick);
        RelativeLayout mediateRecordLayout = (RelativeLayout) findViewById(R.id.mediateRecordLayout);
        mediateRecordLayout.setOnClickListener(mediateRecordLayoutClick);
        RelativeLayout judicialNoticeLayout = (RelativeLayout) findViewById(R.id.judicialNoticeLayout);
        judicialNoticeLayout.setOnClickListener(judicialNoticeLayoutClick);
        // initData's callback sets the visibility of this withdrawal entry, and the click still
        // checks the case number again.
        cancelMediateLayout = (LinearLayout) findViewById(R.id.cancelMediateLayout);
        findViewById(R.id.cancelMediateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (caseList == null) return;
                // A case with an empty case_no cannot be withdrawn: a toast is shown and
                // ChesuActivity is not opened.
                if (caseList.getCase_no().equals("")) {
                    toast("非委托案件不能撤诉");
                    return;
                }
                startActivity(new Intent(NoMediateGoingActivity.this, ChesuActivity.class)
                        .putExtra("id", id));
            }
        });
    }

    /**
     * First step of the request chain. It fetches the case detail by id, fills the views, stores
     * the shared fields and then calls initPersonDetail with the case's room id.
     */
    private void initData() {
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);
        task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 marks a failed request and only shows a network toast.
                if (result.code != -1) {
                    String code = "";
                    // The code is read with org.json first. If the body is not valid JSON the code
                    // stays empty, so neither the 200 nor the 401 branch runs and the screen is
                    // left unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        Log.e("dadadada...",jsonObject.toString());
                        code = jsonObject.getString("code");
                        jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<CaseList> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<CaseList>>() {
                                });
                        // The same body is parsed again with fastjson into the typed result.
                        caseList = baseResult.getData();

                        String category_name = caseList.getCategory_name();
                        video_room_id = caseList.getVideo_room_id();
                        // Each view is set only for a non-empty value, so an empty field keeps
                        // whatever the view showed before, including text from the previous
                        // refresh.
                        if (!TextUtils.isEmpty(category_name)) {
                            mediateTypeTextView.setText(category_name);
                        }

                        String dispute_name = caseList.getDispute_name();
                        if (!TextUtils.isEmpty(dispute_name)) {
                            jiuFengTypeTextView.setText(dispute_name);
                        }

                        String content = caseList.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            contentEditText.setText(content);
                        }

                        String summary = caseList.getSummary();
                        if (!TextUtils.isEmpty(summary)) {
                            summaryEditText.setText(summary);
                        }

                        String created_at = caseList.getCreated_at();
                        if (!TextUtils.isEmpty(created_at)) {
                            timeTextView.setText(created_at);
                        }

                        String node_name = caseList.getNode_name();
                        if (!TextUtils.isEmpty(node_name)) {
                            mediateProgressTextView.setText(node_name);
                        }

                        String mediator_name = caseList.getMediator_name();
                        if (!TextUtils.isEmpty(mediator_name)) {
                            mediateorTextView.setText(mediator_name);
                        }

                        Log.e("caseno.......", caseList.getCase_no());
                        // The withdrawal entry is visible only for a "proposer" with a non-empty
                        // case_no. In the other cases INVISIBLE keeps its layout space.
                        if (caseList.getTag_id().equals("proposer")) {
                            if (caseList.getCase_no().equals("")) {
                                cancelMediateLayout.setVisibility(View.INVISIBLE);
                            } else {
                                cancelMediateLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            cancelMediateLayout.setVisibility(View.INVISIBLE);
                        }
                        groupRoomId = caseList.getRoom_id();
                        member_name = caseList.getMediator_name();
                        tag_name = caseList.getTag_name();
                        case_agreement_status = caseList.getCase_agreement_status();
                        is_forbid = caseList.getIs_forbid();
                        // The second request starts only after this response, so it uses the room
                        // id of the detail just received.
                        initPersonDetail(groupRoomId);

                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(NoMediateGoingActivity.this);
                    }
                } else {
                    Toast.makeText(NoMediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Second step: loads the current user's party record for this case and branches on its audit
     * status. It uses the member id of the "user" object saved by SPUtils, or an empty id when
     * none is saved.
     */
    private void initPersonDetail(final String roomId) {
        User user = SPUtils.getObject(this, "user", User.class);
        String memberId = "";
        if (user != null) {
            memberId = user.getId();
        }
        HttpTask task = new HttpTask(this);
        task.addParam("member_id", memberId);
        task.addParam("case_id", id);
        task.execute(ResourceConstants.API_CASE_PERSON_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        BaseResult<CasePerson> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<CasePerson>>() {
                                });
                        CasePerson casePerson = baseResult.getData();
                        userId = casePerson.getId();
                        String auditStatus = casePerson.getAudit_status();
                        // Audit status "0" or "2" shows the form dialog so the record can be
                        // completed. "3" closes the screen with a waiting toast, and any other
                        // value continues the chain to initUser.
                        if (auditStatus.equals("0") || auditStatus.equals("2")) {
                            if (myDialog == null) {
                                myDialog = new InfoDialog(NoMediateGoingActivity.this);
                                myDialog.setOnPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        initInfo(myDialog);
                                    }
                                });
                                myDialog.setCanceledOnTouchOutside(false);
                                myDialog.show();
                                // showInfo must run after the InfoDialog constructor, which
                                // assigns the view fields it fills.
                                showInfo(casePerson);
                            }

                        } else if (auditStatus.equals("3")) {
                            Toast.makeText(NoMediateGoingActivity.this, "资料审核中,请耐心等待", Toast.LENGTH_SHORT).show();
                            // finish closes the case screen, so the room lookup never runs for a
                            // record with status "3".
                            finish();
                        } else {
                            String encodedRoomId = "";
                            try {
                                // The room id is URL-encoded before it is sent. If encoding
                                // failed, an empty id would be sent.
                                encodedRoomId = URLEncoder.encode(roomId, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            initUser(encodedRoomId);
                        }
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(NoMediateGoingActivity.this);
                    }
                } else {
                    Toast.makeText(NoMediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Last step: asks the private chat endpoint for the room that matches the encoded case room id
     * and stores the returned room_id for the mediator chat click. Nothing else is updated.
     */
    private void initUser(String roomId) {
        HttpTask task = new HttpTask(this);
        task.addParam("room_id", roomId);
        task.execute(ResourceConstants.API_IM_PRIVATE_CHAT_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<Case> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<Case>>() {
                                });
                        Case mCase = baseResult.getData();
                        room_id = mCase.getRoom_id();

                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(NoMediateGoingActivity.this);
                    }
                } else {
                    Toast.makeText(NoMediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Submits the form from the dialog's accept button. Checks run in a fixed order, and the first
     * failure shows a toast and returns: the wtdls image when the type is "2", the yyzz image
     * always, then company name, legal person name and address.
     */
    private void initInfo(final Dialog dialog) {
        // For type "1" an empty wtdls passes, so the request then sends picture_id as an empty
        // string.
        if (typeId.equals("2") && TextUtils.isEmpty(wtdls)) {
            Toast.makeText(NoMediateGoingActivity.this, "请上传委托代理书", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(yyzz)) {
            Toast.makeText(NoMediateGoingActivity.this, "请上传营业执照", Toast.LENGTH_SHORT).show();
            return;
        }
        String companyName = companyNameEditText.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(NoMediateGoingActivity.this, "请填写企业名称", Toast.LENGTH_SHORT).show();
            return;
        }

        String personName = personNameEditText.getText().toString();
        if (TextUtils.isEmpty(personName)) {
            Toast.makeText(NoMediateGoingActivity.this, "请填写法人姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String address = addressEditText.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(NoMediateGoingActivity.this, "请填写公司地址", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask task = new HttpTask(this);
        // userId is the party record id from initPersonDetail, and the form dialog only opens
        // inside that response.
        task.addParam("id", userId);
        task.addParam("corporation", typeId);
        task.addParam("picture_id", wtdls);
        task.addParam("company", companyName);
        task.addParam("license_id", yyzz);
        task.addParam("legal_person", personName);
        task.addParam("address", address);
        task.execute(ResourceConstants.API_CASE_PERSON_PERFECT_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    //根据code判断返回数据是否成功
                    BaseResult<String> baseResult = JSON.parseObject(result.result,
                            new TypeReference<BaseResult<String>>() {
                            });
                    // On success the dialog is dismissed and the whole screen is finished. Other
                    // codes show the server message and leave the dialog open.
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(NoMediateGoingActivity.this, "资料上传成功，待审核", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(NoMediateGoingActivity.this);
                    } else {
                        Toast.makeText(NoMediateGoingActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoMediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Prefills the form from the stored party record. corporation "1" selects the first radio and
     * hides the wtdls section; any other value, including empty, selects type "2".
     */
    private void showInfo(CasePerson casePerson) {
        if (casePerson.getCorporation().equals("1")) {
            typeId = "1";
            frImg.setImageResource(R.mipmap.icon_common_radio_select);
            otherImg.setImageResource(R.mipmap.icon_common_radio);
            loadDownLayout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        } else {
            typeId = "2";
            frImg.setImageResource(R.mipmap.icon_common_radio);
            otherImg.setImageResource(R.mipmap.icon_common_radio_select);
            loadDownLayout.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
        }

        String legalPerson = casePerson.getLegal_person();
        if (!TextUtils.isEmpty(legalPerson)) {
            personNameEditText.setText(legalPerson);
        }

        String company = casePerson.getCompany();
        if (!TextUtils.isEmpty(company)) {
            companyNameEditText.setText(company);
        }

        String address = casePerson.getAddress();
        if (!TextUtils.isEmpty(address)) {
            addressEditText.setText(address);
        }

        // A stored image id is adopted only when its url is non-empty, so an id without an image
        // to show still counts as missing in initInfo.
        String pictureUrl = casePerson.getPicture_url();
        String pictureId = casePerson.getPicture_id();
        if (!TextUtils.isEmpty(pictureUrl)) {
            wtdls = pictureId;
            Glide.with(this).load(pictureUrl).into(wtdlsImageView);
        }

        String licenseUrl = casePerson.getLicense_url();
        String licenseId = casePerson.getLicense_id();
        if (!TextUtils.isEmpty(licenseUrl)) {
            yyzz = licenseId;
            Glide.with(this).load(licenseUrl).into(yyzzImageView);
        }
    }

    /**
     * Form dialog. Its constructor inflates the layout and assigns the activity's form view
     * fields, which showInfo, initInfo and the upload code then use.
     */
    public class InfoDialog extends Dialog {

        public InfoDialog(Context context) {
            super(context, R.style.mydialog);
            View myview = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_info_case, null);
            acceptButton = (Button) myview.findViewById(R.id.acceptbtn);
            wtdlsImageView = (ImageView) myview.findViewById(R.id.wtdlsImageView);
            wtdlsImageView.setOnClickListener(wtdlsImageViewClick);
            yyzzImageView = (ImageView) myview.findViewById(R.id.yyzzImageView);
            yyzzImageView.setOnClickListener(yyzzImageViewClick);

            frImg = (ImageView) myview.findViewById(R.id.frImg);
            frImg.setOnClickListener(frImgClick);
            otherImg = (ImageView) myview.findViewById(R.id.otherImg);
            otherImg.setOnClickListener(otherImgClick);

            loadDownLayout = (LinearLayout) myview.findViewById(R.id.loadDownLayout);
            line5 = (RelativeLayout) myview.findViewById(R.id.line5);
            personNameEditText = (EditText) myview.findViewById(R.id.personNameEditText);
            companyNameEditText = (EditText) myview.findViewById(R.id.companyNameEditText);
            addressEditText = (EditText) myview.findViewById(R.id.addressEditText);

            // The template link opens a new EmailDialog each time, and that dialog's accept button
            // calls sendEmail.
            View downTextView = myview.findViewById(R.id.downLoadTemplateTextView);
            downTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emailDialog = new EmailDialog(NoMediateGoingActivity.this);
                    emailDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendEmail();
                        }
                    });

                    emailDialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            emailDialog.dismiss();
                        }
                    });
                    emailDialog.setCanceledOnTouchOutside(false);
                    emailDialog.show();
                }
            });

            setContentView(myview);
        }

        /**
         * Sets the listener on the activity's acceptButton field, which this constructor has just
         * assigned.
         */
        public void setOnPositiveListener(View.OnClickListener listener) {
            acceptButton.setOnClickListener(listener);
        }

        View.OnClickListener yyzzImageViewClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set before the sheet opens so that the later camera, gallery and
                // upload results land in the yyzz slot.
                tag = "yyzz";
                PictureDialog pictureDialog = new PictureDialog(NoMediateGoingActivity.this, R.style.transparentFrameWindowStyle);
                // The picture sheet is shown only while the activity is not finishing.
                if (!NoMediateGoingActivity.this.isFinishing()) {
                    pictureDialog.show();
                }
            }
        };

        View.OnClickListener wtdlsImageViewClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tag = "wtdls";
                PictureDialog pictureDialog = new PictureDialog(NoMediateGoingActivity.this, R.style.transparentFrameWindowStyle);
                if (!NoMediateGoingActivity.this.isFinishing()) {
                    pictureDialog.show();
                }
            }
        };

        /**
         * Switching to type "1" clears the wtdls id and resets its image. A file uploaded earlier
         * is therefore dropped and must be uploaded again if type "2" is chosen later.
         */
        View.OnClickListener frImgClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeId = "1";
                wtdls = "";
                wtdlsImageView.setImageResource(R.mipmap.image_add_sel);
                loadDownLayout.setVisibility(View.GONE);
                line5.setVisibility(View.GONE);
                frImg.setImageResource(R.mipmap.icon_common_radio_select);
                otherImg.setImageResource(R.mipmap.icon_common_radio);
            }
        };

        /**
         * Switching to type "2" keeps any existing wtdls id and only reveals its section.
         */
        View.OnClickListener otherImgClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeId = "2";
                loadDownLayout.setVisibility(View.VISIBLE);
                line5.setVisibility(View.VISIBLE);
                frImg.setImageResource(R.mipmap.icon_common_radio);
                otherImg.setImageResource(R.mipmap.icon_common_radio_select);
            }
        };
    }

    /**
     * Sends the entered address to the template endpoint. It reads emailEditText, which the latest
     * EmailDialog constructor assigned; an empty address only shows a toast and sends nothing.
     */
    private void sendEmail() {
        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "请您填写邮箱", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpTask task = new HttpTask(this);
        task.addParam("email", email);
        task.execute(ResourceConstants.API_DOWNLOAD_AUTH_TEMPLATE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    //根据code判断返回数据是否成功
                    BaseResult<String> baseResult = JSON.parseObject(result.result,
                            new TypeReference<BaseResult<String>>() {
                            });
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(NoMediateGoingActivity.this, "邮件发送成功", Toast.LENGTH_SHORT).show();
                        // Only a 200 response closes the email dialog. On other codes it stays
                        // open so the user can try again.
                        emailDialog.dismiss();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(NoMediateGoingActivity.this);
                    } else {
                        Toast.makeText(NoMediateGoingActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoMediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Email prompt. Like InfoDialog, its constructor assigns activity fields (the email input and
     * both buttons) instead of keeping its own.
     */
    public class EmailDialog extends Dialog {

        public EmailDialog(Context context) {
            super(context, R.style.mydialog);
            View myview = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_send_email, null);
            emailEditText = (EditText) myview.findViewById(R.id.emailEditText);
            positiveButton = (Button) myview.findViewById(R.id.acceptbtn);
            negativeImageView = (ImageView) myview.findViewById(R.id.refusebtn);
            setContentView(myview);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        public void setOnNegativeListener(View.OnClickListener listener) {
            negativeImageView.setOnClickListener(listener);
        }
    }

    /**
     * Bottom sheet offering camera, gallery and cancel. It starts the capture or pick through
     * PhotoUtils with this class's request codes, and onActivityResult continues from there.
     */
    public class PictureDialog extends Dialog implements View.OnClickListener {

        private Activity mActivity;
        private SelectDialogListener mListener;
        private SelectDialogCancelListener mCancelListener;

        /**
         * The image clicks use this constructor, which lets a touch outside cancel the sheet. The
         * four-argument listener constructor is the only one that turns that off.
         */
        public PictureDialog(Activity activity, int theme) {
            super(activity, theme);
            mActivity = activity;
            this.setCanceledOnTouchOutside(true);
        }

        public PictureDialog(Activity activity, int theme, SelectDialogListener listener, List<String> list, String cancel) {
            super(activity, theme);
            mActivity = activity;
            mListener = listener;
            this.setCanceledOnTouchOutside(true);
        }

        public PictureDialog(Activity activity, int theme, SelectDialogListener listener, SelectDialogCancelListener cancelListener, List<String> list, String cancel) {
            super(activity, theme);
            mActivity = activity;
            mListener = listener;
            mCancelListener = cancelListener;
            this.setCanceledOnTouchOutside(true);
        }

        public PictureDialog(Activity activity, int theme, SelectDialogListener listener, SelectDialogCancelListener cancelListener) {
            super(activity, theme);
            mActivity = activity;
            mListener = listener;
            mCancelListener = cancelListener;
            this.setCanceledOnTouchOutside(false);
        }

        /**
         * The layout is built in onCreate, which runs on the first show, so constructing the
         * dialog alone inflates nothing.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View contentLayout = getLayoutInflater().inflate(R.layout.picture_popup, null);
            TextView pzTextView = (TextView) contentLayout.findViewById(R.id.dialog_item_pz);
            pzTextView.setOnClickListener(this);
            pzTextView.setBackgroundResource(R.drawable.select_dialog_item_bg_top);

            TextView xcTextView = (TextView) contentLayout.findViewById(R.id.dialog_item_xc);
            xcTextView.setOnClickListener(this);
            xcTextView.setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);

            Button cancelButton = (Button) contentLayout.findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(this);
            cancelButton.setBackgroundResource(R.drawable.dialog_item_bg_only);

            // The content fills the width and wraps its height. The window attributes then set
            // full width, a horizontal offset of 0 and a vertical offset equal to the display
            // height in pixels, and onWindowAttributesChanged applies them.
            setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
            layoutParams.x = 0;
            layoutParams.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.onWindowAttributesChanged(layoutParams);
        }

        /**
         * Each choice dismisses the sheet after starting its action. When external storage is not
         * mounted, the camera path only shows a toast.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_item_pz:
                    if (hasSdcard()) {
                        // imageUri is kept in a field because the CODE_CAMERA_REQUEST branch crops
                        // from it after the camera returns.
                        imageUri = Uri.fromFile(cameraFile);
                        if (Build.VERSION.SDK_INT >= 24)
                            imageUri = FileProvider.getUriForFile(NoMediateGoingActivity.this, "com.MainActivity.provider", cameraFile);
                        PhotoUtils.takePicture(NoMediateGoingActivity.this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        Toast.makeText(NoMediateGoingActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT)
                                .show();
                        Log.e("asd", "设备没有SD卡");
                    }
                    dismiss();
                    break;
                case R.id.dialog_item_xc:
                    PhotoUtils.openPic(NoMediateGoingActivity.this, CODE_GALLERY_REQUEST);
                    dismiss();
                    break;
                case R.id.cancelBtn:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * imageUri points at cameraFile for the camera. cropImageUri points at cropFile, where the
     * crop output is read back.
     */
    private Uri imageUri;
    private Uri cropImageUri;

    /**
     * Request codes that onActivityResult switches on: gallery pick, camera capture and crop
     * result. Both pick paths end with a crop that uses CODE_RESULT_REQUEST.
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_RESULT_REQUEST = 162;

    /**
     * Both paths are fixed once, when the activity object is created. They sit in the external
     * storage root and are named by the current time in milliseconds, and every capture and crop
     * in this instance reuses them.
     */
    private File cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");

    /**
     * Continues the picture flow: a gallery or camera result starts a 1:1 crop, and the crop
     * result is shown and uploaded. All three steps run only with RESULT_OK, so a cancelled
     * camera, gallery or crop ends the flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(cropFile);
                        // PhotoUtils turns the gallery result into a file path, which is parsed
                        // back into a Uri so that on API 24+ the FileProvider can wrap it like the
                        // camera file.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= 24) {
                            newUri = FileProvider.getUriForFile(this, "com.MainActivity.provider", new File(newUri.getPath()));
                        }
                        // Crop is fixed to a 1:1 aspect at 480x480, and the result is written to
                        // cropFile, which the CODE_RESULT_REQUEST branch reads back.
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    } else
                        Toast.makeText(NoMediateGoingActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    break;
                // The camera wrote to imageUri, which was set when the sheet's camera item was
                // chosen.
                case CODE_CAMERA_REQUEST:
                    cropImageUri = Uri.fromFile(cropFile);
                    PhotoUtils.cropImageUri(NoMediateGoingActivity.this, imageUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    // The bitmap is read through cropImageUri, while the upload uses cropFile's
                    // path; both point at the same file. Nothing is shown or uploaded if the
                    // bitmap cannot be decoded.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    final String path = cropFile.getPath();
                    if (bitmap != null) {
                        showImages(bitmap);
                        uploadFiles(path);
                    }
                    break;
                default:
                    break;
            }
        }
        // This check is separate from RESULT_OK: a child screen that returns resultCode 1100, for
        // any request code, reloads the case detail.
        if (resultCode == 1100) {
            initData();
        }
    }

    /**
     * Shows the cropped bitmap right away in the slot named by tag; any other tag value shows
     * nothing. After a successful upload, the callback replaces it with a thumbnail.
     */
    private void showImages(Bitmap bitmap) {
        if (tag.equals("yyzz")) {
            yyzzImageView.setImageBitmap(bitmap);
        } else if (tag.equals("wtdls")) {
            wtdlsImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * True only when the state is MEDIA_MOUNTED. A read-only mount or missing storage returns
     * false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Uploads the cropped file at path, sending it under the key "file" with HttpTask's POST_IMAGE
     * method, while a progress dialog covers the screen.
     */
    public void uploadFiles(final String path) {
        progressDialog = CustomProgressDialog.show(this, "上传文件中", true, null);
        HttpTask task = new HttpTask(this);
        task.addParam("file", path);
        task.execute(ResourceConstants.API_UP_IMAGEVIEW_URL, "POST_IMAGE", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<FileInfo> baseResult = JSON.parseObject(result.result,
                            new TypeReference<BaseResult<FileInfo>>() {
                            });
                    // On a 200 response the returned file id goes into wtdls or yyzz by tag, and
                    // initInfo later checks and sends that id. Any other code leaves the ids
                    // unchanged and shows no message.
                    if (baseResult != null) {
                        if (baseResult.getCode().equals("200")) {
                            FileInfo info = baseResult.getData();
                            if (tag.equals("wtdls")) {
                                wtdls = info.getId();
                                // The slot image is replaced by a downscaled, rotated thumbnail
                                // decoded from the same file.
                                Bitmap bitmap = getThumb(path);
                                wtdlsImageView.setImageBitmap(bitmap);
                            } else if (tag.equals("yyzz")) {
                                yyzz = info.getId();
                                Bitmap bitmap = getThumb(path);
                                yyzzImageView.setImageBitmap(bitmap);
                            }
                            Toast.makeText(NoMediateGoingActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The progress dialog is dismissed on every callback, including network failures
                // and non-200 codes.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Decodes path into a thumbnail that fits a 198x198 box, keeping the aspect ratio, and applies
     * the EXIF rotation. It returns null if the EXIF data cannot be read, and the upload callback
     * passes that straight to setImageBitmap.
     */
    private Bitmap getThumb(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds only the width and height are read, without allocating pixels,
        // so the sample size can be chosen first.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;

        int maxWidthLimit = 99 * 2;
        int maxHeightLimit = 99 * 2;
        int maxWidth = maxWidthLimit;
        int maxHeight = maxHeightLimit;
        // The longer side gets the 198 limit, and the other side scales with integer division. For
        // a 480x480 crop, width is not greater than height, so maxHeight is 198 and maxWidth is
        // 198*480/480 = 198.
        if (width > height) {
            maxWidth = maxWidthLimit;
            maxHeight = maxWidth * height / width;
        } else {
            maxHeight = maxHeightLimit;
            maxWidth = maxHeight * width / height;
        }
        int sampleSize;
        // An image that already fits inside the box is decoded at full size (sampleSize = 1).
        if (height <= maxHeight && width <= maxWidth) {
            sampleSize = 1;
        } else {
            // For a 480x480 crop both halves are 240. Since 240 exceeds 198, sampleSize becomes 2;
            // 120 does not exceed 198, so the loop stops and the decode comes out at 240x240.
            int heightRatio = height / 2;
            int widthRatio = width / 2;
            sampleSize = 1;
            // The sample size doubles while both halved dimensions still exceed the box, so it
            // stays a power of two as inSampleSize expects. For 4000x3000 the halves are
            // 2000/1500, and sampleSize goes 1, 2, 4, 8, 16. It stops because 1500/16 = 93 is not above
            // 148, so the decode comes out at 250x187.
            while (heightRatio / sampleSize > maxHeight && widthRatio / sampleSize > maxWidth) {
                sampleSize *= 2;
            }
        }
        try {
            // The second decode reuses the same options with bounds-only mode turned off, so it
            // returns a real bitmap at the chosen sample size.
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            Bitmap bm = BitmapFactory.decodeFile(path, opts);

            ExifInterface exif = new ExifInterface(path);// 读取图片中相机方向信息
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the 90 and 180 degree orientations rotate. Every other EXIF value, including
            // 270 and the flips, leaves the matrix as identity.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
            }
            // createBitmap applies the matrix to the whole decoded bitmap with filtering. With an
            // identity matrix the result keeps the decoded size.
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (IOException e) {
            return null;
        }
    }

}
