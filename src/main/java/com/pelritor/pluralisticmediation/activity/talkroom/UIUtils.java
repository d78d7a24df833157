package com.pelritor.pluralisticmediation.activity.talkroom;

import android.widget.Toast;

import com.pelritor.pluralisticmediation.activity.base.BaseApplication;

/**
 * Shows toast messages from any thread by posting them to BackgroundTasks' handler. One static
 * toast is kept, so a new message cancels the one still showing. BackgroundTasks.initInstance must
 * run first, because getInstance is null until then.
 */
public class UIUtils {
    private static Toast mToast;

    public static final void toastLongMessage(final String message) {
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mToast is read and written only inside posted runnables, so always on the
                // handler's thread.
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG);
                mToast.show();
            }
        });
    }

    public static final void toastShortMessage(final String message) {
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same cancel-and-replace as the long variant; a short toast also replaces a long
                // one still on screen.
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
}
