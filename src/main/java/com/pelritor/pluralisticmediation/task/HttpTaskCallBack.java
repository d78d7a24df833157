/*
 * Receives the finished HttpResult of an HttpTask on the main thread.
 */
package com.pelritor.pluralisticmediation.task;

import com.pelritor.pluralisticmediation.task.model.HttpResult;

public interface HttpTaskCallBack {
    void callBack(HttpResult httpResult);
}
