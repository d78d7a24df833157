/*
 * Fills a list with one text row per Compose entry, showing its name. getView inflates
 * compose_item_list only when no recycled row is passed in, keeps the TextView in a
 * ConsultViewHolder stored as the view tag, and on every bind just sets the text. The constructor
 * needs an Activity context to obtain its inflater.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.Compose;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class ComposeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Compose> composesList;

    /**
     * Shared by all getView calls; it only refers to the holder of the row currently being bound.
     */
    private ConsultViewHolder consultViewHolder;

    public ComposeAdapter(Context context, ArrayList<Compose> composesList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.composesList = composesList;
    }

    @Override
    public int getCount() {
        return composesList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.compose_item_list, null);
            consultViewHolder = new ConsultViewHolder();
            consultViewHolder.composeTextView = convertView.findViewById(R.id.composeTextView);

            convertView.setTag(consultViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            // A recycled row keeps the holder created when it was first inflated, so no lookup is
            // repeated.
            consultViewHolder = (ConsultViewHolder) convertView.getTag();
        }
        // 事项名字
        String name = composesList.get(position).getName();
        // The name is set on every bind without an empty check, so each recycled row always shows
        // its current item's value.
        consultViewHolder.composeTextView.setText(name);
        return convertView;
    }

    static public class ConsultViewHolder {
        public TextView composeTextView;
    }
}
