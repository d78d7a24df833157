/*
 * Binds mediation notices from a list of mediationList.DataBean to rows showing a title, content,
 * creation time and an unread marker. getView either reuses a recycled row's ConsultViewHolder
 * from the view tag or inflates mediate_item_list and builds a new holder. It then copies the
 * three strings and sets the marker's visibility from getIs_read.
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
import com.pelritor.pluralisticmediation.model.mediationList;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MediateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public static class ConsultViewHolder {
        private TextView title;
        private TextView content;
        private TextView time;
        private TextView isRead;
    }

    private ConsultViewHolder consultViewHolder;
    private List<mediationList.DataBean> list;

    /**
     * Requires an Activity as context, because the inflater is taken through this cast.
     */
    public MediateAdapter(Context context, List<mediationList.DataBean> list) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            // AutoUtils.autoSize is applied only to a newly inflated row, so a reused row is not
            // scaled twice.
            convertView = inflater.inflate(R.layout.mediate_item_list, null);
            consultViewHolder = new ConsultViewHolder();

            consultViewHolder.title = convertView.findViewById(R.id.consultNameTextView);
            consultViewHolder.content = convertView.findViewById(R.id.content);
            consultViewHolder.time = convertView.findViewById(R.id.time);
            consultViewHolder.isRead = convertView.findViewById(R.id.readInfoTextView);
            convertView.setTag(consultViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            consultViewHolder = (ConsultViewHolder) convertView.getTag();
        }


        // The three strings are set without a check: a null value gives empty text, and a recycled
        // row keeps none of its old title, content or time.
        consultViewHolder.title.setText(list.get(position).getTitle());
        consultViewHolder.content.setText(list.get(position).getContent());
        consultViewHolder.time.setText(list.get(position).getCreated_at());

        // Only the value 1 hides the marker, and INVISIBLE keeps its space so the row does not
        // shift. Any other value, for example 0, shows it.
        if (list.get(position).getIs_read() == 1) {
            consultViewHolder.isRead.setVisibility(View.INVISIBLE);
        } else {
            consultViewHolder.isRead.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

}
