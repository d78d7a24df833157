/*
 * Callbacks a login screen receives for SDK login and logout results, plus login-state changes
 * such as a forced offline.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

/**
 * 
 * Class: ILoginView 
 * @Description: 登录登出界面
 */
public interface ILoginView {

    void onLoginSDKSuccess();

    void onLoginSDKFailed(String module, int errCode, String errMsg);

    void onLogoutSDKSuccess();

    void onLogoutSDKFailed(String module, int errCode, String errMsg);

    void updateLoginState(boolean isLogin);
}
