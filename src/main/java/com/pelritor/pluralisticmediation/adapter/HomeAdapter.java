/*
 * Shows News entries as rows with a picture, title, summary and creation time from
 * home_listview_item. getView reuses a recycled row's NewsViewHolder from its tag, or inflates and
 * sizes a new row. It then binds the item only when the list entry is not null. Text fields are
 * always overwritten, and the picture is loaded with pic_default as the error image. The
 * constructor needs an Activity context for the inflater.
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
import com.pelritor.pluralisticmediation.model.News;
import com.pelritor.pluralisticmediation.view.ZQImageViewRoundOval;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<News> newsList;

    /**
     * Shared by all getView calls and only points at the holder of the row being bound.
     */
    private NewsViewHolder newsViewHolder;

    public HomeAdapter(Context context, ArrayList<News> newsList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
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
            convertView = inflater.inflate(R.layout.home_listview_item, null);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.titleImageView = convertView.findViewById(R.id.titleImageView);
            newsViewHolder.titleTextView = convertView.findViewById(R.id.titleTextView);
            newsViewHolder.subTitleTextView = convertView.findViewById(R.id.subTitleTextView);
            newsViewHolder.timeTextView = convertView.findViewById(R.id.timeTextView);

            convertView.setTag(newsViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        News news = newsList.get(position);
        // A null entry skips all binding, and the row is returned as it stands.
        if (news != null) {
            // 图片
            String picture_url = news.getPicture_url();

            // New options are built on every bind. pic_default appears only when the load fails,
            // not while it is still loading.
            RequestOptions options = new RequestOptions()
                    .error(R.mipmap.pic_default);

            // Unlike the other image adapters, there is no empty-URL branch here; every URL, empty
            // or not, goes straight to Glide with the error option.
            Glide.with(context).load(picture_url).apply(options).into(newsViewHolder.titleImageView);

            // 标题
            String title = news.getTitle();
            // Empty text fields are cleared, so a recycled row shows no old text.
            if (!TextUtils.isEmpty(title)) {
                newsViewHolder.titleTextView.setText(title);
            } else {
                newsViewHolder.titleTextView.setText("");
            }
            // 副标题
            String summary = news.getSummary();
            if (!TextUtils.isEmpty(summary)) {
                newsViewHolder.subTitleTextView.setText(summary);
            } else {
                newsViewHolder.subTitleTextView.setText("");
            }
            // 时间
            String created_at = news.getCreated_at();
            // created_at is shown exactly as stored, with no date parsing or formatting.
            if (!TextUtils.isEmpty(created_at)) {
                newsViewHolder.timeTextView.setText(created_at);
            } else {
                newsViewHolder.timeTextView.setText("");
            }
        }
        return convertView;
    }

    static public class NewsViewHolder {
        public ZQImageViewRoundOval titleImageView;
        public TextView titleTextView;
        public TextView subTitleTextView;
        public TextView timeTextView;
    }
}
