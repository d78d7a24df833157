/*
 * Handles an expired login by resetting stored preferences, broadcasting a refresh event over
 * EventBus and starting LoginActivity.
 */
package com.pelritor.pluralisticmediation.task.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;

import org.greenrobot.eventbus.EventBus;

public class LoginFailure {

    /**
     * Clears all stored preferences, including the session, but keeps the remembered account,
     * tells the screens to show a guest, then opens the login screen.
     */
    public static void loginFailure(Context context) {
        Toast.makeText(context, "登录失效", Toast.LENGTH_SHORT).show();
        // The remember-me flag and credentials are read before clear, which would erase them, and
        // are written back right after it.
        boolean checkBox = (boolean) SPUtils.get(context, "CheckBox", false);
        String username = (String) SPUtils.get(context, "userName", "");
        String password = (String) SPUtils.get(context, "password", "");
        SPUtils.clear(context);
        SPUtils.put(context, "CheckBox", checkBox);
        SPUtils.put(context, "userName", username);
        SPUtils.put(context, "password", password);
        EventBus.getDefault().post(new FirstEvent("刷新数据"));
        Intent intent = new Intent(context, LoginActivity.class);
        // Needed because the context may not be an Activity, and Android refuses to start an
        // activity from such a context without a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("session", "session");
        context.startActivity(intent);
    }

}
