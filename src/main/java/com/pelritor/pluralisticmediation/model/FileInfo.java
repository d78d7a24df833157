package com.pelritor.pluralisticmediation.model;

/**
 * An uploaded file.
 */
public class FileInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
