// Stand-in for Tencent iLive's AVRootView: the area the room's video would be drawn in.
// No media here; ILiveRoomManager darkens it while the camera is off.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
