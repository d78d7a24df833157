// Stand-in for Tencent TIM's TIMMessage: a message made on this device by the logged-in user,
// holding its elements, its time (seconds) and its send state.
package com.tencent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<Object> elements = new ArrayList<>();
    private final long time = System.currentTimeMillis() / 1000;
    private final String sender = TIMManager.getInstance().getLoginUser();
    private final TIMMessageStatus status = TIMMessageStatus.Sending;

    public int addElement(Object elem) {
        elements.add(elem);
        return 0;
    }

    public Object getElement(int i) {
        return elements.get(i);
    }

    public long timestamp() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return TextUtils.equals(sender, TIMManager.getInstance().getLoginUser());
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean remove() {
        elements.clear();
        return true;
    }
}
