/*
 * Logs an account into the iLive SDK. If already logged in, it reports success at once. Otherwise
 * it fetches a user signature from the server for the stored user and video room, then passes it
 * to the SDK login. Results go to the ILoginView given at construction. Login state and current
 * account are static, so every instance shares them. On success the helper observes
 * StatusObservable and installs it as the SDK user status listener; onForceOffline clears the
 * shared state and tells the view.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

import android.text.TextUtils;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;

import com.pelritor.pluralisticmediation.activity.base.BaseApplication;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.netease.nim.uikit.task.model.User;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class: LoginHelper 
 * @Description: 登录助手
 */
public class LoginHelper implements ILiveLoginManager.TILVBStatusListener {

    /**
     * Receives every login result and the forced-offline update; set once in the constructor.
     */
    private ILoginView loginView;
    /**
     * Static, so shared by all instances: set only after a successful login and cleared by
     * onForceOffline.
     */
    private static String mCurrentAccount;
    /**
     * Starts false; becomes true on SDK success or a login call made while already logged in, and
     * false on SDK error or forced offline.
     */
    private static boolean mLoginState = false;
    private String videoRoomId;

    public LoginHelper(ILoginView view,String videoRoomId) {
        loginView = view;
        this.videoRoomId = videoRoomId;
    }

    /**
     * In the already-logged-in branch the view is told synchronously, inside this call; in the
     * fetch branch it is told later, from the HTTP and SDK callbacks.
     */
    public void login(final String account) {
        // Reuses the existing SDK session without a new signature, but still stores the given
        // account and reinstalls the observer and listener.
        if(isLogin()) {
            mLoginState = true;
            // The view is notified before mCurrentAccount is updated, so a getCurrentAccount call
            // made from inside onLoginSDKSuccess returns the previous account.
            loginView.onLoginSDKSuccess();
            mCurrentAccount = account;
            StatusObservable.getInstance().addObserver(this);
            ILiveLoginManager.getInstance().setUserStatusListener(StatusObservable.getInstance());
        } else {
            // The cached User under key "user" must already be saved, since its id is read
            // directly on the next lines.
            User user = SPUtils.getObject(BaseApplication.getContext(), "user",null);
            HttpTask task = new HttpTask(BaseApplication.getContext());
            task.addParam("user_id", user.getId());
            task.addParam("video_room_id", videoRoomId);
            task.execute(ResourceConstants.API_LIVE_SIGN, "GET", new HttpTaskCallBack() {
                @Override
                public void callBack(HttpResult result) {
                    // Continues only when the request succeeded, the body is non-empty JSON and
                    // its code field is the string "200"; other outcomes report a failed login.
                    if(result.code!=-1 && !TextUtils.isEmpty(result.result)){
                        try {
                            JSONObject jsonObj = new JSONObject(result.result);
                            // A missing code or message field throws JSONException, which the
                            // catch below reports with the exception's message.
                            String code = jsonObj.getString("code");
                            String message = jsonObj.getString("message");
                            if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                JSONObject data = jsonObj.getJSONObject("data");
                                String userSig = data.getString("userSig");
                                // The signature from data.userSig is used with the caller's
                                // account string, not with the server user id.
                                ILiveLoginManager.getInstance().iLiveLogin(account, userSig, new ILiveCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // State changes and observer registration happen only
                                        // after the SDK confirms the login.
                                        mLoginState = true;
                                        loginView.onLoginSDKSuccess();
                                        mCurrentAccount = account;
                                        StatusObservable.getInstance().addObserver(LoginHelper.this);
                                        ILiveLoginManager.getInstance().setUserStatusListener(StatusObservable.getInstance());
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        // A failed SDK login leaves mCurrentAccount as it was.
                                        mLoginState = false;
                                        loginView.onLoginSDKFailed(module, errCode, errMsg);
                                    }
                                });
                            } else {
                                // The server replied with a code other than "200"; reported under
                                // module "userSig", code -1 and the server's message.
                                loginView.onLoginSDKFailed("userSig", -1, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginView.onLoginSDKFailed("userSig", -1, e.getMessage());
                        }
                    } else {
                        loginView.onLoginSDKFailed("userSig", -1, "网络异常");
                    }
                }
            });
        }
    }

    @Override
    public void onForceOffline(int error, String message) {
        mLoginState = false;
        mCurrentAccount = null;
        loginView.updateLoginState(false);
    }

    public static boolean isLogin() {
        return mLoginState;
    }

    public static String getCurrentAccount() {
        return mCurrentAccount;
    }
}
