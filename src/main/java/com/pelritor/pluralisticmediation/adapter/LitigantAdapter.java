/*
 * Fills a list with one row per litigant from the Litigantor list given to the constructor,
 * showing name, gender, nation, birthday, job, mobile and card number. getCount reports the size
 * of that list. getView inflates a row layout only when the list offers no view to reuse, and
 * stores the row's seven text views in a NewsViewHolder set as the view's tag. Later calls read
 * the holder back from the tag instead of searching the view tree again. The adapter keeps the
 * caller's list object itself, not a copy.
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
import com.pelritor.pluralisticmediation.model.Litigantor;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class LitigantAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the looked-up text views of one inflated row, so each row's views are found once and
     * then reached through the view tag.
     */
    public static class NewsViewHolder {
        public TextView dsrNameTextView;
        public TextView sexTextView;
        public TextView nationTextView;
        public TextView birthDayTextView;
        public TextView jobTextView;
        public TextView mobileTextView;
        public TextView identifyNumTextView;
    }

    /**
     * Holder of the row bound by the latest getView call; every call overwrites it, so it only
     * means something within that call.
     */
    private NewsViewHolder newsViewHolder;
    private ArrayList<Litigantor> litigantorList;

    /**
     * The context must be an Activity, because the inflater comes from this cast; any other
     * Context makes the cast throw ClassCastException.
     */
    public LitigantAdapter(Context context, ArrayList<Litigantor> litigantorList) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.litigantorList = litigantorList;
    }


    @Override
    public int getCount() {
        // One row per litigant, so an empty list gives an empty view; a null list makes this call
        // throw.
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

    /**
     * Rows are recycled: a reused view has any field the new litigant leaves empty cleared.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated only when there is no row to reuse, so AutoUtils.autoSize runs once per new
            // row and is not applied again to a reused one.
            convertView = inflater.inflate(R.layout.litigant_listview_item, null);
            newsViewHolder = new NewsViewHolder();

            newsViewHolder.dsrNameTextView = convertView.findViewById(R.id.dsrNameTextView);
            newsViewHolder.sexTextView = convertView.findViewById(R.id.sexTextView);
            newsViewHolder.nationTextView = convertView.findViewById(R.id.nationTextView);
            newsViewHolder.birthDayTextView = convertView.findViewById(R.id.birthDayTextView);
            newsViewHolder.jobTextView = convertView.findViewById(R.id.jobTextView);
            newsViewHolder.mobileTextView = convertView.findViewById(R.id.mobileTextView);
            newsViewHolder.identifyNumTextView = convertView.findViewById(R.id.identifyNumTextView);
            convertView.setTag(newsViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            // A reused view must come from this method, since its tag is cast to NewsViewHolder.
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // Each field reads the litigant at position again; position must lie between 0 and
        // getCount() minus one, or the list's get throws IndexOutOfBoundsException.
        String dsrNameStr = litigantorList.get(position).getRealname();
        // Null or empty values clear the field, so no old text of a recycled row stays.
        if (!TextUtils.isEmpty(dsrNameStr)) {
            newsViewHolder.dsrNameTextView.setText(dsrNameStr);
        } else {
            newsViewHolder.dsrNameTextView.setText("");
        }
        String sexStr = litigantorList.get(position).getGender();
        if (!TextUtils.isEmpty(sexStr)) {
            newsViewHolder.sexTextView.setText(sexStr);
        } else {
            newsViewHolder.sexTextView.setText("");
        }
        String nationStr = litigantorList.get(position).getNation();
        if (!TextUtils.isEmpty(nationStr)) {
            newsViewHolder.nationTextView.setText(nationStr);
        } else {
            newsViewHolder.nationTextView.setText("");
        }
        String birthStr = litigantorList.get(position).getBirthday();
        if (!TextUtils.isEmpty(birthStr)) {
            newsViewHolder.birthDayTextView.setText(birthStr);
        } else {
            newsViewHolder.birthDayTextView.setText("");
        }
        String jobStr = litigantorList.get(position).getJob();
        if (!TextUtils.isEmpty(jobStr)) {
            newsViewHolder.jobTextView.setText(jobStr);
        } else {
            newsViewHolder.jobTextView.setText("");
        }
        String mobile = litigantorList.get(position).getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            newsViewHolder.mobileTextView.setText(mobile);
        } else {
            newsViewHolder.mobileTextView.setText("");
        }
        String identifyStr = litigantorList.get(position).getCard_no();
        if (!TextUtils.isEmpty(identifyStr)) {
            newsViewHolder.identifyNumTextView.setText(identifyStr);
        } else {
            newsViewHolder.identifyNumTextView.setText("");
        }
        return convertView;
    }
}
