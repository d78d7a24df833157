package com.pelritor.pluralisticmediation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of the "审核" and "成功" lists of JudicialConfirmActivity. Neither fragment hands it any
 * rows, so the lists stay empty.
 */
public class JudicialAuditiAdapter extends BaseAdapter {
    public JudicialAuditiAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
