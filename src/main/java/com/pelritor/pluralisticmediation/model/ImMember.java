package com.pelritor.pluralisticmediation.model;

/**
 * A chat room with its unread count and last message.
 */
public class ImMember {

    private String room_id;
    private String room_name;
    private String logo_url;
    private String avatar_url;
    private String member_name;
    private String tag_name;
    private String unread_msg_num;
    private ImMsg last_msg;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getUnread_msg_num() {
        return unread_msg_num;
    }

    public void setUnread_msg_num(String unread_msg_num) {
        this.unread_msg_num = unread_msg_num;
    }

    public ImMsg getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(ImMsg last_msg) {
        this.last_msg = last_msg;
    }
}
