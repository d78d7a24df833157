/*
 * Callbacks a signalling-room screen receives for entering, quitting, sending ILiveMessage
 * instances and losing the connection. Each failure carries module, code and message, except
 * disconnect, which has no module.
 */
package com.pelritor.pluralisticmediation.activity.talkroom;

import com.tencent.ilivesdk.data.ILiveMessage;

/**
 * 
 * Class: IMsgRoomView 
 * @Description: 信令房间接口
 */
public interface IMsgRoomView {

    void onEnterRoom();

    void onEnterRoomFailed(String module, int errCode, String errMsg);

    void onQuitRoomSuccess();

    void onQuitRoomFailed(String module, int errCode, String errMsg);

    void onSendMsgSuccess(ILiveMessage msg);

    void onSendMsgFailed(String module, int errCode, String errMsg);

    // 错误回调比较严重，代表连接断开了
    void onRoomDisconnect(int errCode, String errInfo);
}
