// Stand-in for the NetEase NIM UI kit's session option button: a button the app adds to the
// title bar of the team-chat screen. It travels in the Intent, so it is Serializable.
package com.netease.nim.uikit.impl;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public abstract class OptionsButton implements Serializable {

    final String text;

    public OptionsButton(String text) {
        this.text = text;
    }

    public abstract void onClick(Context context, View view, String sessionId);
}
