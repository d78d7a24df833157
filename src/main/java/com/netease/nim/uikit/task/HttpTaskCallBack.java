/*
 * Receives the HttpResult of a finished HttpTask on the UI thread.
 */
package com.netease.nim.uikit.task;

import com.netease.nim.uikit.task.model.HttpResult;

public interface HttpTaskCallBack {
    public void callBack(HttpResult httpResult);
}
