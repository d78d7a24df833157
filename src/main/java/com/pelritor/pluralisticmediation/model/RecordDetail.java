package com.pelritor.pluralisticmediation.model;

import java.util.ArrayList;

/**
 * A mediation or investigation record.
 */
public class RecordDetail {

    private String id;
    private String type_id;
    private String type_name;
    private String result_id;
    private String result_name;
    private String record_at;
    private String address;
    private String content;
    private String created_at;
    private ArrayList<RecordPerson> member_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getResult_id() {
        return result_id;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public String getResult_name() {
        return result_name;
    }

    public void setResult_name(String result_name) {
        this.result_name = result_name;
    }

    public String getRecord_at() {
        return record_at;
    }

    public void setRecord_at(String record_at) {
        this.record_at = record_at;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ArrayList<RecordPerson> getMember_list() {
        return member_list;
    }

    public void setMember_list(ArrayList<RecordPerson> member_list) {
        this.member_list = member_list;
    }
}
