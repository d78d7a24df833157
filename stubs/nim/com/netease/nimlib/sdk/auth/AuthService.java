// Stand-in for the NetEase NIM SDK's AuthService: IM login and logout. There is no IM server
// here: a login with an account and a token succeeds, one without fails with code 302.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;

public class AuthService {

    private LoginInfo current;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            current = null;
            return new AbortableFuture<>(info, 302);
        }
        current = info;
        return new AbortableFuture<>(info, 0);
    }

    public void logout() {
        current = null;
    }
}
