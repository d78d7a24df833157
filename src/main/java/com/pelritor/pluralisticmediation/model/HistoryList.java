package com.pelritor.pluralisticmediation.model;

import java.util.List;

/**
 * A room's chat history.
 */
public class HistoryList {

    private int code;
    private List<Imhistory> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Imhistory> getData() {
        return data;
    }

    public void setData(List<Imhistory> data) {
        this.data = data;
    }
}
