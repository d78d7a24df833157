/*
 * Process-wide static holder for a Context; getContext returns null until initContext has been
 * called.
 */
package com.pelritor.pluralisticmediation.task.util;

import android.content.Context;

public class AppContextUtils {
    private static Context mContext;
    public static void initContext(Context context){
        mContext = context;
    }
    public static Context getContext(){
        return mContext;
    }
}
