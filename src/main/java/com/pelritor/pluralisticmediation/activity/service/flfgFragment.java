/*
 * Lists news items for one parent category in a pull-to-refresh list, loaded ten at a time from
 * the news list API. Pulling down resets to page 1 and replaces the list; pulling up raises the
 * page and appends the next one. upOrDown tells the shared initData callback which of the two it
 * is handling, and page is wound back when a load-more request fails or returns nothing. Tapping
 * an item opens NewsDetailActivity with its id.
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

/**
 * Lint flags the one-argument constructor. That constructor also stores its value in the arguments
 * Bundle, so a fragment rebuilt through the empty constructor reads the value back in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class flfgFragment extends Fragment {
    /**
     * The inflated root is kept and returned on later onCreateView calls, so the list and its
     * loaded items survive without a new request.
     */
    private View view;
    private LayoutInflater mInflater;

    private HomeAdapter homeAdapter;
    private PullToRefreshListView refreshListView;

    private CustomProgressDialog progressDialog;

    /**
     * page is 1-based; limit is sent as the page size.
     */
    private int page = 1;
    private int limit = 10;

    /**
     * "1" marks a refresh and "2" a load-more; the pull listeners set it before each initData
     * call, and the callback reads it.
     */
    private String upOrDown = "1";

    private ArrayList<News> newsList = new ArrayList<News>();

    private String parent_category_id;
    public flfgFragment() {
    }
    public flfgFragment(String parent_category_id) {
        this.parent_category_id=parent_category_id;
        Bundle args = new Bundle();
        args.putString("parent_category_id", parent_category_id);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        // Only the first call inflates, reads the category id and starts the first load. initUI
        // must run before initData, because the callback uses homeAdapter and refreshListView.
        if (view == null) {
            parent_category_id = getArguments().getString("parent_category_id");
            view = inflater.inflate(R.layout.fragment_flfg, container, false);
            initUI();
            initData();
        }

        return view;
    }

    private void initData() {
        // Each call shows its own dialog and sends the parent category, a fixed category_id, page
        // and limit as GET parameters.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);

            HttpTask httpTask = new HttpTask(getContext());
            httpTask.addParam("parent_category_id",parent_category_id);
            httpTask.addParam("category_id","2");
            httpTask.addParam("page", page);
            httpTask.addParam("limit", limit);
            httpTask.execute(ResourceConstants.API_NEWS_LIST_URL, "GET", new HttpTaskCallBack() {
                @Override
                public void callBack(HttpResult httpResult) {
                    // Every failure path in load-more mode undoes the page++ from
                    // onPullUpToRefresh: for example, page 3 becomes 4 on the pull and drops back
                    // to 3.
                    if (httpResult.code != -1) {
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
                            BaseResult<ArrayList<News>> getNewsResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<ArrayList<News>>>() {
                            });

                            // A refresh clears the list and adds every item returned; a null data
                            // field leaves it empty.
                            if (upOrDown.equals("1")) {
                                ArrayList<News> refreshNewsList = getNewsResult.getData();
                                newsList.clear();
                                if (refreshNewsList != null) newsList.addAll(refreshNewsList);
                                homeAdapter.notifyDataSetChanged();
                            } else if (upOrDown.equals("2")) {
                                ArrayList<News> loadNewsList = getNewsResult.getData();
                                // An empty next page leaves the list unchanged, and page takes
                                // back its increment.
                                if (loadNewsList != null && loadNewsList.size() > 0) {
                                    newsList.addAll(loadNewsList);
                                    homeAdapter.notifyDataSetChanged();
                                } else {
                                    page--;
                                }
                            }
                        } else if (code.equals("401")) {
                            LoginFailure.loginFailure(getContext());
                            if (upOrDown.equals("2")) page--;
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            if (upOrDown.equals("2")) page--;
                        }
                    } else {
                        Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        if (upOrDown.equals("2")) page--;
                    }
                    // Both run on every path, so the pull indicator is also reset after the first
                    // load, which no pull started.
                    progressDialog.dismiss();
                    refreshListView.onRefreshComplete();
                }
            });
    }

    private void initUI() {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);

        // newsList is never reassigned, only cleared and filled, so the adapter is built once over
        // it and notifyDataSetChanged redraws the changes.
        homeAdapter = new HomeAdapter(getContext(),newsList);
        refreshListView.setAdapter(homeAdapter);

        // BOTH allows pulling down at the top and pulling up at the bottom; the two label proxies
        // below set the header text and the footer text separately.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 下拉刷新文本
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        // 上拉加载文本
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新(从始至终)
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time as an abbreviated date and time for the last-updated
                // label.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                upOrDown = "1";
                // A refresh always restarts at page 1, dropping any pages appended before it.
                page = 1;
                initData();
            }

            // 上拉加载更多(实际是添加)
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is raised before the request, so the request asks for the next page.
                page++;
                initData();
            }

        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the list's header row, so the first news item arrives as
                // position 1 and maps to index 0.
                String newsId = newsList.get(position - 1).getId();

                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id",newsId);
                intent.putExtra("title", "法律法规");
                startActivity(intent);
            }
        });
    }
}
