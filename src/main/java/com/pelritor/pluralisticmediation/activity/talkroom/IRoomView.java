/*
 * Callbacks a room screen receives for creating, joining and quitting a room, plus exceptions,
 * video request errors, disconnection and member updates. The create, join and quit failures pass
 * the failing module, error code and message.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

import java.util.LinkedList;

/**
 * 
 * Class: IRoomView 
 * @Description: 房间界面
 */
public interface IRoomView {

     void onCreateRoomSucc();

    void onCreateRoomFail(String module, int errCode, String errMsg);

    void onJoinRoomSucc();

    void onJoinRoomFail(String module, int errCode, String errMsg);

    void onQuitRoomSucc();

    void onQuitRoomFail(String module, int errCode, String errMsg);
    
    void onException(int exceptionId, int errCode, String errMsg);

    void onUsersUpdateInfo(int count, LinkedList<String> accounts);

    void onRoomDisconnect(int errCode, String errMsg);
    
    void onVedioRequestErr(int errCode, String errMsg);
}
