/*
 * Shows the detail of one case, whose id comes from the "id" intent extra, and routes taps to the
 * record, close-case, agreement, judicial-confirmation and chat screens. initData runs on every
 * onResume. It GETs the case-detail endpoint, fills the text views, and stores the room,
 * agreement, URL and forbid values that the click listeners later read. The group click opens the
 * stored room_id directly. The mediator-dialog click instead asks the private-chat endpoint for a
 * room id and opens that. Both network callbacks treat code -1 as a network error, "401" as a
 * login failure, and any other non-"200" code as a toast of the server message.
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

public class ShenpanCompleteActivity extends BaseActivity{

    /**
     * Case id from the intent; it is the query parameter of the detail request and is passed to
     * every screen and chat session started from here.
     */
    private String id;
    /**
     * Last parsed detail. Its null check is the "loaded" test for the group and agreement clicks,
     * and the confirm click reads the judicial-confirmation state from it.
     */
    private CaseList caseList;
    /**
     * These fields stay null until the first successful detail response arrives. The group,
     * agreement and confirm clicks check for that before using them.
     */
    private String video_room_id,room_id,case_agreement_status,view_url,is_forbid,sign_url;
    /**
     * Filled by initData. A view keeps its previous text when the matching field comes back empty.
     */
    private TextView tiaojieyuan,tiaojiejindu,jiufenType,shensuTime,shensushixiang,des,tiaojietype;
    /**
     * Read from the "isManger" extra with default false, and only forwarded to
     * MediateRecordActivity.
     */
    private boolean isManger;

    /**
     * Needs only the case id, so it works even before the detail has loaded.
     */
    View.OnClickListener mediateRecordLayoutClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ShenpanCompleteActivity.this, MediateRecordActivity.class);
            intent.putExtra("caseId", id);
            intent.putExtra("isManger", isManger);
            startActivity(intent);
        }
    };
    View.OnClickListener groupLayoutClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Before the detail has loaded there is no room to open.
            if (caseList == null) return;
            // Any is_forbid other than "0" mutes the session, so "1" gives mute = true and "0"
            // gives mute = false.
            boolean mute;
            if(!is_forbid.equals("0")){
                mute = true;
            }else{
                mute = false;
            }
            // Opens the stored room_id with false as the fourth argument, where getRoom passes
            // true.
            SessionHelper.startTeamSession(ShenpanCompleteActivity.this, room_id,id,false,mute);

        }
    };

    View.OnClickListener mediateAgreementLayoutClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The agreement screen needs the status from the detail.
            if (caseList == null) return;
            // Started for result; the changed agreement state shows up because onResume reloads
            // the detail when this screen returns.
            Intent intent = new Intent(ShenpanCompleteActivity.this, NoMediateProtocolActivity.class);
            intent.putExtra("caseId", id);
            intent.putExtra("case_agreement_status", case_agreement_status);
            intent.putExtra("view_url", view_url);
            intent.putExtra("sign_url", sign_url);
            intent.putExtra("isShenpan", true);
            startActivityForResult(intent,0);
        }
    };

    View.OnClickListener mediatorDialogLayoutClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // No loaded-detail check here, so the request carries whatever room_id holds at tap
            // time.
            getRoom();
        }
    };

    /**
     * 结案按钮
     */
    View.OnClickListener closeMediateLayoutClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The case id goes under the key "id" here, not the "caseId" used by the record and
            // agreement screens.
            Intent intent = new Intent(ShenpanCompleteActivity.this, CloseMediateActivity.class);
            intent.putExtra("id", id);
            startActivityForResult(intent,0);
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_shenpan_complete;
    }

    @Override
    protected void initComponent() {
        // initData sends this id. The Log.e call also prints it on every launch.
        id = getIntent().getStringExtra("id");
        isManger=getIntent().getBooleanExtra("isManger", false);
        Log.e("initComponent:id......",id);
        ImageView backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tiaojieyuan = (TextView)findViewById(R.id.tiaojieyuan);
        tiaojiejindu = (TextView)findViewById(R.id.tiaojiejindu);
        jiufenType = (TextView)findViewById(R.id.jiufenType);
        shensuTime = (TextView)findViewById(R.id.shensuTime);
        shensushixiang = (TextView)findViewById(R.id.shensushixiang);
        des = (TextView)findViewById(R.id.des);
        tiaojietype = (TextView)findViewById(R.id.tiaojietype);

        RelativeLayout mediateRecordLayout = (RelativeLayout)findViewById(R.id.mediateRecordLayout);
        mediateRecordLayout.setOnClickListener(mediateRecordLayoutClick);
        RelativeLayout closeMediateLayout = (RelativeLayout)findViewById(R.id.closeMediateLayout);
        closeMediateLayout.setOnClickListener(closeMediateLayoutClick);
        RelativeLayout mediatorDialogLayout = (RelativeLayout)findViewById(R.id.mediatorDialogLayout);
        mediatorDialogLayout.setOnClickListener(mediatorDialogLayoutClick);
        View confirmLayout=findViewById(R.id.confirmLayout);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Judicial confirmation is only offered once the agreement status is "6". Any
                // other status, or none before the detail has loaded, shows a toast instead.
                if ("6".equals(case_agreement_status)) {
                    Intent intent = new Intent(ShenpanCompleteActivity.this, JudicialNotesActivity.class);
                    // caseList is non-null here, because case_agreement_status can only be "6"
                    // after initData has assigned caseList from a successful response.
                    intent.putExtra("state", caseList.getJudicial_confirmation());
                    intent.putExtra("id",id);
                    startActivity(intent);
                }else{
                    toast("案件完结才能进行此操作");
                }
            }
        });

        RelativeLayout groupLayout = (RelativeLayout)findViewById(R.id.groupLayout);
        groupLayout.setOnClickListener(groupLayoutClick);
        RelativeLayout mediateAgreementLayout = (RelativeLayout)findViewById(R.id.mediateAgreementLayout);
        mediateAgreementLayout.setOnClickListener(mediateAgreementLayoutClick);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes fields and views after the close or agreement
        // screens return; each resume issues a new request.
        initData();
    }
    /**获取房间号id并进入会话
     *
     */
    private void getRoom(){
        // Sends the stored room_id and, on success, opens the room id returned by the server
        // rather than the stored one.
        HttpTask task = new HttpTask(ShenpanCompleteActivity.this);
        task.addParam("room_id", room_id);
        task.execute(ResourceConstants.API_IM_PRIVATE_CHAT_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                // Code -1 is treated as a network failure and only shows a toast.
                if(httpResult.code != -1){
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        // getString throws if "code" or "message" is missing, and the catch below
                        // only prints the trace, so the user sees nothing.
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if (code.equals("200")) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            // This local shadows the room_id field, which stays unchanged.
                            String room_id = obj.getString("room_id");
                            SessionHelper.startTeamSession(ShenpanCompleteActivity.this, room_id, id,true,false);
                        }else if (code.equals("401")) {
                            LoginFailure.loginFailure(ShenpanCompleteActivity.this);
                        } else {
                            Toast.makeText(ShenpanCompleteActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    Toast.makeText(ShenpanCompleteActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {

        HttpTask task = new HttpTask(ShenpanCompleteActivity.this);
        task.addParam("id", id);
        task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if (httpResult.code != -1) {
                    // Both default to "", so an unparsable envelope matches neither "200" nor
                    // "401" and ends in a toast with an empty message.
                    String code = "";
                    String message = "";
                    try {
                        //判断错误业务
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        // The body is parsed a second time with fastjson into a typed result;
                        // org.json was used only to read the envelope.
                        BaseResult<CaseList> caseListResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<CaseList>>() {
                        });
                        caseList = caseListResult.getData();
                        String content = caseList.getContent();
                        String summary = caseList.getSummary();
                        String category_name = caseList.getCategory_name();
                        String dispute_name = caseList.getDispute_name();
                        String created_at = caseList.getCreated_at();
                        String status_name = caseList.getStatus_name();
                        String mediator_name = caseList.getMediator_name();
                        // Null or empty values are skipped, so a field missing on reload leaves
                        // the text from the layout or an earlier load.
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
                        // Unlike the text views, these are overwritten even when null, so a later
                        // response without a room id clears the stored one.
                        room_id = caseList.getRoom_id();
                        case_agreement_status = caseList.getCase_agreement_status();
                        view_url = caseList.getView_url();
                        sign_url = caseList.getSign_url();
                        video_room_id = caseList.getVideo_room_id();
                        // Read later by the group click to decide whether the session is muted.
                        is_forbid = caseList.getIs_forbid();
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(ShenpanCompleteActivity.this);
                    }else {
                        Toast.makeText(ShenpanCompleteActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ShenpanCompleteActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
