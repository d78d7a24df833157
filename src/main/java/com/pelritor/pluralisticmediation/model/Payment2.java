/*
 * Plain holder for a license id and license URL string pair, read and written only through getters
 * and setters, with no validation.
 */
package com.pelritor.pluralisticmediation.model;

public class Payment2 {
    private String license_id;
    private String license_url;

    public String getLicense_id() {
        return license_id;
    }

    public void setLicense_id(String license_id) {
        this.license_id = license_id;
    }

    public String getLicense_url() {
        return license_url;
    }

    public void setLicense_url(String license_url) {
        this.license_url = license_url;
    }
}
