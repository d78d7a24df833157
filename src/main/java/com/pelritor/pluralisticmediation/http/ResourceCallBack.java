package com.pelritor.pluralisticmediation.http;

/**
 * Receives the raw response body, only for successful responses.
 */
public interface ResourceCallBack {
    public void callBack(String str);
}
