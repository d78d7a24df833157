/*
 * Shows a pull-to-refresh list of News items loaded from the news-list API for the stored parent
 * category and a fixed category_id of "3", and opens a detail screen when a row is tapped.
 * onCreateView builds the list and starts the first fetch once. Pulling down reloads page 1 and
 * replaces the list, and pulling up asks for the next page and appends it. The pull handlers set
 * page and upOrDown before calling initData, and the response callback reads both fields to decide
 * whether to replace or append, and whether to roll page back.
 */
package com.pelritor.pluralisticmediation.activity.service;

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

public class flwsFragment extends Fragment {

    private View view;
    private LayoutInflater mInflater;
    private PullToRefreshListView refreshListView;
    private HomeAdapter homeAdapter;
    /**
     * 1-based page number sent to the server. A pull-up raises it before the request, and any
     * pull-up that brings nothing back lowers it again, so it always names the last page actually
     * shown.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Load mode read by the response callback: "1" replaces newsList, "2" appends to it. Any other
     * value would leave the list untouched on success.
     */
    private String upOrDown = "1";
    private CustomProgressDialog progressDialog;
    /**
     * Mutated in place and never reassigned, because it is the list handed to the adapter in
     * initUI. Each change is followed by notifyDataSetChanged.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    private String parent_category_id;
    /**
     * No-argument constructor kept so the framework can re-create the fragment. The category then
     * comes only from the saved arguments.
     */
    public flwsFragment() {
    }
    /**
     * Also copies the category into the argument Bundle, since onCreateView reads it from there
     * rather than from the field.
     */
    public  flwsFragment(String parent_category_id){
        this.parent_category_id = parent_category_id;
        Bundle args = new Bundle();
        args.putString("parent_category_id", parent_category_id);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated view is kept across onCreateView calls, so the UI setup and the first fetch
        // run once per fragment instance and an existing list is not refetched.
        if (view == null) {
            // Requires arguments to be set, as the one-argument constructor does. With the bare
            // constructor and no arguments, getArguments() returns null.
            parent_category_id = getArguments().getString("parent_category_id");
            view = inflater.inflate(R.layout.fragment_flws, container, false);
            initUI();
            initData();
        }
        return view;
    }

    /**
     * Sends one GET for the current page with limit rows and handles the reply asynchronously. All
     * branching happens in the callback, using the values page and upOrDown hold when the reply
     * arrives, not when it was sent.
     */
    private void initData() {
        // Shown on every call, including pull-to-refresh, and dismissed at the end of the callback
        // whatever the outcome.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("parent_category_id",parent_category_id);
        httpTask.addParam("category_id", "3");
        httpTask.addParam("page",page);
        httpTask.addParam("limit",limit);
        httpTask.execute(ResourceConstants.API_NEWS_LIST_URL, "GET",
                new HttpTaskCallBack() {
                    @Override
                    public void callBack(HttpResult result) {
                        // A code of -1 marks a request that got no usable reply. The else branch
                        // below handles it.
                        if (result.code != -1) {
                            String code = "";
                            String message = "";
                            // If the body is not JSON, code stays empty. If only message is
                            // missing, code is kept and message stays empty. Either way a code
                            // other than "200" or "401" falls to the toast branch.
                            try {
                                JSONObject mResult = new JSONObject(result.result);
                                code = mResult.getString("code");
                                message = mResult.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (code.equals("200")) {
                                // The body is parsed a second time into typed objects. getData()
                                // may be null, which both branches below guard against.
                                BaseResult<ArrayList<News>> baseResult = JSON.parseObject(result.result,  new TypeReference<BaseResult<ArrayList<News>>>() {});
                                if (upOrDown.equals("1")) {
                                    ArrayList<News> tempList = baseResult.getData();
                                    newsList.clear();
                                    // A null data list still clears the screen on refresh, leaving
                                    // it empty.
                                    if (tempList != null) newsList.addAll(tempList);
                                    homeAdapter.notifyDataSetChanged();
                                } else if (upOrDown.equals("2")) {
                                    ArrayList<News> tempList = baseResult.getData();
                                    // An empty or null next page changes nothing and takes back
                                    // the page the pull-up handler advanced.
                                    if (tempList != null && tempList.size() > 0) {
                                        newsList.addAll(tempList);
                                        homeAdapter.notifyDataSetChanged();
                                    } else {
                                        page--;
                                    }
                                }
                            } else if (code.equals("401")) {
                                // On "401", nothing is shown in the list. A pull-up still gives
                                // back its page increment.
                                LoginFailure.loginFailure(getContext());
                                if (upOrDown.equals("2")) page--;
                            } else {
                                // Any other server code shows the server's message. For example,
                                // page 3 pulled up to 4 and rejected goes back to 3, so the next
                                // pull asks for 4 again.
                                Toast.makeText(getContext(), message,
                                        Toast.LENGTH_SHORT).show();
                                if (upOrDown.equals("2")) page--;
                            }

                        } else {
                            Toast.makeText(getContext(), "网络异常",
                                    Toast.LENGTH_SHORT).show();
                            if (upOrDown.equals("2")) page--;
                        }

                        // Runs after every branch, so the dialog closes and the pull header or
                        // footer is released even when the load failed.
                        progressDialog.dismiss();
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    private void initUI() {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        homeAdapter = new HomeAdapter(getContext(), newsList);
        refreshListView.setAdapter(homeAdapter);
        // BOTH turns on the pull-down and pull-up gestures, which route to the two listener
        // methods below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = refreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        // 上拉加载下拉刷新监听
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(getContext()
                                        .getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        upOrDown = "1";
                        // Refresh always restarts at page 1, so a later pull-up continues from
                        // page 2.
                        page = 1;
                        initData();
                        // 下拉刷新
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        upOrDown = "2";
                        // Incremented before the request is sent. The callback decrements it again
                        // if the page comes back empty or fails.
                        page++;
                        initData();
                    }
                });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is shifted down by one before indexing newsList, so the row at
                // position 1 opens item 0.
                News news = newsList.get(i - 1);
                String id = news.getId();
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id",id);
                // Fixed title and an isLaw flag are passed along with the item id for
                // NewsDetailActivity to read.
                intent.putExtra("title","法律文书");
                intent.putExtra("isLaw",true);
                startActivity(intent);
            }
        });
    }
}
