/*
 * Serializable record of a picture's file name, full image URL, thumbnail URL and documentation
 * id, all strings stored as given with no checks.
 */
package com.pelritor.pluralisticmediation.model;

import java.io.Serializable;

/**
 * Serializable works for this class because every field is a String, which is itself serializable.
 */
public class Picture implements Serializable{
    private String file_name;
    private String picture_url;

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    private String thumbnail_url;
    private String documentation_id;

    public String getDocumentation_id() {
        return documentation_id;
    }

    public void setDocumentation_id(String documentation_id) {
        this.documentation_id = documentation_id;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
