/*
 * Lists litigants for signing. Each row shows a name, a status label derived from two flags, and a
 * phone icon that opens the dialer with that litigant's mobile number. getView inflates
 * sign_listview_item only when no row is given for reuse and keeps the three views in a
 * NewsViewHolder on the view tag. The click listener captures position, which is why that
 * parameter is final.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.Litigantor;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class SignAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public static class NewsViewHolder {
        public TextView dsrNameTextView;
        public TextView statusTextView;
        public ImageView telImageView;
    }

    private NewsViewHolder newsViewHolder;
    private ArrayList<Litigantor> litigantorList;

    /**
     * The context must be an Activity. It is cast for the inflater and later used to check
     * permission and to start the dial screen.
     */
    public SignAdapter(Context context, ArrayList<Litigantor> litigantorList) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.litigantorList = litigantorList;
    }


    @Override
    public int getCount() {
        // One row per litigant in the list held by reference.
        return litigantorList.size();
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
            // AutoUtils.autoSize runs once per newly inflated row.
            convertView = inflater.inflate(R.layout.sign_listview_item, null);
            newsViewHolder = new NewsViewHolder();

            newsViewHolder.dsrNameTextView = convertView.findViewById(R.id.dsrNameTextView);
            newsViewHolder.statusTextView = convertView.findViewById(R.id.statusTextView);
            newsViewHolder.telImageView = convertView.findViewById(R.id.telImageView);
            convertView.setTag(newsViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }
        // Bound on every call so recycled rows dial their current litigant
        newsViewHolder.telImageView.setOnClickListener(new View.OnClickListener() {

            // position is read when the icon is clicked, so the number dialed is that of the
            // litigant at this index in the list at click time.
            @Override
            public void onClick(View view) {
                // 跳转到拨号界面，同时传递电话号码
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + litigantorList.get(position).getMobile()));
                // Only a direct call needs the CALL_PHONE grant; the dial screen opens without it.
                if (!Intent.ACTION_DIAL.equals(dialIntent.getAction()) && ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // startActivity is called on the Activity context, so the intent needs no new-task
                // flag.
                context.startActivity(dialIntent);
            }
        });

        String dsrNameStr = litigantorList.get(position).getRealname();
        if (!TextUtils.isEmpty(dsrNameStr)) {
            newsViewHolder.dsrNameTextView.setText(dsrNameStr);
        } else {
            newsViewHolder.dsrNameTextView.setText("");
        }
        // The sign flag is checked after the agree flag and overrides it. For example, is_agree
        // "1" with is_sign "1" shows （已签署）, and is_sign values other than "1" keep the agreement
        // label.
        String agreeStr = litigantorList.get(position).getIs_agree();
        String signStr = litigantorList.get(position).getIs_sign();
        // Values other than "0", "1" or "2", or an empty value, leave the status empty.
        newsViewHolder.statusTextView.setText("");
        if (!TextUtils.isEmpty(agreeStr)) {
            // "0", "1" and "2" each map to their own agreement label.
            if (agreeStr.equals("0")) {
                newsViewHolder.statusTextView.setText("（待操作）");
            } else if(agreeStr.equals("1")) {
                newsViewHolder.statusTextView.setText("（已同意）");
            } else if(agreeStr.equals("2")) {
                newsViewHolder.statusTextView.setText("（不同意）");
            }
        }

        if (!TextUtils.isEmpty(signStr)) {
            if(signStr.equals("1")) {
                newsViewHolder.statusTextView.setText("（已签署）");
            }
        }
        return convertView;
    }
}
