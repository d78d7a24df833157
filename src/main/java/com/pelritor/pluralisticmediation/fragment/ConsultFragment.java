/*
 * Shows a pull-to-refresh list of entries loaded page by page from the server, each holding a room
 * id and optionally a last message. Tapping a row reports that message as read and then opens the
 * room. The fragment owns the list and passes it to the adapter. Network callbacks change the list
 * on the main thread and then notify the adapter. Before each request, page and upOrDown are set:
 * page says which page to fetch, and upOrDown says whether the result replaces the list (pull-down
 * or resume) or is appended to it (pull-up). The response handler reads both values after the
 * request returns.
 */
package com.pelritor.pluralisticmediation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.adapter.ConsultAdapter;
import com.pelritor.pluralisticmediation.http.http.HttpUtils;
import com.pelritor.pluralisticmediation.im.SessionHelper;
import com.pelritor.pluralisticmediation.model.BaseBean;
import com.pelritor.pluralisticmediation.model.CosultList;
import com.pelritor.pluralisticmediation.model.ImMember;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ConsultFragment extends Fragment {
    /**
     * Inflated once and cached, so the list, adapter and listeners set up in initUI survive when
     * the fragment's view is recreated.
     */
    private View view;
    private ConsultAdapter consultAdapter;
    private PullToRefreshListView policyListView;
    private LinearLayout nodataLayout;
    /**
     * A 1-based page number sent with each request. Pull-down and resume reset it to 1, and
     * pull-up raises it by one before its request.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * "1" means the next response replaces the list, and "2" means the response is appended.
     */
    private String upOrDown = "1";
    /**
     * Handed to the adapter by reference, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ImMember> list = new ArrayList<>();
    private CustomProgressDialog progressDialog;
    private LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initUI run only the first time; later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_consult, container, false);
            initUI();
        }
        // The cached view may still be attached to a container from an earlier creation, and a
        // view that has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume.
        upOrDown = "1";
        page = 1;
        initData();
    }

    private void initData() {
        // The request runs on the io scheduler and results arrive on the main thread, which the
        // adapter and list-view calls in the callbacks require.
        HttpUtils.INSTANCE.getApi().consultList(page, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosultList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CosultList consultList) {
                        // Only code 200 updates the list; any other code leaves it unchanged and
                        // gives back the page a pull-up took. Either way the refresh indicator ends.
                        if (consultList.getCode() == 200) {
                            ArrayList<ImMember> consulties = consultList.getData();
                            // Replace mode clears the list and notifies the adapter even when the
                            // data is null, so an empty response leaves an empty list on screen.
                            if (upOrDown.equals("1")) {
                                list.clear();
                                if (consulties != null) {
                                    list.addAll(consulties);
                                }
                                consultAdapter.notifyDataSetChanged();
                            } else {
                                // Append mode skips a null or empty page, leaving both the list
                                // and the adapter untouched.
                                if (consulties != null && consulties.size() > 0) {
                                    list.addAll(consulties);
                                    consultAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (upOrDown.equals("2")) {
                            page--;
                        }
                        policyListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Suppose the list is at page 2. A pull-up sets page to 3, and if that
                        // request fails, page returns to 2, so the next pull-up asks for page 3
                        // again.
                        if (upOrDown.equals("2")) page--;
                        policyListView.onRefreshComplete();
                        Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initUI() {
        nodataLayout = view.findViewById(R.id.nodataLayout);
        policyListView = view.findViewById(R.id.policyListView);
        consultAdapter = new ConsultAdapter(getActivity(), list);
        policyListView.setAdapter(consultAdapter);
        // BOTH enables pull-down and pull-up, which are handled by the two methods of the listener
        // below.
        policyListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = policyListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
        // 设置上拉刷新文本
        ILoadingLayout endLabels = policyListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        policyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新开始
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Stamps the current date and time as the last-updated label before page 1 is
                // reloaded.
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
        policyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list view places its refresh header before the data rows, so
                // item positions run one past the list index: position 1 maps to list entry 0.
                ImMember imMember = list.get(position - 1);
                if (imMember.getLast_msg() != null) {
                    String lastMsgId = imMember.getLast_msg().getId();
                    // Only a non-empty last-message id is reported as read; the room is opened in
                    // either case.
                    if (!TextUtils.isEmpty(lastMsgId)) {
                        int lastMsgIds = Integer.valueOf(lastMsgId);
                        readMsg(imMember.getRoom_id(), imMember.getLast_msg().getId());
                    }
                }
                String roomId = list.get(position - 1).getRoom_id();
                // Runs right after readMsg has only started its request, so the room opens without
                // waiting for the read report.
                SessionHelper.startTeamSession(getActivity(), roomId, "1", true, false);
            }
        });
    }

    /**
     * Every callback is empty, so neither success nor failure changes the list or shows anything
     * to the user.
     */
    private void readMsg(String roomId, String lastMsgId) {
        HttpUtils.INSTANCE.getApi().readImMsg(roomId, lastMsgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseBean baseBean) {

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
