package com.pelritor.pluralisticmediation.model;

import java.util.ArrayList;

/**
 * An organisation with its members.
 */
public class OrganDetail {

    private String name;
    private String logo_url;
    private String tel;
    private String address;
    private String summary;
    private String lat;
    private String lng;
    private ArrayList<OrganMember> member_list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public ArrayList<OrganMember> getMember_list() {
        return member_list;
    }

    public void setMember_list(ArrayList<OrganMember> member_list) {
        this.member_list = member_list;
    }
}
