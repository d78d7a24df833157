/*
 * Shows a paged, pull-to-refresh list of cases requested with status "applying" from the case list
 * endpoint, with an empty-state view when there are none. onCreateView inflates and loads only on
 * first creation, keeping the view for reuse. Pull gestures set upOrDown and page, and then
 * initData fetches; its callback either replaces or appends to caseList, which the adapter shares.
 * Tapping a row opens the case detail screen for a result. A result code of 1000 reloads from the
 * first page.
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
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFragment extends Fragment {
    /**
     * Cached root view, so repeated onCreateView calls return it without reloading.
     */
    private View view;
    private LayoutInflater mInflater;
    private PullToRefreshListView orgListView;
    /**
     * One-based page sent with each request; limit is the page size.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * "1" makes the reply replace the list and "2" makes it append; read by the callback when the
     * reply arrives.
     */
    private String upOrDown = "1";
    /**
     * Shared by reference with the adapter, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private ArrayList<CaseList> caseList = new ArrayList<>();
    private CustomProgressDialog progressDialog;
    private ApplyAdapter applyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_apply, container, false);
            initUI();
            initData();
        }
        return view;
    }

    private void initUI() {
        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        applyAdapter = new ApplyAdapter(getContext(), caseList);
        orgListView.setAdapter(applyAdapter);
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        //加入空列表显示的View
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        // Shown by the list whenever caseList holds nothing, such as after a refresh returns no
        // data.
        orgListView.setEmptyView(emptyView);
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
                // The page counter is incremented before the request and rolled back if the
                // request fails.
                page++;// 自动加页
                initData();
            }
        });

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include one header row before the cases, so position 1 maps to
                // caseList.get(0).
                String caseId = caseList.get(position - 1).getId();
                String tagId = caseList.get(position - 1).getTag_id();
                Intent intent = new Intent(getContext(), CaseDetailActivity.class);
                intent.putExtra("id", caseId);
                intent.putExtra("tagId", tagId);
                // Request code 0; onActivityResult below acts only on the result code the detail
                // screen returns.
                startActivityForResult(intent,0);
            }
        });
    }

    /**
     * 初始化Data数据
     */
    private void initData() {
        // A progress dialog is shown for each request, and the callback dismisses it.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("status", "applying");
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);
        httpTask.execute(ResourceConstants.API_CASE_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 signals no usable reply and leads to the network error toast.
                if (result.code != -1) {
                    // These stay empty when the body cannot be read as JSON with these keys, which
                    // sends control to the generic branch with an empty toast.
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On success the body is parsed again into BaseResult with a typed list in
                    // data.
                    if (code.equals("200")) {
                        BaseResult baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                        });
                        if (upOrDown.equals("1")) {
                            ArrayList<CaseList> caseList = (ArrayList<CaseList>) baseResult.getData();
                            ApplyFragment.this.caseList.clear();
                            if (caseList != null) ApplyFragment.this.caseList.addAll(caseList);
                            applyAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<CaseList> caseList = (ArrayList<CaseList>) baseResult.getData();
                            // An empty pull-up reply leaves the list as is, but page stays
                            // advanced, so the next pull-up skips past it.
                            if (caseList != null && caseList.size() > 0) {
                                ApplyFragment.this.caseList.addAll(caseList);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code.equals("401")) {
                        // Session failure is handed to LoginFailure; page and list are left
                        // unchanged.
                        LoginFailure.loginFailure(getContext());
                    } else {
                        // Undo the pull-up's page increment so the same page is requested again
                        // next time.
                        if (upOrDown.equals("2")) page--;
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Both run on every branch, ending the dialog and the pull gesture.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1000 from the detail screen triggers a reload from page one, replacing the
        // list.
        if(resultCode==1000){
            upOrDown = "1";
            page = 1;
            initData();
        }
    }
}
