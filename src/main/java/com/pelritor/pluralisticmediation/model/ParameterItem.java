package com.pelritor.pluralisticmediation.model;

/**
 * A named parameter value (speciality, record type, close reason ...).
 */
public class ParameterItem {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
