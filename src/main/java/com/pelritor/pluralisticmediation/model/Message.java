/*
 * Wraps an IM message and binds it into a chat list row holder. getBubbleView picks the left or
 * right panel by whether the message is self-sent, labels the sender from the shared
 * ChatingActivity.casePersopn list, and shows the timestamp header and description. showStatus
 * toggles the sending and error indicators from the message status, and setHasTime uses the
 * previous message to decide whether the header appears. Subclasses supply save and showMessage,
 * and clearView empties the chosen bubble before content is redrawn.
 */
package com.pelritor.pluralisticmediation.model;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelritor.pluralisticmediation.activity.chat.ChatingActivity;
import com.pelritor.pluralisticmediation.adapter.ChatAdapter;
import com.pelritor.pluralisticmediation.util.TimeUtil;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public abstract class Message {
    protected final String TAG = "Message";
    /**
     * Most methods dereference this without a null check; only remove guards against null.
     */
    TIMMessage message;
    private String msg_summary_revoke_by_self = "你的一条消息被撤回了";
    private String msg_summary_revoke_by_other = "'%1$s'的一条消息被撤回了";
    private String desc;
    /**
     * Set by setHasTime and read by getBubbleView to show or hide the timestamp header row.
     */
    private boolean hasTime;

    public TIMMessage getMessage() {
        return message;
    }

    public String getSummary() {
        return null;
    }

    public abstract void save();

    public abstract void showMessage(ChatAdapter.ViewHolder holder, Context context);

    /**
     * Sets the header and description, then shows one panel and returns its message container, so
     * callers add content to the visible side. The sender label is "name(tag_name)" from the
     * casePersopn entry whose member id equals the sender; if several match, the last one wins,
     * and if none match, the label is empty.
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder holder) {
        holder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        holder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));
        showDesc(holder);
        if (message.isSelf()) {
            holder.leftPanel.setVisibility(View.GONE);
            holder.rightPanel.setVisibility(View.VISIBLE);
            holder.mineSendr.setVisibility(View.VISIBLE);
            String sender = message.getSender();
            //获取case案件的头像信息
            String tag = "";
            String imgUrl = "";
            for (int i = 0; i < ChatingActivity.casePersopn.size(); i++) {
                if (ChatingActivity.casePersopn.get(i).getMember_id().equals(sender)) {
                    tag = ChatingActivity.casePersopn.get(i).getName() + "(" + ChatingActivity.casePersopn.get(i).getTag_name() + ")";
                    imgUrl = ChatingActivity.casePersopn.get(i).getAvatar_url();
                }
            }
            holder.mineSendr.setText(tag);
            return holder.rightMessage;
        } else {
            String sender = message.getSender();
            holder.leftPanel.setVisibility(View.VISIBLE);
            holder.rightPanel.setVisibility(View.GONE);
            //获取case案件的头像信息
            String tag = "";
            String imgUrl = "";
            for (int i = 0; i < ChatingActivity.casePersopn.size(); i++) {
                if (ChatingActivity.casePersopn.get(i).getMember_id().equals(sender)) {
                    tag = ChatingActivity.casePersopn.get(i).getName() + "(" + ChatingActivity.casePersopn.get(i).getTag_name() + ")";
                    imgUrl = ChatingActivity.casePersopn.get(i).getAvatar_url();
                }
            }
            holder.sender.setText(tag);
            return holder.leftMessage;
        }
    }

    public void showStatus(ChatAdapter.ViewHolder holder) {
        switch (message.status()) {
            case Sending:
                holder.error.setVisibility(View.GONE);
                holder.sending.setVisibility(View.VISIBLE);
                break;
            case SendSucc:
                holder.error.setVisibility(View.GONE);
                holder.sending.setVisibility(View.GONE);
                break;
            case SendFail:
                holder.error.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.GONE);
                // A failed send also hides the left panel; statuses not listed leave both
                // indicators as they were.
                holder.leftPanel.setVisibility(View.GONE);
                break;

        }
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public void remove() {
        if (message != null) {
            message.remove();
        }
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * A null previous message means this is the first one, so the header shows. Otherwise the gap
     * must exceed 5 * 60 = 300: timestamps 1000 and 1400 give 400 and show it, while 1000 and 1300
     * give exactly 300 and hide it.
     */
    public void setHasTime(TIMMessage preMessage) {
        if (preMessage == null) {
            hasTime = true;
            return;
        }
        if (message.timestamp() - preMessage.timestamp() > 5 * 60) {
            hasTime = true;
        } else {
            hasTime = false;
        }
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /**
     * Each getBubbleView call reapplies the panel setup and returns the current side's container.
     * Its children and click listener are dropped so a reused holder keeps nothing from an earlier
     * message.
     */
    protected void clearView(ChatAdapter.ViewHolder holder) {
        getBubbleView(holder).removeAllViews();
        getBubbleView(holder).setOnClickListener(null);
    }

    String getRevokeSummary() {
        return null;
    }

    boolean checkRevoke(ChatAdapter.ViewHolder holder) {
        return false;
    }

    public String getSender(){
        return message.getSender() == null ? "" : message.getSender();
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private void showDesc(ChatAdapter.ViewHolder holder) {
        // Only the right-side description view is touched; a null or empty description hides it.
        if (desc == null || desc.equals("")) {
            holder.rightDesc.setVisibility(View.GONE);
        } else {
            holder.rightDesc.setVisibility(View.VISIBLE);
            holder.rightDesc.setText(desc);
        }
    }
}
