/*
 * Shows a paged, pull-to-refresh list of cases requested with status "closed" from the case audit
 * list endpoint, and opens one of two detail screens when a row is tapped. onCreateView inflates
 * the layout once and keeps it in view, so initUI and the first initData run only on the first
 * creation. Pull-down sets upOrDown to "1" and page to 1; pull-up sets "2" and advances page. Both
 * then call initData, whose callback reads these fields when the reply arrives to decide whether
 * to replace or append to caseList. caseList is the same list the adapter displays.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.adapter.ApplyAdapter;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nim.uikit.task.model.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCompleteFragment extends Fragment {
    /**
     * Cached root view; when onCreateView runs again the same view is returned, without a new
     * inflate or reload.
     */
    private View view;
    private LayoutInflater mInflater;
    private User user;
    private PullToRefreshListView orgListView;
    /**
     * One-based page number sent with each request; limit is how many rows one page holds.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * "1" means the reply replaces the list (refresh) and "2" means it is appended (load more);
     * the callback reads it, not the caller.
     */
    private String upOrDown = "1";
    /**
     * The adapter is built on this exact instance, so it is only ever cleared and refilled in
     * place, followed by notifyDataSetChanged; assigning a new list here would detach it from the
     * adapter.
     */
    private ArrayList<CaseList> caseList = new ArrayList<>();
    private CustomProgressDialog progressDialog;
    private ApplyAdapter applyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_apply_complete, container, false);
            initUI();
            initData();
        }
        return view;
    }

    private void initUI() {
        user = SPUtils.getObject(getContext(), "user", null);
        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        applyAdapter = new ApplyAdapter(getContext(), caseList);
        orgListView.setAdapter(applyAdapter);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        //下拉刷新
        ILoadingLayout startLabels = orgListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        //上拉加载
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示

        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;//表示查询第一页
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // The page is advanced before the request; a failed request rolls it back, but an
                // empty reply does not, so the next pull-up then asks for the page after it.
                page++;// 自动加页
                initData();
            }
        });

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions count one header row before the cases, so one is subtracted; the
                // first case arrives as position 1 and reads caseList.get(0).
                String state = caseList.get(position - 1).getNode_name();
                String caseId = caseList.get(position - 1).getId();
                // A node name of "已关闭" opens the close screen; any other node name opens the
                // complete screen with isManger set to true.
                if (state.equals("已关闭")) {
                    Intent intent = new Intent(getActivity(), MediationCloseActivity.class);
                    intent.putExtra("id", caseId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MediateCompleteActivity.class);
                    intent.putExtra("id", caseId);
                    intent.putExtra("isManger", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化Data数据
     */
    private void initData() {
        // A new progress dialog is shown per request and kept in the field, so the callback
        // dismisses the most recent one.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("status", "closed");//已关闭
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);
        httpTask.execute(ResourceConstants.API_CASE_AUDIT_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 marks a request that got no usable reply and goes to the network
                // error branch.
                if (result.code != -1) {
                    // If the body is not JSON or lacks these keys, both stay empty. Then neither
                    // "200" nor "401" matches, so the generic branch shows an empty toast.
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        BaseResult baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                        });
                        if (upOrDown.equals("1")) {
                            ArrayList<CaseList> caseList = (ArrayList<CaseList>) baseResult.getData();
                            // A refresh clears and replaces the whole list; a null data field
                            // leaves it empty.
                            ApplyCompleteFragment.this.caseList.clear();
                            if (caseList != null) ApplyCompleteFragment.this.caseList.addAll(caseList);
                            applyAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<CaseList> caseList = (ArrayList<CaseList>) baseResult.getData();
                            // An empty or missing page leaves the list and the adapter untouched.
                            if (caseList != null && caseList.size() > 0) {
                                ApplyCompleteFragment.this.caseList.addAll(caseList);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code.equals("401")) {
                        // On 401 the page counter is not rolled back and the list is left as it
                        // was.
                        LoginFailure.loginFailure(getContext());
                    } else {
                        // Rolling back keeps a failed page retryable: at page 2, a pull-up asks
                        // for 3, the server rejects it, page returns to 2, and the next pull-up
                        // asks for 3 again.
                        if (upOrDown.equals("2")) page--;
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // These run on every branch, so the dialog closes and the list leaves its
                // refreshing state whatever the reply was.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }
}
