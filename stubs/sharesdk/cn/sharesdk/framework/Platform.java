// Stand-in for ShareSDK's Platform: third-party sign-in. authorize() and showUser() sign in at once
// (no login page) and answer the listener on the main thread, posted. One request is open at a
// time: a request made while one is pending replaces it, so authorize() then showUser() answers once.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;
    private Handler handler;
    private Runnable pending;

    public abstract String getName();

    /** The stand-in plays the platform's client app, so it is always there. */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void authorize() {
        request(ACTION_AUTHORIZING);
    }

    /** account null means the signed-in user; the stand-in answers with that user either way. */
    public void showUser(String account) {
        request(ACTION_USER_INFOR);
    }

    public PlatformDb getDb() {
        return db;
    }

    private void request(final int action) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        handler = new Handler(Looper.getMainLooper());
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (!isAuthValid()) {
                    db.signIn(getName());
                }
                HashMap<String, Object> res = null;
                if (action == ACTION_USER_INFOR) {
                    res = new HashMap<>();
                    res.put("id", db.getUserId());
                    res.put("nickname", db.getUserName());
                    res.put("icon", db.getUserIcon());
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        };
        handler.post(pending);
    }
}
