/*
 * Builds the service home screen: it inflates its layout once, caches it in view, and wires each
 * tile to open a screen, with some tiles gated on the stored user's login and is_cert state.
 * onCreateView runs initUI only on first inflation, which loads the user from SPUtils and
 * registers the fragment on EventBus. onViewCreated then fetches banner data through HttpUtils on
 * an IO thread and fills the Banner on the main thread. The user field is shared by the click
 * listeners and is reloaded whenever a FirstEvent with the refresh message arrives. The EventBus
 * registration is removed in onDestroy.
 */
package com.pelritor.pluralisticmediation.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.mine.CertificationActivity;
import com.pelritor.pluralisticmediation.activity.mine.MyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.ApplyMediateActivity;
import com.pelritor.pluralisticmediation.activity.service.FlfgActivity;
import com.pelritor.pluralisticmediation.activity.service.JudicialConfirmActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceCaseActivity;
import com.pelritor.pluralisticmediation.activity.service.ServiceOrgActivity;
import com.pelritor.pluralisticmediation.http.http.HttpUtils;
import com.pelritor.pluralisticmediation.model.BannerList;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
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

public class ServerFragment extends Fragment{
    private LayoutInflater mInflater;
    /**
     * Assigned in initUI and filled in initBanner's onNext; it is set before the response can
     * arrive because onViewCreated always follows onCreateView.
     */
    private Banner banner;
    /**
     * Logged-in user read from preferences, null when none is stored; the gated listeners read it
     * at click time, so a refresh event changes later clicks without rebinding anything.
     */
    private User user;

    @Nullable
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflating only when no cached view exists means initUI, and with it the EventBus
        // register call, runs once per fragment instance.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_server,container,false);
            initUI();
        }
        // A reused view may still be attached to its previous container; clearing that parent's
        // children detaches it, which avoids the exception Android throws when a view that already
        // has a parent is added again.
        ViewGroup parentViewGroup = (ViewGroup) view.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeAllViews();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so the banner list is requested again each time the view is
        // handed back, even when the cached view is reused.
        initBanner();
    }

    //加载轮播图数据
    private void initBanner() {
        // The request runs on the IO scheduler and results are delivered on the main thread, since
        // the Banner must only be touched from the UI thread.
        HttpUtils.INSTANCE.getApi().bannerList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BannerList>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onNext(BannerList bannerList) {
                // Only response code 200 fills the banner; any other code, or a call to onError,
                // leaves it unchanged.
                if (bannerList.getCode() == 200) {
                    List<BannerList.DataBean> data = bannerList.getData();
                    List<String> mList = new ArrayList<>();
                    // Copies each item's picture URL in order, so banner position i maps to data
                    // index i.
                    for (int i = 0; i < data.size(); i++) {
                        mList.add(data.get(i).getPicture_url());
                    }
                    //设置图片集合
                    banner.setImages(mList)
                            //设置图片加载器
                            .setImageLoader(new GlideImageLoader())
                            //设置图片点击事件
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    // The position can index data directly because mList was built
                                    // in the same order.
                                    data.get(position).getId();
                                }
                            })
                            //开始调用的方法，启动轮播图。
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

    //自定义的图片加载器
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Passes path to Glide as it is, here a picture URL string; Glide.with binds the load
            // to the lifecycle of the given context.
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    }
    private void initUI() {
        // Reads the object stored under key "user", falling back to null, which every gated
        // listener treats as not logged in.
        user = SPUtils.getObject(getContext(), "user", null);
        //注册EventBus
        EventBus.getDefault().register(this);
        //获取控件
        banner = view.findViewById(R.id.banner);
        RelativeLayout serviceCaseLayout = view.findViewById(R.id.serviceCaseLayout);
        RelativeLayout serviceOrgLayout = view.findViewById(R.id.serviceOrgLayout);
        RelativeLayout aiContentLayout = view.findViewById(R.id.aiContentLayout);
        RelativeLayout flfgLayout = view.findViewById(R.id.flfgLayout);
        View consultationLayout = view.findViewById(R.id.consultationLayout);
        RelativeLayout applyMediateLayout = view.findViewById(R.id.applyMediateLayout);
        RelativeLayout certificateLayout = view.findViewById(R.id.certificateLayout);
        RelativeLayout caseDesideLayout = view.findViewById(R.id.caseDesideLayout);
        RelativeLayout zcwjLayout = view.findViewById(R.id.zcwjLayout);
        RelativeLayout wsxzLayout = view.findViewById(R.id.wsxzLayout);
        RelativeLayout myMediateLayout = view.findViewById(R.id.myMediateLayout);
        RelativeLayout sfqrLayout = view.findViewById(R.id.sfqrLayout);

        //绑定监听事件
        serviceCaseLayout.setOnClickListener(serviceCaseLayoutClick);
        serviceOrgLayout.setOnClickListener(serviceOrgLayoutClick);
        aiContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens WebViewActivity without extras; that activity always loads its own fixed
                // URL.
                startActivity(new Intent(getActivity(), WebViewActivity.class));
            }
        });
        flfgLayout.setOnClickListener(flfgLayoutClick);
        consultationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the current page through a static call on MianFrameActivity instead of
                // starting a new activity.
                MianFrameActivity.setCurrent(2);
            }
        });
        applyMediateLayout.setOnClickListener(applyMediateLayoutClick);
        certificateLayout.setOnClickListener(certificateLayoutClick);
        caseDesideLayout.setOnClickListener(caseDesideLayoutClick);
        zcwjLayout.setOnClickListener(zcwjLayoutClick);
        wsxzLayout.setOnClickListener(wsxzLayoutClick);
        myMediateLayout.setOnClickListener(myMediateLayoutClick);
        sfqrLayout.setOnClickListener(sfqrLayoutClick);
    }
    View.OnClickListener sfqrLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), JudicialConfirmActivity.class);
            startActivity(intent);
        }
    };
    View.OnClickListener myMediateLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Has three outcomes: with no user it shows a login toast; with is_cert "0" it shows a
            // toast and opens certification; with any other value it opens MyMediateActivity.
            if (user!=null) {
                if (user.getIs_cert().equals("0")) {
                    Toast.makeText(getActivity(), "您尚未实名认证,请先实名认证", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), CertificationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MyMediateActivity.class);
                    startActivity(intent);
                }
            }else {
                Toast.makeText(getContext(), "请您先登录", Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener certificateLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens certification only when is_cert is "0"; any other value just shows a toast
            // saying the user is already certified.
            if (user!=null) {
                if (user.getIs_cert().equals("0")) {
                    Intent intent = new Intent(getContext(), CertificationActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "已认证", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(getContext(), "请您先登录", Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener applyMediateLayoutClick = new View.OnClickListener() {//申请调解
        @Override
        public void onClick(View view) {
            if (user!=null) {
                // This listener tests the opposite way from the other gates: only is_cert "1" may
                // apply. For example, a value of "2" is sent to certification here, but it opens
                // MyMediateActivity in myMediateLayoutClick.
                if (user.getIs_cert().equals("1")) {
                    Intent intent = new Intent(getContext(), ApplyMediateActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), CertificationActivity.class);
                    startActivity(intent);
                }
            }else {
                Toast.makeText(getContext(), "请您先登录", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener flfgLayoutClick = new View.OnClickListener() {//法律法规
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), FlfgActivity.class);
            // FlfgActivity is shared by three tiles; all of them pass id "8" and differ only in
            // tag, which is first, second or third.
            intent.putExtra("id", "8");
            intent.putExtra("tag","first");
            startActivity(intent);
        }
    };
    View.OnClickListener zcwjLayoutClick = new View.OnClickListener() {//政策文件
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), FlfgActivity.class);
            intent.putExtra("id", "8");
            intent.putExtra("tag","second");
            startActivity(intent);
        }
    };
    View.OnClickListener wsxzLayoutClick = new View.OnClickListener() {//文书下载
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), FlfgActivity.class);
            intent.putExtra("id", "8");
            intent.putExtra("tag","third");
            startActivity(intent);
        }
    };

    View.OnClickListener serviceOrgLayoutClick = new View.OnClickListener() {//服务机构
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), ServiceOrgActivity.class);
            startActivity(intent);
        }
    };
    View.OnClickListener serviceCaseLayoutClick = new View.OnClickListener() {//服务案例
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), ServiceCaseActivity.class);
            // ServiceCaseActivity is shared with caseDesideLayoutClick; both pass id "7" and
            // differ only in tag, first or second.
            intent.putExtra("id", "7");
            intent.putExtra("tag","first");
            startActivity(intent);
        }
    };
    View.OnClickListener caseDesideLayoutClick = new View.OnClickListener() {//调解事例
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), ServiceCaseActivity.class);
            intent.putExtra("id", "7");
            intent.putExtra("tag","second");
            startActivity(intent);
        }
    };
    /**
     * EventBus calls this for every posted FirstEvent, on the posting thread under the default
     * thread mode whatever the method name says. Only the exact refresh message reloads user, so
     * the listeners pick up login or certification changes without the view being rebuilt.
     */
    @Subscribe
    public void onEventMainThread(FirstEvent event) {//收到刷新事件时重新读取用户信息
        String msg = event.getMsg();
        if (msg.equals("刷新数据")){
            user=SPUtils.getObject(getContext(), "user", null);
        }
    }
    @Override
    public void onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView matches the single registration
        // made on first inflation, since the cached view outlives each view teardown.
        super.onDestroy();
        //解绑EventBus
        EventBus.getDefault().unregister(this);
    }
}
