/*
 * Renders conversation entries (ImMember) with a logo, unread-count badge, room name, and the last
 * message's time and body. Every view is written or hidden on each bind, with empty values
 * replaced by "" or a default image. As a result, a recycled row shows nothing from an earlier
 * position. The badge depends on the unread count parsed as an integer. The time and body come
 * from the nested ImMsg, which may be null.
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

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.ImMember;
import com.pelritor.pluralisticmediation.model.ImMsg;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class ConsultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ImMember> msgsList;

    /**
     * Shared by all getView calls and reassigned to the holder of the row being bound.
     */
    private ConsultViewHolder consultViewHolder;

    public ConsultAdapter(Context context, ArrayList<ImMember> msgsList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.msgsList = msgsList;
    }

    @Override
    public int getCount() {
        return msgsList.size();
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
            convertView = inflater.inflate(R.layout.consult_item_list, null);
            consultViewHolder = new ConsultViewHolder();
            consultViewHolder.titleImageView = convertView.findViewById(R.id.titleImageView);
            consultViewHolder.assignNumLayout = convertView.findViewById(R.id.assignNumLayout);
            consultViewHolder.assignNumTextView = convertView.findViewById(R.id.assignNumTextView);
            consultViewHolder.consultNameTextView = convertView.findViewById(R.id.consultNameTextView);
            consultViewHolder.sendTimeTextView = convertView.findViewById(R.id.sendTimeTextView);
            consultViewHolder.msgTextView = convertView.findViewById(R.id.msgTextView);

            convertView.setTag(consultViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            consultViewHolder = (ConsultViewHolder) convertView.getTag();
        }
        // Logo
        String logo_url = msgsList.get(position).getLogo_url();
        if (!TextUtils.isEmpty(logo_url)) {
            // Glide replaces any earlier request on the same ImageView, so a reused row ends up
            // showing this position's logo.
            Glide.with(context).load(logo_url).into(consultViewHolder.titleImageView);
        } else {
            // Clearing first stops a pending load for the row's earlier position from later
            // replacing pic_default.
            Glide.with(context).clear(consultViewHolder.titleImageView);
            consultViewHolder.titleImageView.setImageResource(R.mipmap.pic_default);
        }
        // 未读消息数量
        String unread_msg_num = msgsList.get(position).getUnread_msg_num();
        // When the count is empty the badge is hidden.
        if (!TextUtils.isEmpty(unread_msg_num)) {
            // unread_msg_num must be integer text, because parseInt throws otherwise. For example,
            // "3" shows the badge, while "0" or "-1" hides it.
            if (Integer.parseInt(unread_msg_num)>0){
                consultViewHolder.assignNumLayout.setVisibility(View.VISIBLE);
            }else {
                consultViewHolder.assignNumLayout.setVisibility(View.GONE);
            }
            // The number is written even when the badge is hidden, so the text always matches the
            // current item.
            consultViewHolder.assignNumTextView.setText(unread_msg_num);
        } else {
            consultViewHolder.assignNumLayout.setVisibility(View.GONE);
        }
        // room_name
        String room_name = msgsList.get(position).getRoom_name();
        if (!TextUtils.isEmpty(room_name)) {
            consultViewHolder.consultNameTextView.setText(room_name);
        } else {
            // Cleared explicitly so a recycled row does not keep another entry's room name.
            consultViewHolder.consultNameTextView.setText("");
        }
        ImMsg imMsg = msgsList.get(position).getLast_msg();
        // Without a last message the body gets placeholder text and the send time is cleared.
        if (imMsg != null){
            // 发送时间
            String send_time = imMsg.getSend_time();
            if (!TextUtils.isEmpty(send_time)) {
                consultViewHolder.sendTimeTextView.setText(send_time);
            } else {
                consultViewHolder.sendTimeTextView.setText("");
            }
            // 消息内容
            String body = imMsg.getBody();
            if (!TextUtils.isEmpty(body)) {
                consultViewHolder.msgTextView.setText(body);
            } else {
                consultViewHolder.msgTextView.setText("");
            }
        }else {
            consultViewHolder.sendTimeTextView.setText("");
            // 消息内容
            consultViewHolder.msgTextView.setText("暂无消息");
        }

        return convertView;
    }

    static public class ConsultViewHolder {
        public CircleImageView titleImageView;
        public RelativeLayout assignNumLayout;
        public TextView assignNumTextView;
        public TextView consultNameTextView;
        public TextView sendTimeTextView;
        public TextView msgTextView;
    }
}
