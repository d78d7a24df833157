package com.pelritor.pluralisticmediation.model;

/**
 * A case's chat room.
 */
public class Case {

    private String room_id;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }
}
