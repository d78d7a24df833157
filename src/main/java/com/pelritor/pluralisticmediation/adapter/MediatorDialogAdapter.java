/*
 * Lists conversation members from an ImMember list. Each row has an avatar loaded through Glide,
 * an unread-count badge, the member name, and the time and body of the last message. getView
 * inflates consult_item_list when no row is given for reuse and keeps its six views in a
 * ConsultViewHolder on the view tag. Reused rows read that holder back instead of looking the
 * views up again.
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

public class MediatorDialogAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public static class ConsultViewHolder {
        public CircleImageView titleImageView;
        public RelativeLayout assignNumLayout;
        public TextView assignNumTextView;
        public TextView consultNameTextView;
        public TextView sendTimeTextView;
        public TextView msgTextView;
    }

    private ConsultViewHolder consultViewHolder;
    private ArrayList<ImMember> msgsList;

    /**
     * The context must be an Activity for the inflater cast, and it is also the context Glide
     * requests use.
     */
    public MediatorDialogAdapter(Context context, ArrayList<ImMember> msgsList) {
        //通过Activity类的getLayoutInflater()方法获得
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.msgsList = msgsList;
    }


    @Override
    public int getCount() {
        // One row per ImMember in the list passed to the constructor.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only newly inflated rows pass through AutoUtils.autoSize, once each.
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

        String avatarStr = msgsList.get(position).getAvatar_url();
        if (!TextUtils.isEmpty(avatarStr)) {
            // Glide loads the URL asynchronously into the circle image view, with its request tied
            // to the adapter's context.
            Glide.with(context)
                    .load(avatarStr)
                    .into(consultViewHolder.titleImageView);
        }
        // The unread count arrives as a string and must parse as an integer when present; text
        // such as "abc" makes parseInt throw NumberFormatException.
        String assignNumStr = msgsList.get(position).getUnread_msg_num();
        if (!TextUtils.isEmpty(assignNumStr)) {
            // A count above zero, for example "3", shows the badge. "0" or a negative count hides
            // it with GONE, so it takes no space. The badge text is set in both cases.
            if (Integer.parseInt(assignNumStr) > 0) {
                consultViewHolder.assignNumLayout.setVisibility(View.VISIBLE);
            } else {
                consultViewHolder.assignNumLayout.setVisibility(View.GONE);
            }
            consultViewHolder.assignNumTextView.setText(assignNumStr);

        }
        String typeStr = msgsList.get(position).getTag_name();
        String nameStr = msgsList.get(position).getMember_name();
        // The name is set without a check, so a null name shows as empty text.
        consultViewHolder.consultNameTextView.setText(nameStr);
        ImMsg lastMsg = msgsList.get(position).getLast_msg();
        // Without a last message, the message area shows a fixed placeholder and the send-time
        // text is not touched.
        if (lastMsg != null) {

            // Send time and body are each set only when their text is non-empty.
            String sendStr = lastMsg.getSend_time();
            if (!TextUtils.isEmpty(sendStr)) {
                consultViewHolder.sendTimeTextView.setText(sendStr);
            }
            String msgStr = lastMsg.getBody();
            if (!TextUtils.isEmpty(msgStr)) {
                consultViewHolder.msgTextView.setText(msgStr);
            }
        } else {
            consultViewHolder.msgTextView.setText("暂无消息");
        }
        

        return convertView;
    }

}
