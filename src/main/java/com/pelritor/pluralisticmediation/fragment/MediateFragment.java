package com.pelritor.pluralisticmediation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.adapter.MediateAdapter;
import com.pelritor.pluralisticmediation.http.http.Http;
import com.pelritor.pluralisticmediation.http.http.HttpUtils;
import com.pelritor.pluralisticmediation.model.BaseBean;
import com.pelritor.pluralisticmediation.model.mediationList;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * NoticeFragment's "调解" tab: the mediation notices, paged by pull-to-refresh; tapping an unread
 * one marks it read.
 */
public class MediateFragment extends Fragment {
    private View view;
    private MediateAdapter mediateAdapter;
    private PullToRefreshListView mediateListView;
    private int page = 1;
    private int limit = 10;
    /**
     * "1" means replace the list on the next response, "2" means append to it.
     */
    private String upOrDown = "1";
    private ArrayList<mediationList.DataBean> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notice_mediate, container, false);
            initUI();
            initData();
        }
        return view;
    }

    private void initData() {
        HttpUtils.INSTANCE.getApi().medaitionList(page, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<mediationList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(mediationList mediations) {
                        if (mediations.getCode() == 200) {
                            List<mediationList.DataBean> data = mediations.getData();
                            if (upOrDown.equals("1")) {
                                list.clear();
                            }
                            if (data != null) {
                                list.addAll(data);
                            }
                            mediateAdapter.notifyDataSetChanged();
                        }
                        mediateListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mediateListView.onRefreshComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initUI() {
        mediateListView = view.findViewById(R.id.mediateListView);
        mediateAdapter = new MediateAdapter(getActivity(), list);
        mediateListView.setAdapter(mediateAdapter);
        mediateListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mediateListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        ILoadingLayout endLabels = mediateListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");
        mediateListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                page += 1;
                initData();
            }
        });
        mediateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header row is position 0.
                mediationList.DataBean notice = list.get(position - 1);
                if (notice.getIs_read() != 1) {
                    readMsg(notice);
                }
            }
        });
    }

    /**
     * 标记公告已读
     */
    private void readMsg(final mediationList.DataBean notice) {
        Http.INSTANCE.readMsg(notice.getId()).subscribe(new Observer<BaseBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseBean baseBean) {
                if (baseBean.getCode() == 200) {
                    notice.setIs_read(1);
                    mediateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
