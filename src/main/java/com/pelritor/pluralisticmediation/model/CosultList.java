package com.pelritor.pluralisticmediation.model;

import java.util.ArrayList;

/**
 * The consultation rooms.
 */
public class CosultList {

    private int code;
    private ArrayList<ImMember> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<ImMember> getData() {
        return data;
    }

    public void setData(ArrayList<ImMember> data) {
        this.data = data;
    }
}
