/*
 * Lists cases in the "mediating" state from the audit-list API in a pull-to-refresh list, ten per
 * request. onCreateView inflates the layout once, wires the list in initUI and loads the first
 * page through initData. Pull-down, pull-up and a child result of 1000 each set page and upOrDown
 * before calling initData again. The HTTP callback reads those two fields to decide whether to
 * replace or extend caseList, then tells the adapter built over caseList to redraw. Tapping a row
 * opens the case screen with that row's id.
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

public class MediateAuditFragment extends Fragment {
    private View view;
    private LayoutInflater mInflater;

    /**
     * Page numbers start at 1; pull-down resets to 1 and pull-up adds one, which a failed request
     * takes back but an empty reply does not.
     */
    private int page = 1;
    /**
     * Page size sent as the limit parameter with every list request.
     */
    private int limit = 10;
    /**
     * Mode for the next reply: "1" replaces the list from page 1 and "2" appends the next page.
     * The callback reads it when the reply arrives, not when the request was sent.
     */
    private String upOrDown = "1";
    private PullToRefreshListView orgListView;
    private ApplyAdapter applyAdapter;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated view is kept, so when the fragment's view is created again the existing one
        // is returned without rewiring or reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mediate_audit, container, false);
            initUI();
            // initUI must run first, because initData's callback uses applyAdapter and
            // orgListView, which initUI creates.
            initData();
        }
        return view;
    }

    private void initUI() {
        // The user is read once here and checked on every row tap to decide whether to add the
        // isManger extra.
        user = SPUtils.getObject(getContext(),"user",null);
        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        applyAdapter = new ApplyAdapter(getContext(),caseList);
        orgListView.setAdapter(applyAdapter);
        // BOTH turns on the pull-down header and the pull-up footer; the two proxies below label
        // each end separately.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout orgLoadingLayout = orgListView.getLoadingLayoutProxy(true, false);
        orgLoadingLayout.setPullLabel("下拉刷新...");
        orgLoadingLayout.setRefreshingLabel("正在载入...");
        orgLoadingLayout.setReleaseLabel("放开刷新...");
        ILoadingLayout orgEndLoadingLayout = orgListView.getLoadingLayoutProxy(false, true);
        orgEndLoadingLayout.setPullLabel("上拉加载...");
        orgEndLoadingLayout.setRefreshingLabel("正在载入...");
        orgEndLoadingLayout.setReleaseLabel("放开加载...");

        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the header's last-updated label to the current date and time, abbreviated,
                // before page 1 is reloaded.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // Moves to the next page before requesting it, e.g. from 2 to 3; the callback
                // moves back to 2 if that request fails.
                page = page + 1;
                initData();
            }

        });
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position runs one ahead of caseList here, so a tap reporting position 1 opens
                // the first element of caseList.
                String caseId = caseList.get(position-1).getId();
                Intent intent = new Intent(getContext(),MediateGoingActivity.class);
                intent.putExtra("id",caseId);
                // Only users whose organ-leader or site-admin field equals "1" get isManger set;
                // for anyone else the extra is absent.
                if (user.getIs_organ_leader().equals("1") || user.getIs_site_admin().equals("1")) {
                    intent.putExtra("isManger",true);
                }

                // Request code 0; onActivityResult reloads from page 1 only when the child returns
                // result code 1000.
                startActivityForResult(intent,0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; requestCode and data are ignored, so any child
        // returning 1000 triggers a reload.
        switch (resultCode) {
            case 1000:
                upOrDown = "1";
                page = 1;
                initData();
                break;
            default:
                break;
        }
    }

    private ArrayList<CaseList> caseList = new ArrayList<>();
    private CustomProgressDialog progressDialog;

    private void initData() {
        // A new progress dialog is shown for each request and dismissed at the end of that
        // request's callback.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        task.addParam("status", "mediating");
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_CASE_AUDIT_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult r) {
                // -1 marks a request that got no usable reply; any other code means a body arrived
                // and is parsed here.
                if (r.code != -1) {
                    String code = "";
                    String message = "";
                    // If the body is not JSON with both code and message, code stays empty and the
                    // reply falls through to the error branch below.
                    try {
                        JSONObject jsonObject = new JSONObject(r.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        // The same body is parsed a second time, now into the typed result, and
                        // only once code is 200.
                        BaseResult<ArrayList<CaseList>> baseResult = JSON.parseObject(r.result, new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                        });
                        ArrayList<CaseList> caseLists;
                        if (upOrDown.equals("1")) {
                            caseLists = baseResult.getData();
                            // Refresh replaces the whole list even when the server returns an
                            // empty page or no data.
                            caseList.clear();
                            if (caseLists != null) caseList.addAll(caseLists);
                            applyAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            caseLists = baseResult.getData();
                            // An empty or missing next page leaves the list as it is and skips the
                            // redraw.
                            if (caseLists != null && caseLists.size() > 0) {
                                caseList.addAll(caseLists);
                                applyAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if(code.equals("401")){
                        LoginFailure.loginFailure(getContext());
                    }else{
                        // Steps back the page that pull-up advanced, so the next pull-up asks for
                        // the same page again.
                        if (upOrDown.equals("2")) page--;
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }

                // Reached from every branch above, including 401, so the dialog and the pull
                // header close once a reply or failure comes back.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }
}
