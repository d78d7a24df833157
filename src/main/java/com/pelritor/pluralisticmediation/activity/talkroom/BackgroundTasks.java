/*
 * Keeps one shared Handler, bound to the looper of the thread that called initInstance, and posts
 * Runnables to it; getInstance returns null until initInstance has run.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

import android.os.Handler;

/**
 * 
 * Class: BackgroundTasks 
 * @Description: 后台任务
 */
public class BackgroundTasks {

    private Handler mHandler;
    private static BackgroundTasks instance;

    public BackgroundTasks() {
        mHandler = new Handler();
    }

    public void runOnUiThread(Runnable r) {
        mHandler.post(r);
    }

    public static BackgroundTasks getInstance() {
        return instance;
    }

    public static void initInstance() {
        instance = new BackgroundTasks();
    }

}
