/*
 * A fragment that lists cases with status "applying", a page at a time. Pulling down reloads the
 * list and pulling up appends the next page. onCreateView inflates the layout only once and keeps
 * it in view, so initUI and the first initData run once per fragment instance, even if the view is
 * asked for again. Each initData shows a progress dialog, and the callback dismisses it after
 * updating caseList according to upOrDown, which the pull handlers set along with page. A row tap
 * opens ApplyCaseDetailActivity, and a 1001 result from it reloads from page one.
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

/**
 * 申请处理
 */
public class MineApplyFragment extends Fragment {

    /**
     * Root view kept across onCreateView calls; it is null until the first call.
     */
    private View view;

    private LayoutInflater mInflater;

    private CustomProgressDialog progressDialog;

    private PullToRefreshListView orgListView;

    private ApplyAdapter applyAdapter;

    /**
     * Page sent to the server: 1 after a pull-down or reload, and raised by one on each pull-up.
     */
    private int page = 1;

    private int limit = 10;

    /**
     * "1" makes the reply replace caseList and "2" makes it append.
     */
    private String upOrDown = "1"; // 默认1，下拉刷新

    /**
     * ApplyAdapter holds this same list, so it is only changed in place.
     */
    private ArrayList<CaseList> caseList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Building the view only when it is null stops the list, adapter and listeners from being
        // rebuilt and avoids a second initial request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mine_apply, container, false);
            initUI();
            initData();
        }
        return view;
    }

    private void initUI() {
        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        applyAdapter = new ApplyAdapter(getContext(), caseList);
        orgListView.setAdapter(applyAdapter);
        // BOTH turns on the pull-down header and the pull-up footer configured below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 下拉进度条样式设置
        ILoadingLayout proxy = orgListView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        proxy.setRefreshingLabel("正在载入...");// 刷新时
        proxy.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // 上拉加载样式设置
        ILoadingLayout proxyFoot = orgListView.getLoadingLayoutProxy(false, true);
        proxyFoot.setPullLabel("上拉加载...");
        proxyFoot.setRefreshingLabel("正在载入...");
        proxyFoot.setReleaseLabel("放开加载...");

        // 添加下拉刷新
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts the current date and time, abbreviated, on the pull header.
                String text = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is raised before the request, and the callback lowers it again if that page
                // fails.
                page += 1;
                initData();
            }
        });

        /** item点击监听 **/
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 跳转到详情界面
                String caseId = caseList.get(position-1).getId();
                Intent intent = new Intent(getContext(), ApplyCaseDetailActivity.class);
                intent.putExtra("id", caseId);
                // The detail screen receives the case id and the "distributeApply" tag; request
                // code 0 is not checked on return.
                intent.putExtra("tag", "distributeApply");
                startActivityForResult(intent,0);
            }
        });
    }

    private void initData() {
        // A new dialog is shown for each request and dismissed at the end of the callback,
        // whichever branch runs.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        // Asks only for cases in the applying state, at most limit rows at a time.
        task.addParam("status", "applying");
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_CASE_DISTRIBUTE_LIST_URL,
                "GET", new HttpTaskCallBack() {

                    @Override
                    public void callBack(HttpResult result) {
                        // -1 from HttpTask means no usable reply; any other value means there is a
                        // body to parse.
                        if (result.code != -1) {
                            String code = "", message = "";
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        result.result);
                                code = jsonObject.getString("code");
                                message = jsonObject.getString("message");

                            } catch (JSONException e) {
                                // If parsing fails, code stays empty and the last branch runs: it
                                // shows a toast with whatever message was read and, on load-more,
                                // rolls page back.
                                e.printStackTrace();
                            }
                            if (code.equals("200")) {
                                BaseResult<ArrayList<CaseList>> baseResult = JSON
                                        .parseObject(result.result,
                                                new TypeReference<BaseResult<ArrayList<CaseList>>>() {
                                                });
                                if (upOrDown.equals("1")) {
                                    ArrayList<CaseList> cases = baseResult.getData();
                                    caseList.clear();
                                    // On reload, a null data field leaves the list empty.
                                    if (cases != null) caseList.addAll(cases);
                                    applyAdapter.notifyDataSetChanged();
                                } else if (upOrDown.equals("2")) {
                                    ArrayList<CaseList> data = baseResult.getData();
                                    // On load-more, an empty or null page leaves the list
                                    // unchanged.
                                    if (data != null && data.size() > 0) {
                                        caseList.addAll(data);
                                        applyAdapter.notifyDataSetChanged();
                                    }
                                }
                            }else if(code.equals("401")){
                                // A 401 reply goes to LoginFailure without changing page.
                                LoginFailure.loginFailure(getContext());
                            }else {
                                // Rolls back the pull-up increment. For example, with page 1
                                // shown, a pull-up makes it 2, a server error returns it to 1, and
                                // the next pull-up asks for 2 again.
                                if (upOrDown.equals("2")) page--;
                                Toast.makeText(getContext(), message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (upOrDown.equals("2")) page--;
                            Toast.makeText(getContext(), "网络异常",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every path, together with onRefreshComplete, so neither the
                        // dialog nor the pull indicator stays on screen.
                        progressDialog.dismiss();
                        orgListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on result code 1001 from the detail screen, from page 1, replacing the
        // list.
        if(resultCode == 1001){
            // Setting upOrDown to "1" makes the callback clear caseList before refilling it, so
            // rows are not duplicated.
            upOrDown = "1";
            page = 1;
            initData();
        }
    }
}
