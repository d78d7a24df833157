package com.pelritor.pluralisticmediation.activity.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pelritor.pluralisticmediation.activity.talkroom.BackgroundTasks;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The application: keeps its context for static callers, prepares the UI-thread task runner and
 * logs RxJava errors that no subscriber handled instead of crashing.
 */
public class BaseApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        BackgroundTasks.initInstance();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e("BaseApplication", "rx error", throwable);
            }
        });
    }
}
