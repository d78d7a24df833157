/*
 * Lists news cases in a pull-to-refresh list for the parent category id given at construction.
 * onCreateView inflates the view and starts the first load only once. Pull-down resets to page 1
 * and replaces the list, while pull-up advances the page and appends to it. Every load goes
 * through initData, whose callback reads the shared page and upOrDown fields to decide whether to
 * replace or append and when to roll back the page. On each reply, the callback closes the
 * progress dialog and ends the refresh spinner.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.annotation.SuppressLint;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Intent;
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
import com.pelritor.pluralisticmediation.activity.home.NewsDetailActivity;
import com.pelritor.pluralisticmediation.adapter.HomeAdapter;
import com.pelritor.pluralisticmediation.model.News;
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

@SuppressLint("ValidFragment")
public class ServiceCaseFragment extends Fragment{
    private View view;
    private LayoutInflater mInflater;
    private PullToRefreshListView refreshListView;
    /**
     * One-based page number, sent with limit rows per request.
     */
    private int page = 1;
    private int limit = 10;
    private String upOrDown = "1";// "1" 下拉刷新, "2" 上拉加载
    private HomeAdapter homeAdapter;
    /**
     * Shared with HomeAdapter, which displays this same list; every change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    private String parent_category_id;
    /**
     * A new dialog is shown for each request and dismissed in that request's callback.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Used when the system recreates the fragment; the arguments saved by the other constructor
     * are restored with it.
     */
    public ServiceCaseFragment() {
    }

    @SuppressLint("ValidFragment")
    public ServiceCaseFragment(String parent_category_id) {
        this.parent_category_id = parent_category_id;
        Bundle args = new Bundle();
        args.putString("parent_category_id", parent_category_id);
        // Saving the id in the arguments lets onCreateView read it again after the fragment is
        // recreated.
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is kept in a field. When onCreateView is called again, for example when the
        // pager rebuilds a page, the cached view is returned without another inflate or load.
        if (view == null) {
            // Read from the arguments instead of the constructor field, so a new instance and a
            // recreated one get the same id.
            parent_category_id = getArguments().getString("parent_category_id");
            //初始的Fragment的视图
            view = mInflater.inflate(R.layout.fragment_service_case, container, false);
            initUI();
            initData();
        }
        return view;
    }

    private void initData() {
        progressDialog = CustomProgressDialog.show(getContext(),"",true,null);
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("parent_category_id", parent_category_id);
        // Fixed category "5", the same value ServiceCaseActivity sends for its banners.
        httpTask.addParam("category_id","5");
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);
        httpTask.execute(ResourceConstants.API_NEWS_LIST_URL,"GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code == -1) {//失败
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    // On a network failure during pull-up, the page number is taken back; for
                    // example, 3 returns to 2, so the next pull-up asks for page 3 again.
                    if (upOrDown.equals("2")) page--;
                } else {
                    // Both start empty, so a reply that fails to parse falls through to the last
                    // branch and shows an empty toast.
                    String code = "";
                    String message = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(code.equals("200")){
                        BaseResult<ArrayList<News>> commonResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<News>>>() {});
                        if(upOrDown.equals("1")){
                            // A pull-down replaces the whole list; a null data field empties it.
                            ArrayList<News> data = commonResult.getData();

                            newsList.clear();
                            if (data != null) newsList.addAll(data);
                            homeAdapter.notifyDataSetChanged();
                        }else if(upOrDown.equals("2")){
                            ArrayList<News> data = commonResult.getData();
                            // An empty or null page on a pull-up leaves the list as it is and
                            // takes back the page increment.
                            if(data!=null&&data.size()>0){
                                newsList.addAll(data);
                                homeAdapter.notifyDataSetChanged();
                            }else {
                                page--;
                            }
                        }
                    }else if(code.equals("401")){
                        //loginFailure
                        LoginFailure.loginFailure(getContext());
                        // For a 401 reply, the login-failure handler runs, and a pull-up page is
                        // rolled back as in the other failure paths.
                        if (upOrDown.equals("2")) page--;
                    }else {
                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                        if (upOrDown.equals("2")) page--;
                    }

                }
                // Runs for every outcome, so neither the dialog nor the refresh spinner is left
                // showing.
                progressDialog.dismiss();
                /// 更新数据  更新完后调用该方法结束刷新
                refreshListView.onRefreshComplete();
            }
        });

    }

    private void initUI() {
        refreshListView = view.findViewById(R.id.refreshListView);
        homeAdapter = new HomeAdapter(getContext(), newsList);
        refreshListView.setAdapter(homeAdapter);
        //下拉上拉刷新
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置空数据展示
        View view = getActivity().getLayoutInflater().inflate(R.layout.empty_view, null);
        // Shown by the list while newsList is empty.
        refreshListView.setEmptyView(view);
        // 下拉状态标签
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // 上拉状态标签
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        // 下拉刷新、上拉加载
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Time and date of this refresh, abbreviated, are set as the pull-down's
                // last-updated label before reloading.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                upOrDown = "1";
                // Reset so that a pull-down always fetches the first page, which then replaces the
                // list.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                upOrDown = "2";
                // page goes up before the request; the callback takes it back if the load fails or
                // brings no rows.
                page++;
                initData();
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position 1 is the first news item, so one is subtracted before
                // indexing newsList.
                String newsId = newsList.get(position-1).getId();
                Intent intent = new Intent(ServiceCaseFragment.this.getContext(), NewsDetailActivity.class);
                intent.putExtra("id",newsId);
                intent.putExtra("title","案例详情");
                // Only the case id and the title are passed; the detail screen gets no header or
                // user extras from here.
                startActivity(intent);
            }
        });
    }
}
