package com.pelritor.pluralisticmediation.model;

import java.io.Serializable;

/**
 * A chat history entry.
 */
public class Imhistory implements Serializable {

    private String member_name;
    private String tag_name;
    private String avatar_url;
    private String body;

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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
