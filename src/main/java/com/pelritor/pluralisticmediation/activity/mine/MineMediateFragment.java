/*
 * Lists the cases still in mediation, requested with status "mediating" a page at a time, in a
 * list that can be pulled from both ends. The view is built once. Pull down sets page to 1 and
 * marks the load as a replacement of caseList; pull up advances the page and marks it as an
 * append. The same callback applies either mode to the shared list and then notifies the adapter.
 * A row click opens the mediation detail only for a user whose certification flag is set.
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
 * 调解中
 */
public class MineMediateFragment extends Fragment{

    private LayoutInflater mInflater;
    private View view;
    private PullToRefreshListView orgListView;
    /**
     * Page requested next. It is 1 after a pull down and grows by one per pull up, so page 4
     * follows three pull ups after a refresh.
     */
    private int page=1;
    private int limit=10;
    /**
     * Merge mode the callback reads: "1" replaces caseList, "2" appends to it.
     */
    private String upOrDown="1";
    /**
     * Same list instance the adapter renders, so it is only cleared or extended, never reassigned.
     */
    private ArrayList<CaseList> caseList=new ArrayList<>();
    private ApplyAdapter applyAdapter;
    private CustomProgressDialog progressDialog;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater=inflater;
        // Inflation, wiring and the first request happen only for the first onCreateView call; the
        // stored view is returned afterwards.
        if(view==null){
            view=mInflater.inflate(R.layout.fragment_mine_mediate,container,false);
            initUI();
            initData();
        }
        return view;
    }

    private void initUI(){
        // user is loaded through SPUtils under the key "user" when the UI is built, and the row
        // click checks it.
        user = SPUtils.getObject(getContext(), "user", null);
        orgListView=(PullToRefreshListView) view.findViewById(R.id.orgListView);
        applyAdapter=new ApplyAdapter(getContext(),caseList);
        orgListView.setAdapter(applyAdapter);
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
                // The current time becomes the header's last-updated label before the refresh
                // starts.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The page counter moves forward before initData, so the request asks for the
                // following page.
                upOrDown = "2";
                page++;
                initData();
            }
        });
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i includes the list's header row, hence the i-1 when reading caseList.
                String case_id=caseList.get(i-1).getId();
                String tag_id=caseList.get(i-1).getTag_id();
                String view_url=caseList.get(i-1).getView_url();
                String sign_url=caseList.get(i-1).getSign_url();
                // Only when is_cert is "1" does the click open MediateCompleteActivity with the
                // case id and isManger true. Otherwise a toast asks the user to complete real-name
                // verification first.
                if (user.getIs_cert().equals("1")){
                    Intent intent=new Intent(getContext(),MediateCompleteActivity.class);
                    intent.putExtra("id",case_id);
                    intent.putExtra("isManger",true);
                    startActivity(intent);
                }else {
                    Toast.makeText(getContext(),"请您先实名认证",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        // Filters the list to cases in mediation, with the current page and limit.
        task.addParam("status", "mediating");
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_CASE_DISTRIBUTE_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // -1 means the request itself failed, which shows the network error toast.
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        // If the body is not valid JSON, the exception is printed and code stays
                        // unset, which sends the response down the error path.
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Full parsing into BaseResult happens only for "200".
                    if (code.equals("200")) {
                        BaseResult<ArrayList<CaseList>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                        });
                        if(upOrDown.equals("1")){
                            ArrayList<CaseList> arrayList=baseResult.getData();
                            // A refresh always clears, even when data is null, so an empty reply
                            // empties the list on screen.
                            caseList.clear();
                            if(arrayList!=null){
                                caseList.addAll(arrayList);
                            }
                            applyAdapter.notifyDataSetChanged();
                        }else if(upOrDown.equals("2")){
                            ArrayList<CaseList> arrayList=baseResult.getData();
                            // An append with no rows changes nothing and skips the adapter
                            // notification.
                            if(arrayList!=null&&arrayList.size()>0){
                                caseList.addAll(arrayList);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // "401" triggers LoginFailure; other codes show the returned message.
                        if (code.equals("401")) {
                            LoginFailure.loginFailure(getContext());
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Placed after all branches so the spinner and the pull indicator are both
                // released whatever the reply.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }
}
