/*
 * Shows organizations from an Organ list, each row with a logo loaded by Glide, the name, a
 * telephone number and an address. getView inflates server_org_listview_item when no reusable row
 * is passed and stores the four views in a NewsViewHolder set as the view's tag. On later calls it
 * takes the holder back from the tag. Each value is written only when it is non-empty.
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
import com.pelritor.pluralisticmediation.model.Organ;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class OrgAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public static class NewsViewHolder {
        public CircleImageView titleImageView;
        public TextView titleNameTextView;
        public TextView telTextView;
        public TextView addressTextView;
    }

    private NewsViewHolder newsViewHolder;
    private ArrayList<Organ> organList;

    /**
     * The context must be an Activity because of the inflater cast. It is also passed to Glide for
     * image requests.
     */
    public OrgAdapter(Context context, ArrayList<Organ> organList) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.organList = organList;
    }


    @Override
    public int getCount() {
        // One row per Organ; an empty list yields no rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // AutoUtils.autoSize runs only on this newly inflated row, so the sizing is not
            // repeated on reuse.
            convertView = inflater.inflate(R.layout.server_org_listview_item, null);
            newsViewHolder = new NewsViewHolder();

            newsViewHolder.titleImageView = convertView.findViewById(R.id.titleImageView);
            newsViewHolder.titleNameTextView = convertView.findViewById(R.id.titleNameTextView);
            newsViewHolder.telTextView = convertView.findViewById(R.id.telTextView);
            newsViewHolder.addressTextView = convertView.findViewById(R.id.addressTextView);
            convertView.setTag(newsViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            // The tag was set on first inflation, so the cast recovers the holder built for this
            // view.
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // An empty or null logo URL starts no Glide request for this row.
        String logoUrl = organList.get(position).getLogo_url();
        if (!TextUtils.isEmpty(logoUrl)) {
            Glide.with(context)
                    .load(logoUrl)
                    .into(newsViewHolder.titleImageView);
        }
        // Name, telephone and address are set only when TextUtils.isEmpty reports text, a check
        // that covers both null and the empty string.
        String titleStr = organList.get(position).getName();
        if (!TextUtils.isEmpty(titleStr)) {
            newsViewHolder.titleNameTextView.setText(titleStr);
        }
        String telStr = organList.get(position).getTel();
        if (!TextUtils.isEmpty(telStr)) {
            newsViewHolder.telTextView.setText(telStr);
        }
        String addressStr = organList.get(position).getAddress();
        if (!TextUtils.isEmpty(addressStr)) {
            newsViewHolder.addressTextView.setText(addressStr);
        }
        return convertView;
    }
}
