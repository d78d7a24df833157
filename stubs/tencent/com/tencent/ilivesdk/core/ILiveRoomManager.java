// Stand-in for Tencent iLive's ILiveRoomManager: the video room. No media here: it keeps the
// room and camera state and answers join and quit on the main thread.
package com.tencent.ilivesdk.core;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

public class ILiveRoomManager {

    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AVRootView rootView;
    private int roomId;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public void initAvRootView(AVRootView view) {
        rootView = view;
    }

    public void joinRoom(final int id, final ILiveCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ILiveLoginManager.getInstance().getMyUserId() == null) {
                    callBack.onError("ILiveSDK", 8051, "not logged in");
                } else if (roomId != 0 && roomId != id) {
                    callBack.onError("ILiveSDK", 8052, "already in room " + roomId);
                } else {
                    roomId = id;
                    enableCamera(0, true);
                    callBack.onSuccess(id);
                }
            }
        });
    }

    public void quitRoom(final ILiveCallBack callBack) {
        final boolean inRoom = roomId != 0;
        leave();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inRoom) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("ILiveSDK", 8053, "not in a room");
                }
            }
        });
    }

    public int enableMic(boolean enable) {
        return roomId != 0 ? 0 : 8053;
    }

    public int enableCamera(int cameraId, boolean enable) {
        boolean cameraOn = roomId != 0 && enable;
        if (rootView != null) {
            rootView.setBackgroundColor(cameraOn ? Color.rgb(0x37, 0x47, 0x4F) : Color.BLACK);
        }
        return roomId != 0 ? 0 : 8053;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestory() {
        leave();
        rootView = null;
    }

    private void leave() {
        roomId = 0;
    }
}
