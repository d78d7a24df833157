package com.netease.nim.uikit.task.model;

public class HttpResult {

    /**
     * 0 or -1 as returned by ResourceUtil, not the HTTP status.
     */
    public int code;
    public String result;

}
