package com.pelritor.pluralisticmediation.model;

import java.util.List;

/**
 * A case's judicial-confirmation record.
 */
public class JudicialNotesDetail {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String contract_prefix;
        private String contract_serial_no;
        private String title;
        private String record_at;
        private String address;
        private String trior_name;
        private String content;
        private String status;
        private String is_view;
        private String file_url;
        private String sign_url;
        private List<Litigantor> litigant_list;

        public String getContract_prefix() {
            return contract_prefix;
        }

        public void setContract_prefix(String contract_prefix) {
            this.contract_prefix = contract_prefix;
        }

        public String getContract_serial_no() {
            return contract_serial_no;
        }

        public void setContract_serial_no(String contract_serial_no) {
            this.contract_serial_no = contract_serial_no;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getTrior_name() {
            return trior_name;
        }

        public void setTrior_name(String trior_name) {
            this.trior_name = trior_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIs_view() {
            return is_view;
        }

        public void setIs_view(String is_view) {
            this.is_view = is_view;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getSign_url() {
            return sign_url;
        }

        public void setSign_url(String sign_url) {
            this.sign_url = sign_url;
        }

        public List<Litigantor> getLitigant_list() {
            return litigant_list;
        }

        public void setLitigant_list(List<Litigantor> litigant_list) {
            this.litigant_list = litigant_list;
        }
    }
}
