/*
 * Shows CasePerson records as rows with an avatar, a name, a phone number and a call-status badge.
 * Tapping the phone icon opens the dialer; the badge only shows state and sends nothing. A row is
 * inflated only when no recycled view is given, and its children are cached in a NewsViewHolder
 * set as the tag. Later binds read that holder back and overwrite each field. personList is held
 * by reference, so getCount reflects its current size.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.CasePerson;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 调解人员适配器
 */
public class CasePersonAdapter extends BaseAdapter {
    /**
     * Holder of the row being bound, replaced on each getView call and not used outside it.
     */
    private NewsViewHolder newsViewHolder;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CasePerson> personList;

    /**
     * The context must be an Activity, since its inflater is taken by casting; it is also used for
     * Glide and for starting the dial intent.
     */
    public CasePersonAdapter(Context context,ArrayList<CasePerson> personList) {
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.personList = personList;
    }

    @Override
    public int getCount() {
        return personList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed; getView reads personList by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup viewGroup) {


        if (convertView == null) {
            // Inflated with a null parent, and scaled by AutoUtils.autoSize only at creation;
            // reused rows keep the scaled sizes.
            convertView = inflater.inflate(R.layout.case_person_listview_item,null);

            newsViewHolder = new NewsViewHolder();

            newsViewHolder.titleImageView = (CircleImageView) convertView.findViewById(R.id.titleImageView);
            newsViewHolder.realnameTextView = (TextView) convertView.findViewById(R.id.realnameTextView);
            newsViewHolder.phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
            newsViewHolder.phoneImageView = (ImageView) convertView.findViewById(R.id.phoneImageView);
            newsViewHolder.callTextView = (TextView) convertView.findViewById(R.id.callTextView);
            convertView.setTag(newsViewHolder);

            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }


            String avatar_url = personList.get(position).getAvatar_url();

        // For a recycled row with no avatar url, clearing Glide first stops an earlier pending
        // load from overwriting the default image set next.
        if (!TextUtils.isEmpty(avatar_url)){
            Glide.with(context)
                    .load(avatar_url)
                    .into(newsViewHolder.titleImageView);
        } else {
            Glide.with(context).clear(newsViewHolder.titleImageView);
            newsViewHolder.titleImageView.setImageResource(R.mipmap.icon_yhtx);
        }
        String name = personList.get(position).getName();
        // Text fields are written in both branches, so old values from a reused row are always
        // replaced.
        if (!TextUtils.isEmpty(name)){
            newsViewHolder.realnameTextView.setText(name);
        } else {
            newsViewHolder.realnameTextView.setText("");
        }

        // 联系电话
        final String mobile = personList.get(position).getMobile();
        if (!TextUtils.isEmpty(mobile)){
            newsViewHolder.phoneTextView.setText(mobile);
        } else {
            newsViewHolder.phoneTextView.setText("");
        }

        String is_call = personList.get(position).getIs_call();
        // An empty or null is_call leaves the badge untouched; "0" shows the uncalled style, and
        // every other value shows the called style.
        if (!TextUtils.isEmpty(is_call)) {
            if (is_call.equals("0")){
                newsViewHolder.callTextView.setText("未召集");
                newsViewHolder.callTextView.setTextColor(Color.parseColor("#ff4c66"));
                newsViewHolder.callTextView.setBackgroundResource(R.drawable.dialog_uncall_bg);
            } else{
                newsViewHolder.callTextView.setText("已召集");
                newsViewHolder.callTextView.setTextColor(Color.parseColor("#004f99"));
                newsViewHolder.callTextView.setBackgroundResource(R.drawable.dialog_call_bg);
            }
        }

        // The listener is replaced on each bind and captures this row's mobile. ACTION_DIAL makes
        // the permission condition false, so the dialer always opens with the number prefilled.
        newsViewHolder.phoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打电话
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobile));
                //注：只有直接拨打才需要 android.Manifest.permission.CALL_PHONE 权限，打开拨号界面不需要
                if (!Intent.ACTION_DIAL.equals(intent.getAction()) && ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches a row's five child views, so lookups happen once per inflated view.
     */
    public static class NewsViewHolder {
        public CircleImageView titleImageView; // 头像
        public TextView realnameTextView; // 姓名
        public TextView phoneTextView; // 手机
        public ImageView phoneImageView; // 打电话
        public TextView callTextView; // 召集调解员
    }
}
