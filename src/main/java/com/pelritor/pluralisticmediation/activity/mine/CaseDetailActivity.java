/*
 * Shows one mediation case for the id passed in the launching intent and lets the user act on it
 * according to the role given by the "tagId" extra. initComponent binds the views, then starts two
 * independent requests: initData fills the case fields and initCase loads the involved persons
 * into the list. The cancel, send-back and accept actions each POST the case id and, when the
 * server answers code "200", set result 1000 and close the screen. A "401" code hands off to
 * LoginFailure, and any other code shows the server message. The two dialog classes write their
 * buttons and input box into fields of this activity, which the handlers then read.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.CasePersonAdapter;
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

public class CaseDetailActivity extends BaseActivity {

    /**
     * Case id taken from the "id" intent extra; sent as "case_id" to the person-list and action
     * endpoints and as "id" to the detail endpoint.
     */
    private String id;
    private TextView mediateTypeTextView;
    private TextView jiuFengTypeTextView;
    private TextView shenSuDianTextView;
    private TextView timeTextView;
    private TextView mediateorTextView;
    private TextView orgAndMediatorTextView;
    private TextView mediateProgressTextView;
    private ListView caseLv;
    /**
     * The adapter is built over this same list instance, so initCase refills it in place rather
     * than replacing it.
     */
    private ArrayList<CasePerson> casePersons = new ArrayList<>();
    private CasePersonAdapter casePersonAdapter;

    @Override
    protected void initComponent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        String tagId = intent.getStringExtra("tagId");
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        mediateTypeTextView = (TextView) findViewById(R.id.mediateTypeTextView);
        jiuFengTypeTextView = (TextView) findViewById(R.id.jiuFengTypeTextView);
        shenSuDianTextView = (TextView) findViewById(R.id.shenSuDianTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        mediateorTextView = (TextView) findViewById(R.id.mediateorTextView);
        orgAndMediatorTextView = (TextView) findViewById(R.id.orgAndMediatorTextView);
        mediateProgressTextView = (TextView) findViewById(R.id.mediateProgressTextView);
        caseLv = (ListView) findViewById(R.id.caseLv);
        casePersonAdapter = new CasePersonAdapter(this, casePersons);
        caseLv.setAdapter(casePersonAdapter);
        LinearLayout dealLayout = (LinearLayout) findViewById(R.id.dealLayout);
        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
        Button cancelApply = (Button) findViewById(R.id.cancelApply);
        cancelApply.setOnClickListener(cancelApplyClick);
        // The role picks the action bar: "mediator" shows the deal buttons, "proposer" shows the
        // cancel button, and any other value hides the deal layout but leaves the cancel layout at
        // its layout-file visibility.
        if (tagId.equals("mediator")) {
            dealLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
        } else if (tagId.equals("proposer")) {
            dealLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            dealLayout.setVisibility(View.GONE);
        }
        Button backUpBtn = (Button) findViewById(R.id.backUpBtn);
        backUpBtn.setOnClickListener(backUpBtnClick);
        Button nextToBtn = (Button) findViewById(R.id.nextToBtn);
        nextToBtn.setOnClickListener(nextToBtnClick);
        // Both loads are asynchronous and fire back to back, so their callbacks may arrive in
        // either order; neither depends on the other's result.
        initData();
        initCase();
    }

    View.OnClickListener cancelApplyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is built per click; its constructor overwrites the activity's yesButton
            // and noButton fields, so the listeners below attach to this dialog's buttons.
            CancelDialog dialog = new CancelDialog(CaseDetailActivity.this);
            dialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes right after the request is started, not when the response
                    // arrives; the outcome is reported by toast or by finishing the screen.
                    cancelCaseApply();
                    dialog.dismiss();
                }
            });
            dialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    };

    /**
     * Unlike the other requests, this one parses the body straight into BaseResult with fastjson
     * instead of first reading code and message through JSONObject.
     */
    private void cancelCaseApply() {
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", id);
        task.execute(ResourceConstants.API_CASE_CANCEL_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult info) {
                // A code of -1 marks a failed request with no usable body, so only then is the
                // network-error toast shown.
                if (info.code != -1) {
                    BaseResult<String> result = JSON.parseObject(info.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (result.getCode().equals("200")) {
                        Toast.makeText(CaseDetailActivity.this, "取消申请", Toast.LENGTH_SHORT).show();
                        // Result 1000 tells the caller that the case changed, and finish() returns
                        // to it.
                        setResult(1000);
                        finish();
                    } else if (result.getCode().equals("401")) {
                        LoginFailure.loginFailure(CaseDetailActivity.this);
                    } else {
                        Toast.makeText(CaseDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds the send-back dialog so that caseBack's response callback can dismiss it after the
     * request completes.
     */
    private MyDialog myDialog;
    View.OnClickListener backUpBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            myDialog = new MyDialog(CaseDetailActivity.this);
            myDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The positive button does not close the dialog itself; caseBack keeps it open
                    // when the reason is empty and dismisses it only on a "200" or "401" reply.
                    caseBack();
                }
            });
            myDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is passed on but MyDialog.setOnNegativeListener discards it.
                    // With outside touches disabled, the dialog is closed by caseBack or by the
                    // standard Dialog back-key cancel.
                    myDialog.dismiss();
                }
            });
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
        }
    };
    /**
     * Set by each MyDialog constructor, so caseBack always reads the reason box of the most
     * recently created dialog.
     */
    private EditText backReasonEditText;
    private Button positiveButton;

    public class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context, R.style.mydialog);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_detail_case, null);
            // The views are looked up on the inflated layout before setContentView, and they are
            // stored in activity fields rather than dialog fields.
            backReasonEditText = (EditText) contentView.findViewById(R.id.backReasonEditText);
            positiveButton = (Button) contentView.findViewById(R.id.acceptbtn);
            setContentView(contentView);
        }

        /**
         * 是否确定按钮
         */
        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        /**
         * 取消（此对话框未绑定取消按钮）
         */
        public void setOnNegativeListener(View.OnClickListener listener) {
        }
    }

    /**
     * 案件返回
     */
    private void caseBack() {
        // Validation happens before any request. An empty reason shows a toast and returns,
        // leaving the dialog open for input.
        String reason = backReasonEditText.getText().toString();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(CaseDetailActivity.this, "请输入返回原原因", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask task = new HttpTask(CaseDetailActivity.this);
        task.addParam("case_id", id);
        task.addParam("remark", reason);
        task.execute(ResourceConstants.API_CASE_BACK_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult info) {
                if (info.code != -1) {
                    // Both values default to empty strings. If the body is not JSON, errorCode
                    // stays "" and the else branch shows an empty message. If "code" parses but
                    // "message" is missing, getString throws after errorCode was set, so the code
                    // branch still runs with an empty message.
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
                        BaseResult<String> result = JSON.parseObject(info.result, new TypeReference<BaseResult<String>>() {
                        });
                        Toast.makeText(CaseDetailActivity.this, "成功返回上一级", Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before finish(). On any other server code it
                        // stays open, so the user can edit the reason and retry.
                        myDialog.dismiss();
                        setResult(1000);
                        finish();
                    } else if (errorCode.equals("401")) {
                        myDialog.dismiss();
                        LoginFailure.loginFailure(CaseDetailActivity.this);
                    } else {
                        Toast.makeText(CaseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    View.OnClickListener nextToBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Accept runs without a confirmation dialog; one tap sends the request.
            caseAccept();
        }
    };

    /**
     * 案件接收
     */
    private void caseAccept() {
        // Same request and response pattern as caseBack, but with no dialog to dismiss and no
        // remark parameter.
        HttpTask task = new HttpTask(CaseDetailActivity.this);
        task.addParam("case_id", id);
        task.execute(ResourceConstants.API_CASE_ACCEPT_URL, "POST", new HttpTaskCallBack() {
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
                        BaseResult<String> result = JSON.parseObject(info.result, new TypeReference<BaseResult<String>>() {
                        });
                        Toast.makeText(CaseDetailActivity.this, "已接收", Toast.LENGTH_SHORT).show();
                        setResult(1000);
                        finish();
                    } else if (errorCode.equals("401")) {
                        LoginFailure.loginFailure(CaseDetailActivity.this);
                    } else {
                        Toast.makeText(CaseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1003 from a started activity is handled: it is relayed to this screen's
        // caller as 1001 and this screen closes; every other result code is ignored.
        if (resultCode == 1003) {
            setResult(1001);
            finish();
        }
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * 获取当事人列表
     */
    private void initCase() {
        HttpTask task = new HttpTask(CaseDetailActivity.this);
        task.addParam("case_id", id);
        // Lists the persons involved in the case. On "200" the list is replaced, the adapter is
        // notified, and the ListView is resized so every row fits its fixed height.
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
                        // The body is parsed a second time with fastjson to get the typed person
                        // list out of BaseResult's data field.
                        ArrayList<CasePerson> datas = JSON.parseObject(info.result, new TypeReference<BaseResult<ArrayList<CasePerson>>>() {
                        }).getData();
                        casePersons.clear();
                        casePersons.addAll(datas);
                        casePersonAdapter.notifyDataSetChanged();
                        // Resizing must come after notifyDataSetChanged so that getCount() and
                        // getView() reflect the new rows.
                        setListViewHeightBasedOnChildren(caseLv);
                    } else if (errorCode.equals("401")) {
                        LoginFailure.loginFailure(CaseDetailActivity.this);
                    } else {
                        Toast.makeText(CaseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 调整ListView的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Sums the measured heights of all rows, the dividers between them, the padding and a
        // fixed 100 px, then assigns that as the ListView's layout height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) { //ListView没有设置Adapter。
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { //循环加载Adapter的item数据
            // A fresh row view is built for each position with no recycled view, purely for
            // measuring.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so each row reports its
            // natural height regardless of the list width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();//累加每一个item的高度
        }
        //把分割线的高度也考虑进去
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 60 px, a 2 px divider and 10 px top and bottom padding give 180 + 2*2
        // + 20 + 100 = 304 px. With 0 rows the divider term is multiplied by -1, giving padding +
        // 100 - divider.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
                + listView.getPaddingTop() + listView.getPaddingBottom() + 100;//这里的100表示添加的margin值
        listView.setLayoutParams(params);
    }

    private CustomProgressDialog progressDialog;

    /**
     * 获取案件的信息
     */
    private void initData() {
        // The progress dialog is shown before the request and dismissed at the end of the callback
        // on every branch, including network failure and error codes.
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask task = new HttpTask(CaseDetailActivity.this);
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
                        // The detail body is parsed again into BaseResult<CaseList>, and its data
                        // supplies every field shown below.
                        CaseList caseList = JSON.parseObject(info.result, new TypeReference<BaseResult<CaseList>>() {
                        }).getData();
                        String mediateTypeStr = caseList.getCategory_name();
                        // Each text field is set only when the value is non-empty, so a missing
                        // value leaves whatever text the layout already holds.
                        if (!TextUtils.isEmpty(mediateTypeStr)) {
                            mediateTypeTextView.setText(mediateTypeStr);
                        }
                        String jiuFengTypeStr = caseList.getDispute_name();
                        if (!TextUtils.isEmpty(jiuFengTypeStr)) {
                            jiuFengTypeTextView.setText(jiuFengTypeStr);
                        }
                        String shenSuDianStr = caseList.getContent();
                        if (!TextUtils.isEmpty(shenSuDianStr)) {
                            shenSuDianTextView.setText(shenSuDianStr);
                        }
                        String timeStr = caseList.getCreated_at();
                        if (!TextUtils.isEmpty(timeStr)) {
                            timeTextView.setText(timeStr);
                        }
                        String mediateStr = caseList.getMediator_name();
                        if (!TextUtils.isEmpty(mediateStr)) {
                            mediateorTextView.setText(mediateStr);
                        }
                        String mediateProgressStr = caseList.getNode_name();
                        if (!TextUtils.isEmpty(mediateProgressStr)) {
                            mediateProgressTextView.setText(mediateProgressStr);
                        }
                        String orgNameStr = caseList.getIntention_organ_name();
                        String mediatNameStr = caseList.getIntention_mediator_name();
                        // Set unconditionally as organ name, two spaces, then mediator name; by
                        // Java string concatenation a null name appears as the text "null".
                        orgAndMediatorTextView.setText(orgNameStr + "  " + mediatNameStr);
                    } else if (errorCode.equals("401")) {
                        LoginFailure.loginFailure(CaseDetailActivity.this);
                    } else {
                        Toast.makeText(CaseDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CaseDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Written by each CancelDialog constructor and read by its setter methods, so they refer to
     * the most recently built cancel dialog.
     */
    private Button yesButton;
    private ImageView noButton;

    /**
     * 撤销申请
     */
    public class CancelDialog extends Dialog {

        public CancelDialog(Context context) {
            super(context, R.style.mydialog);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancel_apply, null);
            // The confirm control is a Button, while the dismiss control is an ImageView that
            // takes a click listener.
            yesButton = (Button) contentView.findViewById(R.id.yesBtn);
            noButton = (ImageView) contentView.findViewById(R.id.noImageView);
            setContentView(contentView);
        }

        /**
         * 是否确定按钮
         */
        public void setOnPositiveListener(View.OnClickListener listener) {
            yesButton.setOnClickListener(listener);
        }

        /**
         * 取消
         */
        public void setOnNegativeListener(View.OnClickListener listener) {
            noButton.setOnClickListener(listener);
        }
    }

    @Override
    protected int getTintColor() {
        // Parses the hex colour string once per call into an ARGB int for the base class's tint.
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        // Supplies the layout resource for this screen; initComponent's findViewById calls rely on
        // the ids declared in that layout.
        return R.layout.activity_case_detail;
    }
}
