/*
 * Callbacks a guest room screen receives when entering or quitting a room, with error details on
 * failure.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

/**
 * 
 * Class: IGuestRoomView 
 * @Description: 房间界面
 */
public interface IGuestRoomView {

    void onEnterRoom();

    void onEnterRoomFailed(String module, int errCode, String errMsg);

    void onQuitRoomSuccess();

    void onQuitRoomFailed(int errCode, String errMsg);

}
