package com.pelritor.pluralisticmediation.model;

import java.util.ArrayList;

/**
 * A case's mediation agreement.
 */
public class Agreementdetail {

    private String type_id;
    private String contract_prefix;
    private String contract_date;
    private String contract_serial_no;
    private String contract_num;
    private String content;
    private String protocol;
    private String method;
    private ArrayList<Litigantor> litigant_list;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getContract_prefix() {
        return contract_prefix;
    }

    public void setContract_prefix(String contract_prefix) {
        this.contract_prefix = contract_prefix;
    }

    public String getContract_date() {
        return contract_date;
    }

    public void setContract_date(String contract_date) {
        this.contract_date = contract_date;
    }

    public String getContract_serial_no() {
        return contract_serial_no;
    }

    public void setContract_serial_no(String contract_serial_no) {
        this.contract_serial_no = contract_serial_no;
    }

    public String getContract_num() {
        return contract_num;
    }

    public void setContract_num(String contract_num) {
        this.contract_num = contract_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ArrayList<Litigantor> getLitigant_list() {
        return litigant_list;
    }

    public void setLitigant_list(ArrayList<Litigantor> litigant_list) {
        this.litigant_list = litigant_list;
    }
}
