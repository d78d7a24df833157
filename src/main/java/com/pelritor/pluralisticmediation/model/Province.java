package com.pelritor.pluralisticmediation.model;

/**
 * A region: province, city or area.
 */
public class Province {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
