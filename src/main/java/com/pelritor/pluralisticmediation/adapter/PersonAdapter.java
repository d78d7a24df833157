/*
 * Shows organization members from an OrganMember list, each row with an avatar, a real name and
 * two lists of strings joined with spaces. getView inflates server_person_listview_item only when
 * no row is offered for reuse and keeps the four views in a NewsViewHolder on the view tag. It
 * then assigns every field for the current member, either from the member's data or from a
 * default. Each row therefore shows only data from its current position.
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
import com.pelritor.pluralisticmediation.model.OrganMember;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class PersonAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public static class NewsViewHolder {
        public CircleImageView titleImageView;
        public TextView realnameTextView;
        public TextView organTextView;
        public TextView likeTextView;
    }

    private NewsViewHolder newsViewHolder;
    private ArrayList<OrganMember> memberList;

    /**
     * Requires an Activity as context for the inflater cast; the same context is handed to Glide.
     */
    public PersonAdapter(Context context, ArrayList<OrganMember> memberList) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.memberList = memberList;
    }


    @Override
    public int getCount() {
        // Row count is the member count; a null list makes this throw.
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Empty fields are cleared, so a recycled row shows none of its previous values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // New rows are sized once by AutoUtils.autoSize; a reused row keeps that sizing.
            convertView = inflater.inflate(R.layout.server_person_listview_item, null);
            newsViewHolder = new NewsViewHolder();

            newsViewHolder.titleImageView = convertView.findViewById(R.id.titleImageView);
            newsViewHolder.realnameTextView = convertView.findViewById(R.id.realnameTextView);
            newsViewHolder.likeTextView = convertView.findViewById(R.id.likeTextView);
            newsViewHolder.organTextView = convertView.findViewById(R.id.organTextView);
            convertView.setTag(newsViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // Glide's clear cancels any request still pending for this view before the default image
        // is set. Without it, a slow load started for an earlier member could later replace the
        // placeholder.
        String avatarUrl = memberList.get(position).getAvatar_url();
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context)
                    .load(avatarUrl)
                    .into(newsViewHolder.titleImageView);
        } else {
            Glide.with(context).clear(newsViewHolder.titleImageView);
            newsViewHolder.titleImageView.setImageResource(R.mipmap.pic_default);
        }
        String titleStr = memberList.get(position).getRealname();
        if (!TextUtils.isEmpty(titleStr)) {
            newsViewHolder.realnameTextView.setText(titleStr);
        } else {
            newsViewHolder.realnameTextView.setText("");
        }
        // getExcel_area_list must not be null, since size() is called on it directly; an empty
        // list clears the text.
        ArrayList<String> likeList = memberList.get(position).getExcel_area_list();
        if (likeList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            // Each entry is followed by one space, the last one included, so entries A and B give
            // "A B ".
            for (int i = 0; i < likeList.size(); i++) {
                buffer.append(likeList.get(i) + " ");
            }
            newsViewHolder.likeTextView.setText(buffer);
        } else {
            newsViewHolder.likeTextView.setText("");
        }
        // The organization list must not be null either; an empty one clears the text.
        ArrayList<String> organList = memberList.get(position).getOrgan_list();
        if (organList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            // Joined the same way: organizations X and Y give "X Y ".
            for (int i = 0; i < organList.size(); i++) {
                buffer.append(organList.get(i) + " ");
            }
            newsViewHolder.organTextView.setText(buffer);
        } else {
            newsViewHolder.organTextView.setText("");
        }
        return convertView;
    }
}
