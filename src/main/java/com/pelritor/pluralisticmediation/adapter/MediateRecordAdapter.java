/*
 * Shows mediation records from a RecordDetail list, one row each, with file type, creation time,
 * member names and content. getView inflates mediate_record_listview_item only when no row is
 * offered for reuse. It keeps the row's four text views in a NewsViewHolder on the view tag and
 * reads them back from the tag on later calls. It then writes each field whose value is present.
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

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.RecordDetail;
import com.pelritor.pluralisticmediation.model.RecordPerson;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class MediateRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public static class NewsViewHolder {
        public TextView fileTypeTextView;
        public TextView creatTimeTextView;
        public TextView memberTextView;
        public TextView contentTextView;
    }

    private NewsViewHolder newsViewHolder;
    private ArrayList<RecordDetail> recordList;

    /**
     * The context must be an Activity, since the inflater comes from the cast.
     */
    public MediateRecordAdapter(Context context, ArrayList<RecordDetail> recordList) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.recordList = recordList;
    }


    @Override
    public int getCount() {
        // One row per RecordDetail in the list held by reference.
        return recordList.size();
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
            // New rows are scaled once by AutoUtils.autoSize; reused ones keep their earlier
            // scaling.
            convertView = inflater.inflate(R.layout.mediate_record_listview_item, null);
            newsViewHolder = new NewsViewHolder();

            newsViewHolder.fileTypeTextView = convertView.findViewById(R.id.fileTypeTextView);
            newsViewHolder.creatTimeTextView = convertView.findViewById(R.id.creatTimeTextView);
            newsViewHolder.memberTextView = convertView.findViewById(R.id.memberTextView);
            newsViewHolder.contentTextView = convertView.findViewById(R.id.contentTextView);
            convertView.setTag(newsViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        String fileTypeStr = recordList.get(position).getType_name();
        if (!TextUtils.isEmpty(fileTypeStr)) {
            // The type name follows a fixed label, so a type name X is shown as 文件类型:X.
            newsViewHolder.fileTypeTextView.setText("文件类型:" + fileTypeStr);
        }
        String createTimeStr = recordList.get(position).getCreated_at();
        if (!TextUtils.isEmpty(createTimeStr)) {
            newsViewHolder.creatTimeTextView.setText(createTimeStr);
        }
        // Member names are written only when the list is non-null and has at least one entry.
        ArrayList<RecordPerson> list = recordList.get(position).getMember_list();
        if (list != null && list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            // Every name is followed by the separator 、, the last one included, so members A and B
            // give A、B、.
            for (int i = 0; i < list.size(); i++) {
                buffer.append(list.get(i).getMember_name() + "、");
            }
            // The StringBuffer is passed as a CharSequence, so the text shown is the names joined
            // at this moment.
            newsViewHolder.memberTextView.setText(buffer);
        }

        String contentStr = recordList.get(position).getContent();
        if (!TextUtils.isEmpty(contentStr)) {
            newsViewHolder.contentTextView.setText(contentStr);
        }
        return convertView;
    }
}
