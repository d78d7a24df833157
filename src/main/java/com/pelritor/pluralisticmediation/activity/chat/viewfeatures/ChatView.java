/*
 * Interface extending the empty MvpView marker with the operations a chat view must provide: send
 * actions, where only sendVideo takes an argument (a path), voice start, end and cancel hooks, a
 * toast, clearing, showing one TIMMessage or a list, a draft, a revoke locator, and send progress
 * and outcome callbacks.
 */
package com.pelritor.pluralisticmediation.activity.chat.viewfeatures;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;

import java.util.List;

public interface ChatView extends MvpView {
    void sendPhoto();

    void sendImage();

    void sendTalk();

    void sendVideo(String videoPath);

    void sendFile();

    void sendText();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void videoAction();

    void showToast(String msg);

    void clearAllMessage();

    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> messages);

    void showDraft(TIMMessageDraft draft);

    void showRevokeMessage(TIMMessageLocator locator);

    void revokeSuccess(TIMMessage revokeMessage);

    void sending();

    void onSendMessageSuccess(TIMMessage msg);

    void onSendMessageFail(int code, String desc, TIMMessage msg);
}
