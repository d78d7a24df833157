package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.CasePersonAdapter;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.model.CasePerson;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The organisation leader's view of a case to distribute (tag "distributeApply"): assign it to a
 * mediator of the organisation (MediateListActivity, which answers 1003) or return it with a
 * reason. Both end with result 1001, on which MineApplyFragment reloads.
 */
public class ApplyCaseDetailActivity extends BaseActivity {

    private String id;
    private String organId;
    private TextView mediateTypeTextView;
    private TextView jiuFengTypeTextView;
    private TextView shenSuDianTextView;
    private TextView timeTextView;
    private TextView orgAndMediatorTextView;
    private TextView mediateProgressTextView;
    private ArrayList<CasePerson> casePersons = new ArrayList<>();
    private CasePersonAdapter casePersonAdapter;
    private CustomProgressDialog progressDialog;
    private MyDialog myDialog;
    private EditText backReasonEditText;
    private Button positiveButton;

    @Override
    protected void initComponent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        String tag = intent.getStringExtra("tag");
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        mediateTypeTextView = (TextView) findViewById(R.id.mediateTypeTextView);
        jiuFengTypeTextView = (TextView) findViewById(R.id.jiuFengTypeTextView);
        shenSuDianTextView = (TextView) findViewById(R.id.shenSuDianTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        orgAndMediatorTextView = (TextView) findViewById(R.id.orgAndMediatorTextView);
        mediateProgressTextView = (TextView) findViewById(R.id.mediateProgressTextView);
        ListView caseLv = (ListView) findViewById(R.id.caseLv);
        casePersonAdapter = new CasePersonAdapter(this, casePersons);
        caseLv.setAdapter(casePersonAdapter);

        LinearLayout dealLayout = (LinearLayout) findViewById(R.id.dealLayout);
        dealLayout.setVisibility("distributeApply".equals(tag) ? View.VISIBLE : View.GONE);
        Button backUpBtn = (Button) findViewById(R.id.backUpBtn);
        backUpBtn.setOnClickListener(backUpBtnClick);
        Button nextToBtn = (Button) findViewById(R.id.nextToBtn);
        nextToBtn.setOnClickListener(nextToBtnClick);
        initData();
        initCase();
    }

    View.OnClickListener nextToBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // organId comes from the case detail; until it has arrived there is no list to open.
            if (TextUtils.isEmpty(organId)) {
                return;
            }
            Intent intent = new Intent(ApplyCaseDetailActivity.this, MediateListActivity.class);
            intent.putExtra("organId", organId);
            intent.putExtra("case_id", id);
            startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener backUpBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myDialog = new MyDialog(ApplyCaseDetailActivity.this);
            myDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    caseBack();
                }
            });
            myDialog.show();
        }
    };

    public class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context, R.style.mydialog);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_detail_case, null);
            backReasonEditText = (EditText) contentView.findViewById(R.id.backReasonEditText);
            positiveButton = (Button) contentView.findViewById(R.id.acceptbtn);
            setContentView(contentView);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }
    }

    /**
     * 案件退回
     */
    private void caseBack() {
        String reason = backReasonEditText.getText().toString();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(this, "请输入退回原因", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", id);
        task.addParam("remark", reason);
        task.execute(ResourceConstants.API_CASE_DISTRIBUTE_BACK_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult info) {
                if (info.code != -1) {
                    BaseResult<String> result = JSON.parseObject(info.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (result.getCode().equals("200")) {
                        Toast.makeText(ApplyCaseDetailActivity.this, "已退回", Toast.LENGTH_SHORT).show();
                        myDialog.dismiss();
                        setResult(1001);
                        finish();
                    } else if (result.getCode().equals("401")) {
                        myDialog.dismiss();
                        LoginFailure.loginFailure(ApplyCaseDetailActivity.this);
                    } else {
                        Toast.makeText(ApplyCaseDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApplyCaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MediateListActivity answers 1003 once the mediator is assigned.
        if (resultCode == 1003) {
            setResult(1001);
            finish();
        }
    }

    /**
     * 获取当事人列表
     */
    private void initCase() {
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", id);
        task.execute(ResourceConstants.API_CASE_PERSON_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult info) {
                if (info.code != -1) {
                    String errorCode = "";
                    String errorMessage = "";
                    try {
                        JSONObject jsonObject = new JSONObject(info.result);
                        errorCode = jsonObject.getString("code");
                        errorMessage = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode.equals("200")) {
                        ArrayList<CasePerson> datas = JSON.parseObject(info.result, new TypeReference<BaseResult<ArrayList<CasePerson>>>() {
                        }).getData();
                        casePersons.clear();
                        casePersons.addAll(datas);
                        casePersonAdapter.notifyDataSetChanged();
                    } else if (errorCode.equals("401")) {
                        LoginFailure.loginFailure(ApplyCaseDetailActivity.this);
                    } else {
                        Toast.makeText(ApplyCaseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApplyCaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取案件的信息
     */
    private void initData() {
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);
        task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult info) {
                if (info.code != -1) {
                    String errorCode = "";
                    String errorMessage = "";
                    try {
                        JSONObject jsonObject = new JSONObject(info.result);
                        errorCode = jsonObject.getString("code");
                        errorMessage = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode.equals("200")) {
                        CaseList caseList = JSON.parseObject(info.result, new TypeReference<BaseResult<CaseList>>() {
                        }).getData();
                        // The organisation the case was assigned to; its mediators are offered.
                        organId = caseList.getOrgan_id();
                        mediateTypeTextView.setText(caseList.getCategory_name());
                        jiuFengTypeTextView.setText(caseList.getDispute_name());
                        shenSuDianTextView.setText(caseList.getContent());
                        timeTextView.setText(caseList.getCreated_at());
                        mediateProgressTextView.setText(caseList.getNode_name());
                        orgAndMediatorTextView.setText(caseList.getIntention_organ_name() + "  " + caseList.getIntention_mediator_name());
                    } else if (errorCode.equals("401")) {
                        LoginFailure.loginFailure(ApplyCaseDetailActivity.this);
                    } else {
                        Toast.makeText(ApplyCaseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApplyCaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_apply_case_detail;
    }
}
