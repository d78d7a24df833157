// Stand-in for Tencent iLive's ILiveMessageListener: receives room messages.
package com.tencent.ilivesdk.listener;

import com.tencent.ilivesdk.data.ILiveMessage;

public interface ILiveMessageListener {

    void onNewMessage(ILiveMessage msg);
}
