package com.netease.nim.uikit.task.model;

import java.io.Serializable;

/**
 * The logged-in user as the login call returns it; stored in SPUtils under "user". Flags are "1"/"0".
 */
public class User implements Serializable {

    private String id;
    private String token;
    private String realname;
    private String mobile;
    private String avatar_id;
    private String avatar_url;
    private String gender;
    private String nation;
    private String birthday;
    private String job;
    private String address;
    private String card_no;
    private String is_cert;
    private String is_mediator;
    private String is_organ_leader;
    private String is_site_admin;
    private String im_accid;
    private String im_token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar_id() {
        return avatar_id;
    }

    public void setAvatar_id(String avatar_id) {
        this.avatar_id = avatar_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getIs_cert() {
        return is_cert;
    }

    public void setIs_cert(String is_cert) {
        this.is_cert = is_cert;
    }

    public String getIs_mediator() {
        return is_mediator;
    }

    public void setIs_mediator(String is_mediator) {
        this.is_mediator = is_mediator;
    }

    public String getIs_organ_leader() {
        return is_organ_leader;
    }

    public void setIs_organ_leader(String is_organ_leader) {
        this.is_organ_leader = is_organ_leader;
    }

    public String getIs_site_admin() {
        return is_site_admin;
    }

    public void setIs_site_admin(String is_site_admin) {
        this.is_site_admin = is_site_admin;
    }

    public String getIm_accid() {
        return im_accid;
    }

    public void setIm_accid(String im_accid) {
        this.im_accid = im_accid;
    }

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }
}
