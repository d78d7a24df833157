package com.pelritor.pluralisticmediation.activity.talkroom;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * 
 * Class: RoomHelper 
 * @Description: 房间助手，进出房间、麦克风、摄像头
 */
public class RoomHelper {

    private IGuestRoomView roomView;
    private int cameraId;
    private boolean cameraEnable;
    /**
     * Set while the screen is paused with the camera on, so onResume turns it back on.
     */
    private boolean cameraPaused;

    public RoomHelper(IGuestRoomView view) {
        roomView = view;
    }

    public void setRootView(AVRootView avRootView) {
        ILiveRoomManager.getInstance().initAvRootView(avRootView);
    }

    /**
     * Joining opens the mic and the camera.
     */
    public void joinRoom(int roomId) {
        ILiveRoomManager.getInstance().joinRoom(roomId, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                cameraEnable = true;
                roomView.onEnterRoom();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                roomView.onEnterRoomFailed(module, errCode, errMsg);
            }
        });
    }

    public void quitRoom() {
        cameraEnable = false;
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                roomView.onQuitRoomSuccess();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                roomView.onQuitRoomFailed(errCode, errMsg);
            }
        });
    }

    public void enableMic(boolean enable) {
        ILiveRoomManager.getInstance().enableMic(enable);
    }

    public void enableCamera(int id, boolean enable) {
        cameraId = id;
        cameraEnable = enable;
        ILiveRoomManager.getInstance().enableCamera(id, enable);
    }

    public void onPause() {
        if (cameraEnable) {
            ILiveRoomManager.getInstance().enableCamera(cameraId, false);
            cameraPaused = true;
        }
    }

    public void onResume() {
        if (cameraPaused) {
            ILiveRoomManager.getInstance().enableCamera(cameraId, true);
            cameraPaused = false;
        }
    }
}
