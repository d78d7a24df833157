/*
 * Displays a pull-to-refresh list of News fetched from the news-list API for the stored parent
 * category with category_id fixed at "1", and a tap starts NewsDetailActivity for that item. The
 * first fetch runs once when the view is first built. A downward pull reloads page 1 over the
 * list, and an upward pull fetches the following page and adds it to the end. The listener methods
 * write page and upOrDown and then call initData, and its callback uses those same fields to
 * choose between replacing and appending and to undo a failed page advance.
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

public class zcwjFragment extends Fragment {

    private View view;
    private LayoutInflater mInflater;
    private PullToRefreshListView refreshListView;
    private HomeAdapter homeAdapter;
    /**
     * Page requested from the server, starting at 1. It is advanced before a pull-up request and
     * restored whenever that pull-up yields no rows or fails.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * "1" means the next successful reply replaces newsList, and "2" means it is appended. The
     * callback checks it at reply time.
     */
    private String upOrDown = "1";
    private CustomProgressDialog progressDialog;
    /**
     * Only ever cleared and filled, never replaced, since the adapter was built around this
     * object. Every change is followed by notifyDataSetChanged.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    private String parent_category_id;
    /**
     * Used when the fragment is re-created by the framework. In that case the category is read
     * back from the arguments in onCreateView.
     */
    public zcwjFragment() {
    }
    /**
     * The category is written to the arguments as well as to the field, because onCreateView
     * overwrites the field from the arguments.
     */
    public  zcwjFragment(String parent_category_id){
        this.parent_category_id = parent_category_id;
        Bundle args = new Bundle();
        args.putString("parent_category_id", parent_category_id);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is built once and reused. Later onCreateView calls return it without re-running
        // setup or refetching data.
        if (view == null) {
            // Throws if no arguments were set, as with a bare instance from the no-argument
            // constructor.
            parent_category_id = getArguments().getString("parent_category_id");
            view = inflater.inflate(R.layout.fragment_zcwj, container, false);
            initUI();
            initData();
        }
        return view;
    }

    /**
     * Issues the GET for page and limit, then finishes in the callback. Pull handlers must set
     * upOrDown and page before calling it, because the callback reads them when the reply comes
     * in.
     */
    private void initData() {
        // A new dialog is shown per request and dismissed after the callback's branches, on
        // success or failure.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("parent_category_id",parent_category_id);
        httpTask.addParam("category_id", "1");
        httpTask.addParam("page",page);
        httpTask.addParam("limit",limit);
        httpTask.execute(ResourceConstants.API_NEWS_LIST_URL, "GET",
                new HttpTaskCallBack() {
                    @Override
                    public void callBack(HttpResult result) {
                        // A code of -1 means no usable reply reached the callback, and the else
                        // branch shows a network-error toast.
                        if (result.code != -1) {
                            String code = "";
                            String message = "";
                            // On a parse failure, code keeps its empty default, so the reply is
                            // treated as an error and its message (possibly empty) is toasted.
                            try {
                                JSONObject mResult = new JSONObject(result.result);
                                code = mResult.getString("code");
                                message = mResult.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (code.equals("200")) {
                                // The body is parsed again into typed News objects. The data list
                                // may be null.
                                BaseResult<ArrayList<News>> baseResult = JSON.parseObject(result.result,  new TypeReference<BaseResult<ArrayList<News>>>() {});
                                if (upOrDown.equals("1")) {
                                    ArrayList<News> tempList = baseResult.getData();
                                    newsList.clear();
                                    // A refresh that returns null data still clears what was on
                                    // screen.
                                    if (tempList != null) newsList.addAll(tempList);
                                    homeAdapter.notifyDataSetChanged();
                                } else if (upOrDown.equals("2")) {
                                    ArrayList<News> tempList = baseResult.getData();
                                    // An empty next page is ignored, and page takes back its
                                    // increment.
                                    if (tempList != null && tempList.size() > 0) {
                                        newsList.addAll(tempList);
                                        homeAdapter.notifyDataSetChanged();
                                    } else {
                                        page--;
                                    }
                                }
                            } else if (code.equals("401")) {
                                // On "401", the list is unchanged and a pull-up's page advance is
                                // undone.
                                LoginFailure.loginFailure(getContext());
                                if (upOrDown.equals("2")) page--;
                            } else {
                                // Shows the server's message for any other code. For example, page
                                // 5 pulled to 6 and rejected returns to 5, so the next pull-up
                                // retries 6.
                                Toast.makeText(getContext(), message,
                                        Toast.LENGTH_SHORT).show();
                                if (upOrDown.equals("2")) page--;
                            }

                        } else {
                            Toast.makeText(getContext(), "网络异常",
                                    Toast.LENGTH_SHORT).show();
                            if (upOrDown.equals("2")) page--;
                        }

                        progressDialog.dismiss();
                        // Closes the pull-to-refresh indicator. Without it the header or footer
                        // would stay in its loading state.
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    private void initUI() {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        homeAdapter = new HomeAdapter(getContext(), newsList);
        refreshListView.setAdapter(homeAdapter);
        // Enables both gestures, which arrive as onPullDownToRefresh and onPullUpToRefresh below.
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
                        // Resets to the first page, so the reply replaces the list and paging
                        // restarts from there.
                        page = 1;
                        initData();
                        // 下拉刷新
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        upOrDown = "2";
                        // Advanced before the fetch so the request asks for the next page. The
                        // callback takes it back if nothing is added.
                        page++;
                        initData();
                    }
                });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // newsList is indexed one below the clicked position, so the row at position 1
                // maps to item 0.
                News news = newsList.get(i - 1);
                String id = news.getId();
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id",id);
                // The item id and a fixed title string are the only extras passed to the detail
                // screen.
                intent.putExtra("title","政策文件");
                startActivity(intent);
            }
        });
    }
}
