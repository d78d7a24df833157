/*
 * Shows a paged news list for parent category 4 and the category from getCategoryId in a
 * pull-to-refresh list. onCreateView inflates the layout once, then initUI builds the adapter over
 * newsList and the pull listeners, and initData sends the first request. Pull-down resets to page
 * 1 and replaces the list; pull-up advances the page and appends, with upOrDown telling the shared
 * callback which of the two to do. Each response path ends by dismissing the dialog and finishing
 * the refresh animation, and a tap opens NewsDetailActivity for the tapped item.
 */
package com.pelritor.pluralisticmediation.activity.home;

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

public class ImageNewsFragment extends Fragment {
    private View view;
    private LayoutInflater mInflater;
    /**
     * Page number sent with each request, starting at 1; pull-up raises it before the request and
     * a failed append lowers it again.
     */
    private int page = 1;
    /**
     * Page size, sent as the limit parameter.
     */
    private int limit = 10;
    /**
     * "1" makes the callback replace newsList and "2" makes it append; the pull listeners set it
     * before each initData call.
     */
    private String upOrDown = "1";
    private PullToRefreshListView refreshListView;
    private HomeAdapter homeAdapter;
    /**
     * Backing list handed to HomeAdapter; it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<News> newsList = new ArrayList<>();

    private CustomProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        // Once the view is cached, later onCreateView calls return it without rebuilding the list
        // or requesting data again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_image_news, container, false);
            initUI();
            initData();
        }

        return view;
    }

    /**
     * Requests the current page; the callback reads upOrDown when the reply arrives, not when the
     * request is made, so the listeners set it and page before calling.
     */
    private void initData() {
        //显示加载圈
        progressDialog = CustomProgressDialog.show(getContext(), "",
                true, null);

        HttpTask task = new HttpTask(getContext());
        task.addParam("parent_category_id", "4");
        task.addParam("category_id", getCategoryId());
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(
                ResourceConstants.API_NEWS_LIST_URL, "GET",
                new HttpTaskCallBack() {
                    @Override
                    public void callBack(HttpResult result) {
                        if (result.code == -1) {
                            Toast.makeText(getContext(), "网络异常",
                                    Toast.LENGTH_SHORT).show();
                            // Rolling back keeps page in step with what is loaded: pulling up from
                            // page 2 makes it 3, a failure returns it to 2, and the next pull-up
                            // asks for page 3 again.
                            if (upOrDown.equals("2")) page--;
                        } else {
                            String code = "";
                            String message = "";
                            // code and message start empty; a body that is not JSON, or lacks a
                            // field, leaves the unread ones empty, and an empty code is handled by
                            // the final else branch as an error.
                            try {
                                JSONObject json = new JSONObject(result.result);
                                code = json.getString("code");
                                message = json.getString("message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (code.equals("200")) {
                                BaseResult<ArrayList<News>> newsResult = JSON.parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<News>>>() {
                                        });

                                // A refresh clears newsList even when data is null, so an empty
                                // reply leaves an empty list and the empty view is shown.
                                if (upOrDown.equals("1")) {
                                    ArrayList<News> newsArrayList = newsResult.getData();
                                    newsList.clear();
                                    if (newsArrayList != null) newsList.addAll(newsArrayList);
                                    homeAdapter.notifyDataSetChanged();
                                } else if (upOrDown.equals("2")) {
                                    ArrayList<News> newsArrayList = newsResult.getData();
                                    // An empty or null page appends nothing and page is not rolled
                                    // back, so after the last page each pull-up asks for a higher
                                    // page number.
                                    if (newsArrayList != null && newsArrayList.size() > 0) {
                                        newsList.addAll(newsArrayList);
                                        homeAdapter.notifyDataSetChanged();
                                    }
                                }

                            } else if (code.equals("401")) {
                                // On 401 any append is undone and LoginFailure takes over with the
                                // context; no toast is shown here.
                                if (upOrDown.equals("2")) page--;
                                LoginFailure.loginFailure(getContext());
                            } else {
                                if (upOrDown.equals("2")) page--;
                                Toast.makeText(getContext(), message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        //隐藏加载圈
                        progressDialog.dismiss();

                        // Runs after every branch, including errors, so the pull header or footer
                        // leaves its loading state.
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Supplies category_id for the list request; a subclass can override it to list another
     * category under the same parent, and this class returns 9.
     */
    protected String getCategoryId() {
        return "9";
    }

    private void initUI() {
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.refreshListView);
        homeAdapter = new HomeAdapter(getContext(), newsList);
        refreshListView.setAdapter(homeAdapter);

        // BOTH enables the pull-down start labels and the pull-up end labels configured below.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        refreshListView.setEmptyView(emptyView);

        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");

        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Stamps the pull-down header with the current date and time in
                        // abbreviated form before reloading.
                        String label = DateUtils.formatDateTime(getContext()
                                        .getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);

                        upOrDown = "1";
                        page = 1;

                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        upOrDown = "2";
                        page = page + 1;

                        initData();
                    }
                });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is one higher than the newsList index here, so position 1 opens
                // newsList.get(0).
                News news = newsList.get(position - 1);
                String newsId = news.getId();

                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id", newsId);
                intent.putExtra("title", "新闻详情");
                startActivity(intent);
            }
        });
    }
}
