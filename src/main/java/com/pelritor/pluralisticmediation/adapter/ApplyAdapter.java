/*
 * Shows a list of CaseList records in a ListView, with one row per case. Each row shows the
 * applicant's name, the defendants' names joined into one string, the case content, the node name,
 * and a coloured tag background picked from the node id. A row is inflated only when no recycled
 * view is passed in, and its child views are then cached in a NewsViewHolder stored as the view's
 * tag. Later calls read that holder back and overwrite every field. The list given to the
 * constructor is held by reference, so the row count follows whatever it holds when the list view
 * asks.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.model.Defendant;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 申请列表适配器
 */
public class ApplyAdapter extends BaseAdapter {
    /**
     * Points at the holder of the row being bound right now; every getView call replaces it, so it
     * means something only inside one call.
     */
    private NewsViewHolder newsViewHolder;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CaseList> caseList;

    /**
     * The context must be an Activity, because its layout inflater is obtained by casting;
     * caseList is read directly by getCount and getView.
     */
    public ApplyAdapter(Context context,ArrayList<CaseList> caseList) {
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.caseList = caseList;
    }

    @Override
    public int getCount() {
        return caseList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, and getItemId returns 0 for all of them; row data is
        // instead read from caseList by position inside getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup viewGroup) {


        if (convertView == null) {
            // Inflated with a null parent; AutoUtils.autoSize below scales the new view's sizes
            // once, and recycled rows keep those scaled sizes.
            convertView = inflater.inflate(R.layout.apply_listview_item,null);

            newsViewHolder = new NewsViewHolder();

            newsViewHolder.declarant = (TextView) convertView.findViewById(R.id.declarant);
            newsViewHolder.respondentTextView = (TextView) convertView.findViewById(R.id.respondentTextView);
            newsViewHolder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            newsViewHolder.typeNameTextView = (TextView) convertView.findViewById(R.id.typeNameTextView);
            newsViewHolder.nodeLayout = (RelativeLayout) convertView.findViewById(R.id.nodeLayout);

            convertView.setTag(newsViewHolder);

            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        String member_name = caseList.get(position).getMember_name();
        // Each text field is set in both branches, so a recycled row never keeps text from the
        // case it showed before.
        if (!TextUtils.isEmpty(member_name)){
            newsViewHolder.declarant.setText(member_name);
        } else {
            newsViewHolder.declarant.setText("");
        }

        ArrayList<Defendant> ds =  (ArrayList<Defendant>) caseList.get(position).getDefendant();
        // Appends each defendant's name followed by "、" and then drops the final character; for
        // names A and B this builds "A、B、" and then shows "A、B".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ds.size(); i++) {
           buffer.append(ds.get(i).getName()+"、");
        }
        // With no defendants the buffer stays empty, so the field is cleared instead of trimmed.
        if (!TextUtils.isEmpty(buffer)){
            String text = buffer.substring(0, buffer.length() - 1);
            newsViewHolder.respondentTextView.setText(text);
        } else {
            newsViewHolder.respondentTextView.setText("");
        }


        String content = caseList.get(position).getContent();
        if (!TextUtils.isEmpty(content)){
            newsViewHolder.addressTextView.setText(content);
        } else {
            newsViewHolder.addressTextView.setText("");
        }
        String node_name = caseList.get(position).getNode_name();
        if (!TextUtils.isEmpty(node_name)){
            newsViewHolder.typeNameTextView.setText(node_name);
        } else {
            newsViewHolder.typeNameTextView.setText("");
        }

        // apply distribute mediate sign signed audit_pass



        String node_id = caseList.get(position).getNode_id();
        // Picks the tag drawable from node_id; "apply" and "redistribution" share the same
        // drawable, and an id that matches no branch leaves the background the view already had.
        if (node_id.equals("apply")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_blue);
        } else if (node_id.equals("distribute")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_yellow);
        } else if (node_id.equals("mediate")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_red);
        } else if (node_id.equals("sign")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_green);
        } else if (node_id.equals("signed")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_darkblue);
        }
        else if (node_id.equals("audit_pass")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_gray);
        }
        else if (node_id.equals("redistribution")){
            newsViewHolder.nodeLayout.setBackgroundResource(R.mipmap.tag_blue);
        }







        return convertView;
    }

    /**
     * Caches a row's child views, so findViewById runs only once per inflated row.
     */
    public static class NewsViewHolder {
        public TextView declarant; // 申请人
        public TextView respondentTextView; // 被申请人
        public TextView addressTextView; // 案件描述
        public TextView typeNameTextView; // 状态
        public RelativeLayout nodeLayout;
    }
}
