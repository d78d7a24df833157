/*
 * Lists Court entries as rows showing a logo, name, phone and address, built from
 * server_org_listview_item. getView reuses a recycled row's NewsViewHolder from its tag, or
 * inflates and sizes a new row. On every bind all four views are overwritten, with an empty value
 * turned into "" or pic_default. The constructor needs an Activity context to get the inflater.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.Court;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class CourtAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Court> organList;

    /**
     * Reassigned on every bind to the current row's holder; it holds no state between calls.
     */
    private NewsViewHolder newsViewHolder;

    public CourtAdapter(Context context, ArrayList<Court> organList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.organList = organList;
    }

    @Override
    public int getCount() {
        return organList.size();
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
            convertView = inflater.inflate(R.layout.server_org_listview_item, null);
            newsViewHolder = new CourtAdapter.NewsViewHolder();
            newsViewHolder.titleImageView = convertView.findViewById(R.id.titleImageView);
            newsViewHolder.titleNameTextView = convertView.findViewById(R.id.titleNameTextView);
            newsViewHolder.telTextView = convertView.findViewById(R.id.telTextView);
            newsViewHolder.addressTextView = convertView.findViewById(R.id.addressTextView);

            convertView.setTag(newsViewHolder);
            // Sizing runs once per inflated row; reused rows keep the size they were given then.
            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (CourtAdapter.NewsViewHolder) convertView.getTag();
        }
        // 图片
        String logo_url = organList.get(position).getLogo_url();
        // An empty logo URL shows pic_default, so a recycled row drops its previous image.
        if (!TextUtils.isEmpty(logo_url)) {
            // No error image is set for this load, so a failed URL is left to Glide's default
            // handling rather than pic_default.
            Glide.with(context).load(logo_url).into(newsViewHolder.titleImageView);
        } else {
            // Clearing cancels any in-flight load for the row's earlier court, which could
            // otherwise overwrite pic_default when it finishes.
            Glide.with(context).clear(newsViewHolder.titleImageView);
            newsViewHolder.titleImageView.setImageResource(R.mipmap.pic_default);
        }
        String name = organList.get(position).getName();
        // Empty text fields are cleared, so a recycled row shows no old text.
        if (!TextUtils.isEmpty(name)) {
            newsViewHolder.titleNameTextView.setText(name);
        } else {
            newsViewHolder.titleNameTextView.setText("");
        }
        String tel = organList.get(position).getTel();
        if (!TextUtils.isEmpty(tel)) {
            // The phone number is shown as plain text; no formatting or dialing is attached to the
            // row here.
            newsViewHolder.telTextView.setText(tel);
        } else {
            newsViewHolder.telTextView.setText("");
        }
        String address = organList.get(position).getAddress();
        if (!TextUtils.isEmpty(address)) {
            newsViewHolder.addressTextView.setText(address);
        } else {
            newsViewHolder.addressTextView.setText("");
        }
        return convertView;
    }

    static public class NewsViewHolder {
        public CircleImageView titleImageView;
        public TextView titleNameTextView;
        public TextView telTextView;
        public TextView addressTextView;
    }
}
