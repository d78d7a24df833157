/*
 * Shows a news feed screen made of a pull-to-refresh list of recommended news, under a head view
 * that holds an image banner, the stored user's avatar, name and certification state, and
 * shortcuts to the mediation, service organisation and more-news screens. onCreateView builds
 * everything once and caches the view. initUI wires the list and head view, initData requests one
 * page of news and installs the pull listeners, and initBanner fetches the banner images through
 * an Rx call. The user that initSetData loads is kept in a field that the head view's click
 * handlers read, and it is reloaded on a 1001 activity result or a matching EventBus event. The
 * page, limit and upOrDown fields carry the paging state from a pull gesture to the request
 * callback.
 */
package com.pelritor.pluralisticmediation.activity.index;

import android.app.Dialog;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.home.MoreNewsActivity;
import com.pelritor.pluralisticmediation.activity.home.NewsDetailActivity;
import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.activity.login.RegisterActivity;
import com.pelritor.pluralisticmediation.activity.mine.CertificationActivity;
import com.pelritor.pluralisticmediation.activity.mine.InfoActivity;
import com.pelritor.pluralisticmediation.activity.mine.MyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.ApplyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceOrgActivity;
import com.pelritor.pluralisticmediation.adapter.HomeAdapter;
import com.pelritor.pluralisticmediation.http.http.HttpUtils;
import com.pelritor.pluralisticmediation.model.BannerList;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.model.News;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nim.uikit.task.model.User;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment {
    private View view;
    private PullToRefreshListView refreshListView;
    private HomeAdapter homeAdapter;

    /**
     * Page number sent with each news request, starting at 1. A pull-down resets it to 1, and a
     * pull-up raises it before the request and lowers it again if that request fails.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Tells the callback how to merge a response. "1" replaces newsList (first load and
     * pull-down), and "2" appends to it (pull-up); only "2" rolls page back on failure.
     */
    private String upOrDown = "1";
    /**
     * Handed to HomeAdapter in initUI and only changed in place, by clear and addAll followed by
     * notifyDataSetChanged; the field itself is never reassigned.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Banner banner;
    private CustomProgressDialog progressDialog;
    private TextView serverNameTextView;
    private CircleImageView serverImageView;
    /**
     * Set only by initSetData. Null means no user is stored, and the click handlers below branch
     * on it.
     */
    private User user;
    private TextView infoTextView;
    /**
     * Written by the CertifiyDialog constructor and read by its setOnPositiveListener.
     */
    private TextView yesButton;
    private TextView completeInfoTextView;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated view is kept in a field, so later calls on the same fragment instance skip
        // setup and both network loads and return the old view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_index, container, false);
            initUI();
            initData();
            initBanner();
            }

        // A cached view may still be attached to the container from the last call. Detaching it
        // lets the framework add it again, instead of failing because the view already has a
        // parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return view;
    }

    private void initBanner() {
        // The request runs on the io scheduler and its result is handled on the main thread, so
        // the banner is only touched from the UI thread.
        HttpUtils.INSTANCE.getApi().bannerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BannerList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final BannerList bannerList) {
                        // Only a 200 code fills the banner. Each entry's picture_url becomes one
                        // image in server order, so a click at position i refers to data entry i.
                        if (bannerList.getCode() == 200) {
                            final List<BannerList.DataBean> data = bannerList.getData();
                            List<String> imagesList = new ArrayList<>();
                            for (int i = 0;i<data.size();i++) {
                                imagesList.add(data.get(i).getPicture_url());
                            }
                            // The banner calls GlideImageLoader.displayImage for each URL in
                            // imagesList; start() begins the display.
                            banner.setImages(imagesList).setImageLoader(new GlideImageLoader())
                                    .setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                             bannerList.getData().get(position).getId();
                                        }
                                    })
                                    .start();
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

    private void initUI() {
        // Thanks to the view cache, this runs once per fragment instance, which matches the single
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        refreshListView = view.findViewById(R.id.newsListView);
        // The inner ListView must be fetched before initAddHead, which adds the head view to it.
        mListView = refreshListView.getRefreshableView();
        // The head view is added before setAdapter below, which older ListView versions require
        // for header views.
        initAddHead();
        homeAdapter = new HomeAdapter(getContext(), newsList);
        mListView.setAdapter(homeAdapter);
        // initData runs right after initUI and installs its own item listener, which replaces this
        // one.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(getContext(), NewsDetailActivity.class);
                startActivity(mIntent);
            }
        });
    }

    private void initAddHead() {
        View headView = mInflater.inflate(R.layout.layout_head_item,null);
        banner = headView.findViewById(R.id.banner);
        View ai = headView.findViewById(R.id.ai);
        ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WebViewActivity.class));
            }
        });
        serverNameTextView = (TextView) headView.findViewById(R.id.serverNameTextView);
        serverImageView = (CircleImageView) headView.findViewById(R.id.serverImageView);
        infoTextView = (TextView) headView.findViewById(R.id.infoTextView);
        completeInfoTextView = (TextView) headView.findViewById(R.id.completeInfoTextView);
        completeInfoTextView.setOnClickListener(completeInfoTextViewClick);

        RelativeLayout applyMediateLayout = (RelativeLayout) headView.findViewById(R.id.applyMediateLayout);
        applyMediateLayout.setOnClickListener(applyMediateLayoutClick);

        RelativeLayout myMediateLayout = (RelativeLayout) headView.findViewById(R.id.myMediateLayout);
        myMediateLayout.setOnClickListener(myMediateLayoutClick);

        serverNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's text doubles as the login flag: it equals the prompt that
                // initSetData sets when no user is stored, so a tap then opens login and otherwise
                // opens the user's info screen.
                if (serverNameTextView.getText().equals("请您先登录")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), InfoActivity.class));
                }
            }
        });
        LinearLayout serverLayout = (LinearLayout) headView.findViewById(R.id.serverLayout);
        serverLayout.setOnClickListener(serverLayoutClick);

        RelativeLayout moreLayout = (RelativeLayout) headView.findViewById(R.id.moreLayout);
        moreLayout.setOnClickListener(moreLayoutClick);

        // Must run after the views above are looked up, because it writes into them.
        initSetData();

        mListView.addHeaderView(headView);
    }

    /**
     * 设置信息
     */
    private void initSetData() {
        // Reads the user stored under the "user" key; a null result puts the head view into its
        // logged-out state.
        user = SPUtils.getObject(getContext(), "user", null);
        if (user != null) {
            String headUrl = user.getAvatar_url();
            if (!TextUtils.isEmpty(headUrl)) {
                Glide.with(getContext())
                        .load(headUrl)
                        .into(serverImageView);
            }
            String nickname = user.getRealname();
            if (!TextUtils.isEmpty(nickname)) {
                serverNameTextView.setText(nickname);
            }
            String isCert = user.getIs_cert();
            infoTextView.setVisibility(View.VISIBLE);
            // An is_cert of "0" shows the pending-info label and the complete-info link. Any other
            // value shows the completed label and hides the link.
            if (isCert.equals("0")) {
                infoTextView.setText("(资料待完善)");
                completeInfoTextView.setVisibility(View.VISIBLE);
            } else {
                infoTextView.setText("(资料已完善)");
                completeInfoTextView.setVisibility(View.GONE);
            }
        } else {
            // Logged-out state: the login prompt (which the name label's click handler checks
            // for), the default avatar, and both info views hidden.
            serverNameTextView.setText("请您先登录");
            serverImageView.setImageResource(R.mipmap.pic_commom_login);
            completeInfoTextView.setVisibility(View.GONE);
            infoTextView.setVisibility(View.GONE);
        }

    }

    View.OnClickListener moreLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent mIntent = new Intent(getContext(), MoreNewsActivity.class);
            startActivity(mIntent);
        }
    };
    View.OnClickListener serverLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent mIntent = new Intent(getContext(), ServiceOrgActivity.class);
            startActivity(mIntent);
        }
    };

    View.OnClickListener myMediateLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Three outcomes: no user shows a login toast, an uncertified user ("0") gets a toast
            // and the certification screen, and a certified user opens MyMediateActivity.
            if (user != null) {
                if (user.getIs_cert().equals("0")) {
                    Toast.makeText(getActivity(), "您尚未实名认证,请先实名认证", Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent(getContext(), CertificationActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(getContext(), MyMediateActivity.class);
                    startActivity(mIntent);
                }
            } else {
                Toast.makeText(getContext(), "请您先登录", Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener applyMediateLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (user != null) {
                // Uncertified users get a confirmation dialog instead of going straight to
                // certification. Its yes button opens CertificationActivity and dismisses the
                // dialog.
                if (user.getIs_cert().equals("0")) {
                    final CertifiyDialog certifiyDialog = new CertifiyDialog(getContext());
                    certifiyDialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mIntent = new Intent(getContext(), CertificationActivity.class);
                            startActivity(mIntent);
                            certifiyDialog.dismiss();
                        }
                    });
                    // The dialog closes only through its button or the back key, not a tap outside
                    // it.
                    certifiyDialog.setCanceledOnTouchOutside(false);
                    certifiyDialog.show();
                } else {
                    Intent mIntent = new Intent(getContext(), ApplyMediateActivity.class);
                    startActivity(mIntent);
                }
            } else {
                Toast.makeText(getContext(), "请您先登录", Toast.LENGTH_SHORT).show();
            }

        }
    };

    public class CertifiyDialog extends Dialog {

        public CertifiyDialog(Context context) {
            // Uses the mydialog style. Inside this inner class getContext() resolves to Dialog's
            // own method, so inflation uses the dialog's themed context rather than the
            // fragment's.
            super(context, R.style.mydialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_centify_toast, null);
            // Because this is an inner class, it stores the button in the fragment's yesButton
            // field, so setOnPositiveListener acts on the most recently constructed dialog.
            yesButton = view.findViewById(R.id.yesBtn);
            setContentView(view);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            yesButton.setOnClickListener(listener);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 reloads the stored user and redraws the head view; other results
        // change nothing here.
        if (resultCode == 1001) {
            initSetData();
        }
    }

    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        // Redraws the head view only when the event message matches this exact text. With no
        // threadMode on @Subscribe, EventBus calls this method on the posting thread, whatever its
        // name says.
        if (event.getMsg().equals("刷新数据")) {
            initSetData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initUI so the bus holds no reference to this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    View.OnClickListener completeInfoTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // user is non-null whenever this link can be tapped, because initSetData hides it in
            // the branch that leaves user null. An empty mobile number sends the user to
            // registration first, and otherwise to certification.
            if (TextUtils.isEmpty(user.getMobile())) {
                Intent mIntent = new Intent(getContext(), RegisterActivity.class);
                startActivity(mIntent);
            } else {
                Intent intent = new Intent(getContext(), CertificationActivity.class);
                startActivity(intent);
            }
        }
    };

    private void initData() {
        // A new progress dialog is stored on every call, including each pull. The callback
        // dismisses whichever dialog the field holds when it runs.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask httpTask = new HttpTask(getContext());
        // Asks for recommended news only, with page and limit chosen by the current paging state;
        // for example page 3 with limit 10.
        httpTask.addParam("is_recommend", "1");
        httpTask.addParam("page", page);
        httpTask.addParam("limit", limit);
        httpTask.execute(ResourceConstants.API_NEWS_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A result code of -1 skips parsing and goes to the network-error toast at the
                // end.
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    JSONObject json = null;
                    // If "code" cannot be read, code stays empty and the response falls to the
                    // generic error branch, which toasts whatever message was read.
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        // Parsed a second time with fastjson into a typed BaseResult so the data
                        // list comes back as News objects.
                        BaseResult<ArrayList<News>> resultData = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<News>>>() {
                        });
                        if (upOrDown.equals("1")) {
                            // This local shadows the field, which is why the field is reached
                            // through IndexFragment.this.
                            ArrayList<News> newsList = resultData.getData();
                            IndexFragment.this.newsList.clear();
                            if (newsList != null) IndexFragment.this.newsList.addAll(newsList);
                            homeAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<News> newsList = resultData.getData();
                            if (newsList != null && newsList.size() > 0) {
                                IndexFragment.this.newsList.addAll(newsList);
                                homeAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code.equals("401")) {
                        // Rolls back the increment from onPullUpToRefresh. For example, a pull-up
                        // from page 3 requests page 4, and a 401 sets page back to 3 so the next
                        // pull-up asks for page 4 again.
                        if (upOrDown.equals("2")) page--;
                        LoginFailure.loginFailure(getContext());
                    } else {
                        if (upOrDown.equals("2")) page--;
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Runs after every outcome, so the progress dialog and the pull header reset after
                // success, error and network failure alike.
                progressDialog.dismiss();
                refreshListView.onRefreshComplete();
            }
        });

        // BOTH enables pull-down refresh and pull-up load-more. This and the listeners below are
        // set up again on every call, since each pull calls initData.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置PullRefreshListView下拉加载时的加载提示
        ILoadingLayout startLabelse = refreshListView.getLoadingLayoutProxy(true, false);
        startLabelse.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabelse.setRefreshingLabel("正在载入...");// 刷新时
        startLabelse.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        // 设置PullRefreshListView上拉加载时的加载提示
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    // 上下拉
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                        // Stamps the pull-down header with the current date and time as the
                        // last-update label.
                        String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Switches to replace mode from page 1, so the callback clears newsList
                        // before adding the fresh first page.
                        upOrDown = "1";
                        page = 1;
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                        upOrDown = "2";
                        // Page advances before the request; a failed load-more rolls it back, but
                        // an empty one still moves on to the next page on the next pull up.
                        page = page + 1;
                        initData();
                    }
                });
        // Replaces the listener from initUI, and this one passes the tapped item's id to the
        // detail screen.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The offset of 2 assumes the pull-to-refresh wrapper and the added head view each
                // occupy one list position before the first news item; adding or removing a header
                // view shifts every item and must change this number. A tap on the head view or
                // the footer is no news item.
                if (i < 2 || i - 2 >= newsList.size()) return;
                // Example: i = 2 is newsList.get(0), the first news item below the head view.
                String id = newsList.get(i - 2).getId();
                Intent mIntent = new Intent(getContext(), NewsDetailActivity.class);
                mIntent.putExtra("id", id);
                mIntent.putExtra("title", "新闻详情");
                startActivity(mIntent);
            }
        });
    }

    /**
     * banner 图片轮播类
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The path passed in is one of the picture_url strings collected in initBanner, and
            // Glide loads it into the banner's image view.
            Glide.with(context).load(path).into(imageView);
        }
    }

}
