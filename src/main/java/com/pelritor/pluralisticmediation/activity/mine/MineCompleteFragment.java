/*
 * Shows a paged, pull-to-refresh list of closed cases fetched from the case distribute list
 * endpoint with status "closed". onCreateView inflates the layout once. initUI then wires the
 * list, adapter, pull handlers and row clicks, and initData loads the first page. Pulling down
 * sets page to 1 and upOrDown to "1", so the response replaces caseList; pulling up advances page
 * and sets "2", so the response is appended. Tapping a row opens a different screen depending on
 * the row's node name.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * 已完结调解
 */
public class MineCompleteFragment extends Fragment{

    private LayoutInflater mInflater;
    private View view;
    private PullToRefreshListView orgListView;
    /**
     * Page number sent with each request, starting at 1. Pull down resets it to 1 and each pull up
     * adds one, so two pull ups after a refresh request page 3.
     */
    private int page=1;
    /**
     * Page size sent as the limit parameter; it stays fixed at 10.
     */
    private int limit=10;
    /**
     * "1" makes the next response replace caseList and "2" makes it append. The pull handlers set
     * it before calling initData, and the callback reads it when the response arrives.
     */
    private String upOrDown="1";
    /**
     * Backing list handed to applyAdapter. It is changed in place with clear and addAll, never
     * reassigned, so the adapter keeps pointing at the same list.
     */
    private ArrayList<CaseList> caseList=new ArrayList<>();
    private ApplyAdapter applyAdapter;
    private CustomProgressDialog progressDialog;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater=inflater;
        // view is kept across onCreateView calls, so the layout is inflated and the first page is
        // requested only the first time; later calls return the same view with its loaded rows.
        if(view==null){
            view=mInflater.inflate(R.layout.fragment_mine_complete,container,false);
            initUI();
            initData();
        }
        return view;
    }

    private void initUI(){
        user = SPUtils.getObject(getContext(), "user", null);
        orgListView=(PullToRefreshListView) view.findViewById(R.id.orgListView);
        applyAdapter=new ApplyAdapter(getContext(),caseList);
        orgListView.setAdapter(applyAdapter);
        // BOTH turns on the pull-down gesture at the start and the pull-up gesture at the end;
        // each gets its own labels below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        //下拉刷新
        ILoadingLayout startLabels = orgListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        //上拉加载
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The current date and time, abbreviated, become the last-updated text on the
                // pull-down header.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Replace mode and first page are set before fetching, so the list restarts from
                // the top.
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // page is advanced before the request, so the next block is fetched in append
                // mode.
                upOrDown = "2";
                page++;
                initData();
            }
        });
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i counts the header row the pull-to-refresh list places above the data,
                // so i-1 is the matching index in caseList.
                String status=caseList.get(i-1).getNode_name();
                String case_id=caseList.get(i-1).getId();
                // Rows whose node name is "已关闭" open MediationCloseActivity. All other rows open
                // MediateCompleteActivity with isManger true. Both pass the case id as "id".
                if (status.equals("已关闭")){
                    Intent intent=new Intent(getActivity(),MediationCloseActivity.class);
                    intent.putExtra("id",case_id);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(getContext(),MediateCompleteActivity.class);
                    intent.putExtra("id",case_id);
                    intent.putExtra("isManger",true);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // A new progress dialog is shown for each request and closed at the end of the callback.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        task.addParam("status", "closed");
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_CASE_DISTRIBUTE_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // An HttpResult code of -1 marks a request that got no usable reply and leads to
                // the network error toast.
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        // code and message are read from the body first. If parsing throws, both
                        // keep their initial values, so the flow falls into the non-200 branch.
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a body code of "200" is parsed in full, by fastjson, into a BaseResult
                    // holding a CaseList list.
                    if (code.equals("200")) {
                        BaseResult<ArrayList<CaseList>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                        });
                        // Replace mode clears first and then adds what came back. A null data
                        // field leaves the list empty, and the adapter is still notified so the
                        // old rows disappear.
                        if(upOrDown.equals("1")){
                            ArrayList<CaseList> arrayList=baseResult.getData();
                            caseList.clear();
                            if(arrayList!=null){
                                caseList.addAll(arrayList);
                            }
                            applyAdapter.notifyDataSetChanged();
                        }else if(upOrDown.equals("2")){
                            ArrayList<CaseList> arrayList=baseResult.getData();
                            // Append mode ignores a null or empty page, so pulling past the last
                            // page leaves the list and adapter unchanged.
                            if(arrayList!=null&&arrayList.size()>0){
                                caseList.addAll(arrayList);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // "401" goes to LoginFailure; any other code shows the server's message in
                        // a toast.
                        if (code.equals("401")) {
                            LoginFailure.loginFailure(getContext());
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // This runs after every branch, so the dialog closes and the pull gesture's
                // refreshing state ends whatever the outcome.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }
}
