package com.pelritor.pluralisticmediation.model;

import java.util.ArrayList;

/**
 * A mediator.
 */
public class OrganMember {

    private String id;
    private String realname;
    private String mobile;
    private String avatar_url;
    private String summary;
    private ArrayList<String> excel_area_list;
    private ArrayList<String> organ_list;
    private String organ_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ArrayList<String> getExcel_area_list() {
        return excel_area_list;
    }

    public void setExcel_area_list(ArrayList<String> excel_area_list) {
        this.excel_area_list = excel_area_list;
    }

    public ArrayList<String> getOrgan_list() {
        return organ_list;
    }

    public void setOrgan_list(ArrayList<String> organ_list) {
        this.organ_list = organ_list;
    }

    public String getOrgan_id() {
        return organ_id;
    }

    public void setOrgan_id(String organ_id) {
        this.organ_id = organ_id;
    }
}
