// Stand-in for Tencent iLive's ILiveLoginManager: iLive login. There is no iLive server here:
// a login with an account and a user signature succeeds, one without fails.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {

    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private String myUserId;
    private TILVBStatusListener statusListener;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(final String id, final String userSig, final ILiveCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userSig)) {
                    myUserId = null;
                    callBack.onError("ILiveSDK", 8050, "invalid id or userSig");
                } else {
                    myUserId = id;
                    callBack.onSuccess(id);
                }
            }
        });
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    String getMyUserId() {
        return myUserId;
    }
}
