/*
 * Lists Judge entries as rows showing an avatar, real name, mobile number and court name from
 * server_judge_listview_item. getView reuses a recycled row's NewsViewHolder from its tag, or
 * inflates and sizes a new row. On every bind it overwrites all four views. An empty or failed
 * avatar becomes pic_default, and empty text becomes "". The constructor needs an Activity context
 * to obtain its inflater.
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
import com.bumptech.glide.request.RequestOptions;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.Judge;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class JudgeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Judge> memberList;

    /**
     * Reassigned on every bind; it holds only the current row's holder.
     */
    private NewsViewHolder newsViewHolder;

    public JudgeAdapter(Context context, ArrayList<Judge> memberList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.memberList = memberList;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.server_judge_listview_item, null);
            newsViewHolder = new JudgeAdapter.NewsViewHolder();
            newsViewHolder.titleImageView = convertView.findViewById(R.id.titleImageView);
            newsViewHolder.realnameTextView = convertView.findViewById(R.id.realnameTextView);
            newsViewHolder.likeTextView = convertView.findViewById(R.id.likeTextView);
            newsViewHolder.organTextView = convertView.findViewById(R.id.organTextView);

            convertView.setTag(newsViewHolder);
            // Runs only for new rows; a reused row keeps the sizing it got when it was inflated.
            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (JudgeAdapter.NewsViewHolder) convertView.getTag();
        }
        // 图片
        String avatar_url = memberList.get(position).getAvatar_url();
        // An empty avatar URL shows pic_default, as does a failed load.
        if (!TextUtils.isEmpty(avatar_url)) {
            // With this option, a URL that is present but fails to load still ends on pic_default,
            // matching the empty-URL branch.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.pic_default);
            // 加载头像
            Glide.with(context).load(avatar_url).apply(options).into(newsViewHolder.titleImageView);
        } else {
            // Clearing cancels a pending avatar load for the row's earlier judge, so it cannot
            // later replace pic_default.
            Glide.with(context).clear(newsViewHolder.titleImageView);
            newsViewHolder.titleImageView.setImageResource(R.mipmap.pic_default);
        }
        // realname
        String realname = memberList.get(position).getRealname();
        // Empty text fields are cleared, so a recycled row shows no old text.
        if (!TextUtils.isEmpty(realname)) {
            newsViewHolder.realnameTextView.setText(realname);
        } else {
            newsViewHolder.realnameTextView.setText("");
        }
        // 电话
        String mobile = memberList.get(position).getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            // Despite the view's name, likeTextView receives the judge's mobile number.
            newsViewHolder.likeTextView.setText(mobile);
        } else {
            newsViewHolder.likeTextView.setText("");
        }
        // 机构
        String court_name = memberList.get(position).getCourt_name();
        if (!TextUtils.isEmpty(court_name)) {
            // The court name fills organTextView, or "" when it is empty.
            newsViewHolder.organTextView.setText(court_name);
        } else {
            newsViewHolder.organTextView.setText("");
        }
        return convertView;
    }

    static public class NewsViewHolder {
        public CircleImageView titleImageView;
        public TextView realnameTextView;
        public TextView likeTextView;
        public TextView organTextView;
    }
}
