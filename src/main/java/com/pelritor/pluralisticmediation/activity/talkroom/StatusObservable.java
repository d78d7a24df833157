package com.pelritor.pluralisticmediation.activity.talkroom;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.LinkedList;

/**
 * 
 * Class: StatusObservable 
 * @Description: 登录状态，把被踢下线转给每个观察者
 */
public class StatusObservable implements ILiveLoginManager.TILVBStatusListener {

    private static StatusObservable instance;
    private LinkedList<ILiveLoginManager.TILVBStatusListener> listObservers = new LinkedList<>();

    public static StatusObservable getInstance() {
        if (instance == null) {
            synchronized (StatusObservable.class) {
                if (instance == null) {
                    instance = new StatusObservable();
                }
            }
        }
        return instance;
    }

    /**
     * A listener that is already registered is not added a second time.
     */
    public void addObserver(ILiveLoginManager.TILVBStatusListener listener) {
        if (!listObservers.contains(listener)) {
            listObservers.add(listener);
        }
    }

    @Override
    public void onForceOffline(int error, String message) {
        // A copy, so an observer may register again while being told.
        for (ILiveLoginManager.TILVBStatusListener listener : new LinkedList<>(listObservers)) {
            listener.onForceOffline(error, message);
        }
    }
}
