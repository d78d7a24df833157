package com.pelritor.pluralisticmediation.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.netease.nim.uikit.impl.OptionsButton;
import com.netease.nim.uikit.impl.TeamChatActivity;
import com.pelritor.pluralisticmediation.activity.chat.TalkRoomActivity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a chat room of a case: the case's group room, or a private room (isPrivate).
 * mute disables the input. The group room also offers the case's video room.
 */
public class SessionHelper {

    public static void startTeamSession(Context context, String roomId, String caseId, boolean isPrivate, boolean mute) {
        TeamChatActivity.start(context, roomId, isPrivate ? "私聊" : "案件群聊", mute,
                isPrivate ? null : new VideoButton(caseId));
    }

    /**
     * 视频: reads the case's video_room_id from the case detail, then opens TalkRoomActivity.
     */
    private static class VideoButton extends OptionsButton {
        private final String caseId;

        VideoButton(String caseId) {
            super("视频");
            this.caseId = caseId;
        }

        @Override
        public void onClick(final Context context, View view, String sessionId) {
            HttpTask task = new HttpTask(context);
            task.addParam("id", caseId);
            task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
                @Override
                public void callBack(HttpResult result) {
                    if (result.code != -1) {
                        String code = "";
                        String message = "";
                        try {
                            JSONObject object = new JSONObject(result.result);
                            code = object.getString("code");
                            message = object.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code.equals("200")) {
                            BaseResult<CaseList> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<CaseList>>() {
                            });
                            String videoRoomId = baseResult.getData().getVideo_room_id();
                            if (TextUtils.isEmpty(videoRoomId)) {
                                Toast.makeText(context, "暂无视频房间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(context, TalkRoomActivity.class);
                            intent.putExtra("video_room_id", videoRoomId);
                            context.startActivity(intent);
                        } else if (code.equals("401")) {
                            LoginFailure.loginFailure(context);
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
