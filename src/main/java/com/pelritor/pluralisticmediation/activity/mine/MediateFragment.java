/*
 * Shows a paged, pull-to-refresh list of cases with status "mediating" and opens a detail screen
 * for the tapped case. The pull-down and pull-up handlers set the shared page and upOrDown fields
 * and then call initData. The initData callback reads upOrDown to decide whether the reply
 * replaces caseList or is appended to it. caseList is handed to the adapter once and afterwards
 * only changed in place, each change followed by notifyDataSetChanged. Coming back from the
 * mediator screen with result 1007 triggers the same reload as a pull-down.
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

public class MediateFragment extends Fragment{
    private View view;
    private LayoutInflater mInflater;
    private PullToRefreshListView orgListView;
    private ApplyAdapter applyAdapter;
    private CustomProgressDialog progressDialog;
    /**
     * One-based page index sent with every request; it starts at 1 and every full reload resets it
     * to 1.
     */
    private int page = 1;
    private int limit = 10;
    private User user;
    /**
     * "1" means the next reply replaces the list and "2" means it is appended; the pull handlers
     * set it before initData runs, and the callback reads it when the reply arrives.
     */
    private String upOrDown = "1";
    /**
     * Changed in place, never reassigned, so the instance passed to the adapter is always the one
     * that changes.
     */
    private ArrayList<CaseList> caseList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        // The inflated view is kept in a field, so when the fragment's view is created again the
        // same view is returned and neither initUI nor the first load runs a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mediate2, container, false);
            initUI();
            initData();
        }
        return view;
    }

    private void initUI(){
        // The saved user is read once here; its is_cert value later decides whether mediator and
        // trial cases may be opened.
        user = SPUtils.getObject(getContext(),"user",null);
        orgListView = (PullToRefreshListView)view.findViewById(R.id.orgListView);
        applyAdapter = new ApplyAdapter(getContext(),caseList);
        orgListView.setAdapter(applyAdapter);
        // BOTH turns on the header (pull down, reload) and the footer (pull up, next page), which
        // call the two listener methods below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        orgListView.setEmptyView(emptyView);
        ILoadingLayout startLabels = orgListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the header's last-updated text to the current date and time, abbreviated,
                // before reloading.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                // Page 1 with mode "1" makes the callback clear caseList and fill it from the
                // first page.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is incremented before the request and rolled back on failure, but not on an
                // empty page.
                page++;
                initData();
            }
        });
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                String caseId=caseList.get(position-1).getId();
                String tagId=caseList.get(position-1).getTag_id();
                String viewUrl=caseList.get(position-1).getView_url();
                String signUrl=caseList.get(position-1).getSign_url();
                // tag_id picks the screen: "mediator" opens MediateGoingActivity for a result,
                // "trior" opens ShenpanCompleteActivity with only the id, and any other tag opens
                // NoMediateGoingActivity with no certification check.
                if(tagId.equals("mediator")){
                    // The first two branches open a screen only when the saved user's is_cert is
                    // "1"; otherwise a short toast is shown and nothing opens.
                    if(user.getIs_cert().equals("1")){
                        Intent intent = new Intent(getContext(),MediateGoingActivity.class);
                        intent.putExtra("id",caseId);
                        intent.putExtra("view_url",viewUrl);
                        intent.putExtra("sign_url",signUrl);
                        // Started for a result so that onActivityResult below can reload the list
                        // when this screen returns 1007.
                        startActivityForResult(intent,0);
                    }else {
                        Toast.makeText(getContext(),"请您先实名认证",Toast.LENGTH_SHORT).show();
                    }

                }else if(tagId.equals("trior")){
                    if(user.getIs_cert().equals("1")) {
                        Intent intent = new Intent(getContext(), ShenpanCompleteActivity.class);
                        intent.putExtra("id",caseId);
                        startActivity(intent);
                    }else {
                        Toast.makeText(getContext(),"请您先实名认证",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Intent intent=new Intent(getContext(),NoMediateGoingActivity.class);
                    intent.putExtra("id",caseId);
                    intent.putExtra("view_url",viewUrl);
                    intent.putExtra("sign_url",signUrl);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1007 reloads from page 1, replacing the list, as a pull-down does.
        if(resultCode==1007){
            // Any request code is accepted; only the result code is checked.
            upOrDown = "1";
            page = 1;
            initData();
        }
    }

    private void initData(){
        // A new progress dialog is shown for every request and closed at the end of the callback,
        // whatever the outcome.
        progressDialog = CustomProgressDialog.show(getContext(),"",true,null);
        HttpTask task = new HttpTask(getContext());
        // Only cases with status "mediating" are requested, one page of limit rows at a time.
        task.addParam("status","mediating");
        task.addParam("page",page);
        task.addParam("limit",limit);
        task.execute(ResourceConstants.API_CASE_LIST_URL,"GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // HttpTask's code -1 is treated as a network failure; any other code means a body
                // arrived and is parsed below.
                if(result.code!=-1) {
                    String code = "";
                    String message = "";
                    // getString throws when the body is not JSON or has no code key; code then
                    // stays "", so the reply falls into the last else branch, which undoes a
                    // load-more and shows message as a toast.
                    try {
                        JSONObject jsonObject= new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(code.equals("200")) {
                        // The whole body is parsed again with fastjson into a typed result whose
                        // data field holds the page of cases.
                        BaseResult<ArrayList<CaseList>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseList>>>(){});
                        if(upOrDown.equals("1")){
                            ArrayList<CaseList> caseLists = baseResult.getData();
                            caseList.clear();
                            // A refresh reply with no data field leaves the list empty.
                            if(caseLists!=null) caseList.addAll(caseLists);
                            applyAdapter.notifyDataSetChanged();
                        }else if(upOrDown.equals("2")){
                            ArrayList<CaseList> caseLists = baseResult.getData();
                            // Load-more appends only a non-empty page, so rows already shown keep
                            // their order and nothing is cleared.
                            if(caseLists!=null&&caseLists.size()>0){
                                caseList.addAll(caseLists);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                    }else if(code.equals("401")){
                        LoginFailure.loginFailure(getContext());
                    }else{
                        // Only a load-more raised page before the request, so only it is undone;
                        // for example a failed move from page 2 to 3 leaves page at 2.
                        if(upOrDown.equals("2")) page--;
                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(),"网络异常",Toast.LENGTH_SHORT).show();
                }
                // Both calls run after every branch, so the spinner and the pull indicator stop
                // after each reply.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }
}
