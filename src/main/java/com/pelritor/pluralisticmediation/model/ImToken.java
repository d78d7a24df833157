package com.pelritor.pluralisticmediation.model;

/**
 * The answer of the IM token call.
 */
public class ImToken {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
