/*
 * Lists organisations from a paged GET endpoint filtered by the search text, and assigns the case
 * whose id came in the "id" extra to the organisation the user confirms. initData is the only
 * fetch path: search edits, the img1 icon and pull-down all reset to page 1 in replace mode, while
 * pull-up asks for the next page in append mode. The fields page, upOrDown and organList are
 * shared between these triggers and the network callback, which reads them when the response
 * arrives. Confirming in DeleteDialog posts case_id and organ_id, and a 200 reply finishes the
 * screen with result 1003.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.OrgAdapter;
import com.pelritor.pluralisticmediation.model.Organ;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAuditOrgActivity extends BaseActivity {
    private EditText searchEditText;
    /**
     * Refreshed from the search box at the start of every initData call.
     */
    private String search;
    private int page = 1;
    /**
     * Page size sent with every list request.
     */
    private int limit = 10;
    /**
     * A new dialog is created by each initData call, and the callback dismisses whatever instance
     * this field holds when the response arrives.
     */
    private CustomProgressDialog progressDialog;
    /**
     * "1" replaces the list with the response and "2" appends to it. Search and the refresh icon
     * start again from page 1 in replace mode, as a pull-down does.
     */
    private String upOrDown = "1";
    private PullToRefreshListView orgListView;
    /**
     * The same list instance is given to OrgAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Organ> organList = new ArrayList<>();
    private OrgAdapter orgAdapter;
    /**
     * Assigned by the DeleteDialog constructor and read by its setters, so each new dialog
     * overwrites the views left by the previous one.
     */
    private Button yesButton;
    private ImageView noButton;
    private String caseId;

    @Override
    protected void initComponent() {
        // Read before the first request; getStringExtra gives null when the extra is missing, and
        // that value is what caseAccept later sends.
        caseId = getIntent().getStringExtra("id");
        initUI();
        initData();
    }

    private void initUI() {
        orgListView = (PullToRefreshListView) findViewById(R.id.orgListView);
        findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upOrDown = "1";
                page = 1;
                initData();
            }
        });
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        // Every edit sends a fresh request from page 1, so typing three characters sends three
        // list requests.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                upOrDown = "1";
                page = 1;
                initData();
            }
        });
        //绑定数据适配器
        orgAdapter = new OrgAdapter(ChooseAuditOrgActivity.this, organList);
        orgListView.setAdapter(orgAdapter);
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final DeleteDialog deleteDialog = new DeleteDialog(ChooseAuditOrgActivity.this);
                deleteDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PullToRefreshListView puts its loading header at position 0, so list
                        // entries start at position 1. Tapping the first organisation gives
                        // position 1 and reads index 0.
                        Organ organ = organList.get(position - 1);
                        String organId = organ.getId();
                        caseAccept(organId);
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog.setCanceledOnTouchOutside(false);
                deleteDialog.show();
            }
        });

        // BOTH enables the pull-down and the pull-up gestures that drive the listener below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy configures the top header labels, and the (false, true) proxy
        // the bottom footer.
        ILoadingLayout startLabels = orgListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("\u4e0b\u62c9\u5237\u65b0...");
        startLabels.setRefreshingLabel("\u6b63\u5728\u8f7d\u5165...");
        startLabels.setReleaseLabel("\u653e\u5f00\u5237\u65b0...");
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("\u4e0a\u62c9\u52a0\u8f7d...");
        endLabels.setRefreshingLabel("\u6b63\u5728\u8f7d\u5165...");
        endLabels.setReleaseLabel("\u653e\u5f00\u52a0\u8f7d...");
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is advanced before the request and rolled back on failure, but not on an
                // empty page, after which later pull-ups skip ahead.
                page++;
                initData();
            }
        });
    }

    /**
     * If the reply fails to parse, resultCode stays "" and falls through to the last branch, which
     * shows msg, possibly empty. 401 goes to LoginFailure.loginFailure. Only 200 reports success
     * and finishes.
     */
    private void caseAccept(String organId) {
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("case_id", caseId);
        httpTask.addParam("organ_id", organId);
        httpTask.execute(ResourceConstants.API_CASE_AUDIT_ORGAN_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if (httpResult.code != -1) {
                    String resultCode = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        resultCode = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (resultCode.equals("200")) {
                        BaseResult<String> baseResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<String>>() {
                        });
                        Toast.makeText(ChooseAuditOrgActivity.this, "\u5df2\u5206\u914d", Toast.LENGTH_SHORT).show();
                        setResult(1003);
                        finish();
                    } else if (resultCode.equals("401")) {
                        LoginFailure.loginFailure(ChooseAuditOrgActivity.this);
                    } else {
                        Toast.makeText(ChooseAuditOrgActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChooseAuditOrgActivity.this, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取机构列表
     */
    private void initData() {
        search = searchEditText.getText().toString();
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("keyword", search);
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);
        httpTask.execute(ResourceConstants.API_ORGAN_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if (httpResult.code != -1) {
                    String resultCode = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        resultCode = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (resultCode.equals("200")) {
                        BaseResult<ArrayList<Organ>> baseResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<ArrayList<Organ>>>() {
                        });
                        // Replace mode clears the list even when data is null, so a 200 reply with
                        // no data empties the list.
                        if (upOrDown.equals("1")) {
                            ArrayList<Organ> organArrayList = baseResult.getData();
                            organList.clear();
                            // Both modes guard against null data; append mode also skips empty
                            // pages.
                            if (organArrayList != null) organList.addAll(organArrayList);
                            orgAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<Organ> organArrayList = baseResult.getData();
                            if (organArrayList != null && organArrayList.size() > 0) {
                                organList.addAll(organArrayList);
                                orgAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (resultCode.equals("401")) {
                        LoginFailure.loginFailure(ChooseAuditOrgActivity.this);
                    } else {
                        if (upOrDown.equals("2")) page--;
                        Toast.makeText(ChooseAuditOrgActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(ChooseAuditOrgActivity.this, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch of the code check, including 401 and network failure, so
                // the spinner and refresh indicator are cleared whatever the outcome.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_audit_org;
    }
    /**
     * Inflates dialog_audit_choose_org with the mydialog style. Because it stores its buttons in
     * the outer activity's fields, it has to be a non-static inner class, and its setters must be
     * called before another DeleteDialog is built.
     */
    public class DeleteDialog extends Dialog {

        public DeleteDialog(Context context) {
            super(context, R.style.mydialog);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dialog_audit_choose_org, null);
            yesButton = (Button) view.findViewById(R.id.yesBtn);
            noButton = (ImageView) view.findViewById(R.id.noImageView);
            setContentView(view);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            yesButton.setOnClickListener(listener);
        }

        public void setOnNegativeListener(View.OnClickListener listener) {
            noButton.setOnClickListener(listener);
        }
    }
}
