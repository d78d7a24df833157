/*
 * Shows one case's details, fetched by the id passed in the intent, and links from them to its
 * record, agreement, close, judicial confirmation and chat screens. initComponent binds the views
 * and listeners, and onResume calls initData each time the activity resumes, so the detail is
 * fetched again after any screen opened from here closes. initData's callback stores the CaseList
 * and copies the room id, agreement status and agreement URLs into fields that the click handlers
 * read later. Until the first successful reply those fields are still null.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.IMHistoryActivity;
import com.pelritor.pluralisticmediation.activity.JudicialDetailActivity;
import com.pelritor.pluralisticmediation.activity.JudicialNotesActivity;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.im.SessionHelper;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

import org.json.JSONException;
import org.json.JSONObject;

public class MediateCompleteActivity extends BaseActivity {

    /**
     * Each label is bound once in initComponent and written only from initData's callback.
     */
    private TextView tiaojieyuan, tiaojiejindu, jiufenType, shensuTime, shensushixiang, des, tiaojietype;
    private String id;
    /**
     * Passed in by the caller, false when absent, and forwarded unchanged to the record screen.
     */
    private boolean isManger;
    /**
     * Chat room id from the last detail reply, used both for the history screen and as the
     * parameter of getRoom's request.
     */
    private String room_id;
    private CaseList caseList;
    /**
     * Agreement status from the detail reply, which mediateAgreementLayoutClick compares against
     * "6".
     */
    private String case_agreement_status;
    /**
     * view_url and sign_url are forwarded to the agreement screen together with the status.
     */
    private String view_url;
    private String sign_url;
    private String video_room_id;
    private String is_forbid;

    @Override
    protected void initComponent() {
        // The case id keys the detail request and is forwarded to each child screen.
        id = getIntent().getStringExtra("id");
        isManger =  getIntent().getBooleanExtra("isManger",false);

        Log.e("initComponent:id......",id);

        ImageView backBtn = (ImageView) findViewById(R.id.activity_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tiaojieyuan = (TextView) findViewById(R.id.tiaojieyuan);
        tiaojiejindu = (TextView) findViewById(R.id.tiaojiejindu);
        jiufenType = (TextView) findViewById(R.id.jiufenType);
        shensuTime = (TextView) findViewById(R.id.shensuTime);
        shensushixiang = (TextView) findViewById(R.id.shensushixiang);
        des = (TextView) findViewById(R.id.des);
        tiaojietype = (TextView) findViewById(R.id.tiaojietype);

        RelativeLayout mediateRecordLayout = (RelativeLayout) findViewById(R.id.mediateRecordLayout);
        mediateRecordLayout.setOnClickListener(mediateRecordLayoutClick);

        RelativeLayout closeMediateLayout = (RelativeLayout) findViewById(R.id.closeMediateLayout);
        closeMediateLayout.setOnClickListener(closeMediateLayoutClick);

        RelativeLayout mediatorDialogLayout = (RelativeLayout) findViewById(R.id.mediatorDialogLayout);
        mediatorDialogLayout.setOnClickListener(mediatorDialogLayoutClick);

        View confirmLayout = findViewById(R.id.confirmLayout);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // caseList is only set after the detail request succeeds; a click before then
                // does nothing.
                if (caseList == null) return;
                String tag_id = caseList.getTag_id();
                // Mediators and cases with an empty or missing tag open the detail screen, "trior"
                // opens the notes screen; any other tag does nothing.
                if ("mediator".equals(tag_id) || TextUtils.isEmpty(tag_id)) {
                    // Both target screens get the same extras: the case's judicial-confirmation
                    // value as "state" and the case id.
                    startActivity(new Intent(MediateCompleteActivity.this, JudicialDetailActivity.class).putExtra("state", caseList.getJudicial_confirmation()).putExtra("id", id));
                } else if (tag_id.equals("trior")) {
                    startActivity(new Intent(MediateCompleteActivity.this, JudicialNotesActivity.class).putExtra("state", caseList.getJudicial_confirmation()).putExtra("id", id));
                }
            }
        });

        RelativeLayout groupLayout = (RelativeLayout) findViewById(R.id.groupLayout);
        groupLayout.setOnClickListener(groupLayoutClick);

        RelativeLayout mediateAgreementLayout = (RelativeLayout) findViewById(R.id.mediateAgreementLayout);
        mediateAgreementLayout.setOnClickListener(mediateAgreementLayoutClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    View.OnClickListener mediateRecordLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the record screen for this case, passing its id as "caseId" along with the
            // manager flag.
            Intent intent = new Intent(MediateCompleteActivity.this,MediateRecordActivity.class);
            intent.putExtra("caseId",id);
            intent.putExtra("isManger",isManger);
            startActivity(intent);
        }
    };
    View.OnClickListener groupLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the chat history with the room id cached from the detail, which is null before
            // the detail has loaded.
            startActivity(new Intent(MediateCompleteActivity.this,IMHistoryActivity.class).putExtra("roomId",room_id));
        }
    };
    View.OnClickListener mediateAgreementLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only status "6" lets the user open the agreement screen; any other value, or none
            // before the detail has loaded, shows a "not yet signed" toast instead.
            if ("6".equals(case_agreement_status)) {
                // Besides the status, the agreement screen gets both URLs and isShenpan set to
                // true.
                Intent intent = new Intent(MediateCompleteActivity.this, NoMediateProtocolActivity.class);
                intent.putExtra("caseId", id);
                intent.putExtra("case_agreement_status", case_agreement_status);
                intent.putExtra("view_url", view_url);
                intent.putExtra("sign_url", sign_url);
                intent.putExtra("isShenpan",true);
                // No result is read back here; the fetch in onResume is what refreshes the detail
                // after the agreement screen closes.
                startActivityForResult(intent, 0);
            } else {
                toast("调解协议还未签署");
            }
        }
    };
    View.OnClickListener mediatorDialogLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the server for the private-chat room before opening a session, rather than
            // opening room_id directly.
            getRoom();
        }
    };
    View.OnClickListener closeMediateLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediateCompleteActivity.this, CloseMediateActivity.class);
            intent.putExtra("id", id);
            // The close screen gets only the case id; as with the agreement screen, the fetch in
            // onResume picks up any change it makes.
            startActivityForResult(intent, 0);
        }
    };

    private void getRoom() {
        HttpTask task = new HttpTask(this);
        // Sends the room id cached from the detail reply.
        task.addParam("room_id", room_id);

        task.execute(ResourceConstants.API_IM_PRIVATE_CHAT_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult r) {
                if (r.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(r.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                        // Unlike initData, the code check sits inside the try, so a 200 reply
                        // lacking data or room_id ends in the catch with neither a session nor a
                        // toast.
                        if (code.equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // This local room_id, read from the reply's data object, shadows the
                            // field; it and the case id are what open the team session.
                            String room_id = data.getString("room_id");
                            SessionHelper.startTeamSession(MediateCompleteActivity.this, room_id, id, true, false);
                        } else if(code.equals("401")){
                            LoginFailure.loginFailure(MediateCompleteActivity.this);
                        }else{
                            Toast.makeText(MediateCompleteActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MediateCompleteActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mediate_complete;
    }

    private void initData() {
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);

        task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult r) {
                if (r.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        // A body that is not JSON with both code and message leaves code empty, so
                        // it reaches the last else branch and toasts an empty message.
                        JSONObject jsonObject = new JSONObject(r.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<CaseList> baseResult = JSON.parseObject(r.result, new TypeReference<BaseResult<CaseList>>() {
                        });
                        // Stored for the confirm button, which reads its tag and
                        // judicial-confirmation value from it.
                        caseList = baseResult.getData();

                        //赋值
                        String content = caseList.getContent();
                        String summary = caseList.getSummary();
                        String category_name = caseList.getCategory_name();
                        String dispute_name = caseList.getDispute_name();
                        String created_at = caseList.getCreated_at();
                        String status_name = caseList.getStatus_name();
                        String mediator_name = caseList.getMediator_name();
                        // An empty or missing value keeps the label's current text, the layout's
                        // default or a previous reply's value, while any non-empty value replaces
                        // it.
                        if (!TextUtils.isEmpty(mediator_name)) {
                            tiaojieyuan.setText(mediator_name);
                        }
                        if (!TextUtils.isEmpty(status_name)) {
                            tiaojiejindu.setText(status_name);
                        }
                        if (!TextUtils.isEmpty(created_at)) {
                            shensuTime.setText(created_at);
                        }
                        if (!TextUtils.isEmpty(dispute_name)) {
                            jiufenType.setText(dispute_name);
                        }
                        if (!TextUtils.isEmpty(category_name)) {
                            tiaojietype.setText(category_name);
                        }
                        if (!TextUtils.isEmpty(summary)) {
                            des.setText(summary);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            shensushixiang.setText(content);
                        }
                        // These fields are overwritten on every successful reload, so the click
                        // handlers use the latest successful reply.
                        room_id = caseList.getRoom_id();
                        case_agreement_status = caseList.getCase_agreement_status();
                        view_url = caseList.getView_url();
                        sign_url = caseList.getSign_url();
                        video_room_id = caseList.getVideo_room_id();
                        is_forbid = caseList.getIs_forbid();
                    } else if(code.equals("401")){
                        LoginFailure.loginFailure(MediateCompleteActivity.this);
                    }else {
                        Toast.makeText(MediateCompleteActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediateCompleteActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
