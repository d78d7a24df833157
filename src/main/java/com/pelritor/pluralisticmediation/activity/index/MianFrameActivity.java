/*
 * Hosts the app's four bottom tabs in a FragmentTabHost and logs the stored user into the NIM
 * instant-messaging SDK. initComponent reads the saved user, starts the NIM login if one exists,
 * registers for EventBus events, then builds the tabs from the parallel arrays. A FirstEvent
 * carrying "刷新数据" repeats the NIM login with a freshly read user, and onDestroy unregisters from
 * EventBus. initData follows a separate path: it requests a user signature over HTTP and passes it
 * to TIMManager.login. Other classes switch tabs through the static setCurrent, which works only
 * once initComponent has built the host.
 */
package com.pelritor.pluralisticmediation.activity.index;

import android.annotation.SuppressLint;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.talkroom.ILoginView;
import com.pelritor.pluralisticmediation.im.DemoCache;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.task.model.User;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MianFrameActivity extends BaseActivity implements ILoginView {

    /**
     * Static so that setCurrent can reach it without an activity reference; it stays null until
     * initComponent assigns it.
     */
    private static FragmentTabHost mTabHost;
    private static final int REQUEST_CODE = 1;
    private String id;
    /**
     * Holds the tag of the tab last selected by the user, for example "notice_id"; it is updated
     * only by the listener in initComponent.
     */
    private String mCurrentSelectTab;

    /**
     * mImages, mTitles, mTags and mFragmentClasses are parallel arrays indexed by tab
     * position and must stay the same length and order.
     */
    @DrawableRes
    private int[] mImages = new int[]{R.drawable.main_tab_index, R.drawable.main_tab_server, R.drawable.main_tab_notice, R.drawable.main_tab_mine};
    private String[] mTitles = new String[]{"首页", "服务大厅", "消息中心", "我的"};
    private String[] mTags = new String[]{"index_id", "server_id", "notice_id", "mine_id"}; // 用于区分 tags
    private Class[] mFragmentClasses = new Class[]{IndexFragment.class, ServerFragment.class, NoticeFragment.class, MineFragment.class};

    @Override
    protected int getContentView() {
        return R.layout.activity_mian_frame;
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }
	/**
	 * Logged-in user read from SPUtils under the key "user"; null means a guest. ImLogin and
	 * initData dereference it, so each caller checks it first.
	 */
	private User user;

	@Override
    protected void initComponent() {
        //第一次进来就登录
		 user = SPUtils.getObject(MianFrameActivity.this,"user",null);
		 // Guests skip the IM login entirely, and the tabs are still built below.
		 if(user != null){
             ImLogin();
         }
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(MianFrameActivity.this);
        //初始化底部导航栏
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; it binds the host to this activity's fragment
        // manager and to the standard tab content container.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        TabWidget tabWidget = mTabHost.getTabWidget();
        tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        // The loop bound comes from mImages, so mTags, mTitles and mFragmentClasses must be at
        // least as long, or addTab fails with an index error.
        for (int i = 0; i < mImages.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTags[i]).setIndicator(getImageView(i));
            // The host creates the fragment from its class when the tab is shown, and passes no
            // arguments bundle.
            mTabHost.addTab(tabSpec, mFragmentClasses[i], null);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                mCurrentSelectTab = tag;
            }
        });
    }

	private boolean isBackFind = false;

    @SuppressLint("CheckResult")
    private void ImLogin() {

        // The NIM account id and token come from the stored user, so an outdated saved user
        // produces a failed login.
        LoginInfo loginInfo = new LoginInfo(user.getIm_accid(),user.getIm_token());
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.e("onSuccess: ..",param.getAccount());
                        // On success the account is stored in both the UI kit and DemoCache, so
                        // later IM screens see the same logged-in account.
                        NimUIKitImpl.setAccount(param.getAccount());
                        DemoCache.setAccount(param.getAccount());
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failure is only logged; nothing retries it until the next "刷新数据"
                        // event.
                        Log.e("onFailed: ..",code + "");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.e("onException: ..",exception.toString());
                    }
                };
        // The login is asynchronous, so the callback runs after ImLogin has already returned.
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }
	
    /**
     * The index follows the order of the tab arrays: 0 is 首页 and 3 is 我的. For example,
     * MineFragment calls setCurrent(2) to open 消息中心.
     */
    public static void setCurrent(int index) {
        mTabHost.setCurrentTab(index);
    }

    private void initData() {
        // Uses the user field, so it needs a non-null stored user.
        id = user.getId();
        HttpTask task = new HttpTask(MianFrameActivity.this);
        task.addParam("member_id", id);
        task.execute(ResourceConstants.API_IM_USER_SIG_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                Log.e("callBack:..... ", result.toString());
                // A result code of -1 is treated as a network failure and only shows a toast.
                if (result.code != -1) {
                    // Both values start as "", so if the JSON cannot be parsed the chain below
                    // reaches the final branch and shows an empty toast.
                    String code = "";
                    String message = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        // The body is parsed a second time with fastjson, this time to extract the
                        // data field, which holds the signature string used for the IM login.
                        BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                        });
                        String data = baseResult.getData();
                        TIMUser user = new TIMUser();
                        user.setAccountType("YOUR_ACCOUNT_TYPE");
                        int SDKAPPID = 0; // placeholder for the IM SDK app id
                        user.setAppIdAt3rd(SDKAPPID + "");
                        // The IM identifier is the member id that was sent to the server.
                        user.setIdentifier(id);
                        TIMManager.getInstance().login(
                                SDKAPPID,
                                user,
                                data,//用户帐号签名
                                new TIMCallBack() {
                                    @Override
                                    public void onError(int code, String desc) {
                                        Log.d("onError", "login failed. code: " + code + " errmsg: " + desc);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.d("onSuccess", "login succ");
                                    }
                                });
                    } else if (code.equals("401")) {
                        // A 401 response is handed to LoginFailure instead of being shown as a
                        // toast.
                        LoginFailure.loginFailure(MianFrameActivity.this);
                    } else {
                        Toast.makeText(MianFrameActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MianFrameActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private View getImageView(int i) {
        // Each tab gets its own inflated view_tab_menu, filled with the icon and title at index i.
        View v = getLayoutInflater().inflate(R.layout.view_tab_menu, null);
        ImageView iconImageView = (ImageView) v.findViewById(R.id.view_tab_menu_btn);
        TextView titleTextView = (TextView) v.findViewById(R.id.view_tab_menu_title);
        iconImageView.setImageResource(mImages[i]);
        titleTextView.setText(mTitles[i]);
        return v;
    }

    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        // Only the "刷新数据" message triggers a reload; every other FirstEvent message is ignored.
        if(event.getMsg().equals("刷新数据")){
			user = SPUtils.getObject(MianFrameActivity.this,"user",null);
            if(user != null){
                ImLogin();
            }
        }
    }

    @Override
    public void onLoginSDKSuccess() {

    }

    @Override
    public void onLoginSDKFailed(String module, int errCode, String errMsg) {

    }

    @Override
    public void onLogoutSDKSuccess() {

    }

    @Override
    public void onLogoutSDKFailed(String module, int errCode, String errMsg) {

    }

    @Override
    public void updateLoginState(boolean status) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initComponent, so this activity receives no events after it
        // is destroyed.
        EventBus.getDefault().unregister(MianFrameActivity.this);
    }
}
