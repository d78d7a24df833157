package com.pelritor.pluralisticmediation.im;

import android.content.Context;

import com.netease.nim.uikit.impl.TeamChatActivity;

/**
 * Opens a chat room of a case: the case's group room, or a private room (isPrivate).
 * mute disables the input.
 */
public class SessionHelper {

    public static void startTeamSession(Context context, String roomId, String caseId, boolean isPrivate, boolean mute) {
        TeamChatActivity.start(context, roomId, isPrivate ? "私聊" : "案件群聊", mute);
    }
}
