/*
 * Fragment that lists news items for a parent category id, using category "6" and pages of 10. It
 * supports pull-down refresh and pull-up loading of more items. The fields page and upOrDown are
 * shared between the refresh listener and the request callback. The listener sets them and calls
 * initData. The callback then either replaces or extends newsList, and it steps page back whenever
 * a pull-up load fails or returns nothing. The inflated view is cached, so the first load runs
 * once per fragment instance. Tapping a row opens the detail screen for that item.
 */
package com.pelritor.pluralisticmediation.activity.service;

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

public class CourtDecisionCaseFragment extends Fragment {


    private LayoutInflater mInflater;
    private View view;
    private PullToRefreshListView refreshListView;
    private HomeAdapter homeAdapter;
    private CustomProgressDialog progressDialog;

    /**
     * Sent as the parent_category_id parameter on every request. It is reloaded from the arguments
     * when the view is first built.
     */
    private String parent_category_id;
    /**
     * One-based page number. A pull-down resets it to 1. A pull-up increments it before the
     * request and undoes the increment if that request brings nothing new.
     */
    private int page = 1;
    private int limit = 10;

    /**
     * "1" means replace the list (the first load and any pull-down). "2" means append (pull-up).
     * Starting at "1" makes the first load a replace.
     */
    private String upOrDown = "1";

    private ArrayList<News> newsList = new ArrayList<News>();

    /**
     * The id is also kept in the arguments, so an instance the framework recreates through the
     * no-argument constructor receives it.
     */
    public CourtDecisionCaseFragment() {
    }

    /**
     * The field is set directly here, but onCreateView reads the value back from the arguments, so
     * both constructors end up on the same path.
     */
    public CourtDecisionCaseFragment(String id) {
        parent_category_id = id;
        Bundle args = new Bundle();
        args.putString("parent_category_id", id);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is built only once. Later calls return the same view, which keeps the list and
        // its state without sending a new request.
        if (view == null) {
            parent_category_id = getArguments().getString("parent_category_id");
            view = inflater.inflate(R.layout.fragment_court_decision_case, container, false);
            initUI();
            initData();
        }

        return view;
    }


    /**
     * Shows a progress dialog and sends a GET request with the current page and limit. The
     * callback reads upOrDown when the response arrives, not when the request was sent.
     */
    private void initData() {
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("parent_category_id", parent_category_id);
        httpTask.addParam("category_id", "6");
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);
        httpTask.execute(ResourceConstants.API_NEWS_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A result code of -1 is treated as a network failure. Any other result has its
                // body parsed for the server's code and message.
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    // If the body is not JSON, or a key is missing, whatever was already read is
                    // kept and the rest stays empty. An empty code falls through to the generic
                    // branch, which shows the message as a toast.
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        // The same body is parsed a second time with fastjson, this time into a
                        // typed list of News.
                        BaseResult<ArrayList<News>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<News>>>() {
                        });
                        // A null data list on a refresh empties the list; the append branch, too,
                        // guards against null and empty pages.
                        if (upOrDown.equals("1")) {
                            ArrayList<News> arrayList = baseResult.getData();
                            newsList.clear();
                            if (arrayList != null) newsList.addAll(arrayList);
                            homeAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<News> arrayList = baseResult.getData();
                            // An empty page appends nothing and takes back the page increment, so
                            // the next pull-up asks for the same page again.
                            if (arrayList != null && arrayList.size() > 0) {
                                newsList.addAll(arrayList);
                                homeAdapter.notifyDataSetChanged();
                            } else {
                                // For example, pages 1 and 2 are loaded and a pull-up asks for
                                // page 3. If page 3 comes back empty, page returns to 2, so the
                                // next pull-up asks for 3 again.
                                page--;
                            }
                        }
                    } else if (code.equals("401")) {

                        // A 401 response is passed to LoginFailure. As with any other failure, a
                        // pull-up puts page back to its previous value.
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
                // Both of these run on every path, so the progress dialog and the pull indicator
                // are always cleared after a response.
                progressDialog.dismiss();
                refreshListView.onRefreshComplete();
            }
        });
    }

    private void initUI() {

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        homeAdapter = new HomeAdapter(getContext(), newsList);
        refreshListView.setAdapter(homeAdapter);
        // BOTH turns on the pull-down header and the pull-up footer. Each one triggers its own
        // callback below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);


        // Shown by the list whenever the adapter has no rows.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, null);
        refreshListView.setEmptyView(emptyView);

        // The arguments (true, false) select the header labels only. The proxy taken below with
        // (false, true) sets the footer labels.
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示


        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time as its last-updated label
                // before the reload starts.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                // The mode and page are set before initData, because the callback decides between
                // replace and append from upOrDown.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // The page is incremented before the request is sent. The callback undoes this if
                // the load fails or is empty.
                page++;
                initData();
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the list is taken by the pull-to-refresh header row, so list
                // position p corresponds to newsList index p - 1.
                String newsId = newsList.get(position - 1).getId();
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id", newsId);
                intent.putExtra("title", "案例详情");
                startActivity(intent);
            }
        });
    }
}
