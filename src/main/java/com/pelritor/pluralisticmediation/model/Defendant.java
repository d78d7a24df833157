package com.pelritor.pluralisticmediation.model;

/**
 * A counterparty of a case; sent with the application as {type_id, name, mobile, company}.
 */
public class Defendant {

    private String type_id;
    private String name;
    private String mobile;
    private String company;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
