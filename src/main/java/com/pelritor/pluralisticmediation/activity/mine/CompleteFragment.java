/*
 * Shows a paged, pull-to-refresh list of cases fetched from the case list API with status
 * "closed", and opens a detail screen for the tapped case. initUI binds the adapter to the shared
 * caseList and installs the click and refresh listeners. Every load goes through initData, which
 * reads the page and upOrDown fields that a refresh callback sets just before calling it. A
 * pull-down resets to page 1 and replaces the list, and a pull-up requests the next page and
 * appends to it. The response callback checks upOrDown to decide which of the two it is handling.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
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

public class CompleteFragment extends Fragment {

    private View view;
    private User user;
    private LayoutInflater mInflater;
    /**
     * One-based page number: a pull-down resets it to 1, a pull-up increments it, and a failed
     * pull-up decrements it again.
     */
    private int page = 1;
    private int limit = 10;
    private PullToRefreshListView orgListView;
    /**
     * "1" means replace the list (the first load and every pull-down) and "2" means append
     * (pull-up); the first load at creation uses this default.
     */
    private String upOrDown = "1";
    private ApplyAdapter applyAdapter;
    /**
     * The adapter is built on this same list, so it is changed in place with clear and addAll
     * followed by notifyDataSetChanged, and is never reassigned.
     */
    private ArrayList<CaseList> caseList = new ArrayList<>();
    private CustomProgressDialog progressDialog;
    /**
     * Recomputed on every tap from the tapped row's node name, and only sent on by the last branch
     * of the click handler.
     */
    private boolean isClose = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated view is cached in the field, so a later onCreateView returns it without
        // inflating it or loading data again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_complete, container, false);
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
        // BOTH enables pull-down and pull-up, which drive the two callbacks of the
        // OnRefreshListener2 set below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);

        //空列表视图及上下拉提示文字
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        orgListView.setEmptyView(emptyView);
        ILoadingLayout startLabels = orgListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one greater than the data index because the refresh header
                // is the first row of the inner ListView; tapping the first case gives position 1,
                // which reads caseList index 0.
                String tag_id = caseList.get(position - 1).getTag_id();
                String node_name = caseList.get(position - 1).getNode_name();
                String case_agreement_status = caseList.get(position - 1).getCase_agreement_status();
                String caseId = caseList.get(position - 1).getId();
                Log.e("onItemClick:,,node... ", node_name);
                Log.e("onItemClic,status... ", case_agreement_status);
                Log.e("onItemClic,tag_id... ", tag_id);

                if (node_name.equals("已关闭")) {
                    isClose = true;
                } else {
                    isClose = false;
                }
                // For "mediator" and "trior" a node name of "已关闭" opens MediationCloseActivity and
                // any other node opens that role's own activity; every other tag opens
                // NoMediateGoingActivity with the two URLs and the isClose flag, whatever the
                // node.
                if (tag_id.equals("mediator")) {
                    if (node_name.equals("已关闭")) {
                        Intent intent = new Intent(getActivity(), MediationCloseActivity.class);
                        intent.putExtra("id", caseId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), MediateGoingActivity.class);
                        intent.putExtra("id", caseId);
                        startActivity(intent);
                    }
                } else if (tag_id.equals("trior")) {
                    if (node_name.equals("已关闭")) {
                        Intent intent = new Intent(getActivity(), MediationCloseActivity.class);
                        intent.putExtra("id", caseId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), ShenpanCompleteActivity.class);
                        intent.putExtra("id", caseId);
                        startActivity(intent);
                    }
                } else {
                    String view_url = caseList.get(position - 1).getView_url();
                    String sign_url = caseList.get(position - 1).getSign_url();
                    Intent intent = new Intent(getContext(), NoMediateGoingActivity.class);
                    intent.putExtra("id", caseId);
                    intent.putExtra("view_url", view_url);
                    intent.putExtra("sign_url", sign_url);
                    intent.putExtra("isClose", isClose);
                    intent.putExtra("isHide", true);
                    startActivity(intent);
                }
            }
        });

        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date-and-time string for the current moment and shows it
                // as the last-updated text in the pull-down header.
                String label = DateUtils.formatDateTime(getContext()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // The page advances before the request is sent and a failed request rolls it back.
                // An empty reply does not roll it back, so the next pull-up asks for the page after
                // that.
                page++;
                initData();
            }
        });

    }

    private void initData() {
        // The dialog is shown for every load, including pull-to-refresh loads, and the callback
        // dismisses it on every outcome.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        // The request always asks for closed cases; only page changes between calls, and limit
        // stays 10.
        httpTask.addParam("status", "closed");
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);

        httpTask.execute(ResourceConstants.API_CASE_LIST_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult httpResult) {
                // A code of -1 is handled as a network failure, so the body is not parsed at all.
                if (httpResult.code != -1) {
                    // Both start empty so that a body that is not JSON, or that lacks these keys,
                    // falls through to the final else branch and toasts whatever message was read.
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        // The body is parsed twice: once with org.json to read the status code,
                        // and again here with fastjson to get the typed list of cases.
                        BaseResult<ArrayList<CaseList>> baseResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                        });
                        if (upOrDown.equals("1")) {
                            ArrayList<CaseList> data = baseResult.getData();
                            // A refresh clears the list even when the server returns no rows, so
                            // an empty reply or a missing data field shows the empty view.
                            caseList.clear();
                            if (data != null) caseList.addAll(data);
                            applyAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<CaseList> data = baseResult.getData();
                            // A pull-up that returns no rows leaves the list and adapter
                            // untouched.
                            if (data != null && data.size() > 0) {
                                caseList.addAll(data);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }

                    } else if (code.equals("401")) {
                        // A 401 reply is handed to LoginFailure.loginFailure, and the list is not
                        // changed.
                        LoginFailure.loginFailure(getContext());
                    } else {
                        // Rolling back keeps a retry on the same page: a pull-up moves page 2 to
                        // 3, the server rejects it, and page goes back to 2.
                        if (upOrDown.equals("2")) page--;
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Both run on every path so that neither the spinner nor the pull header stays on
                // screen after a reply.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }
}
