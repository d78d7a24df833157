// Stand-in for Tencent iLive's ILiveMessage: a room message (named only by the app).
package com.tencent.ilivesdk.data;

public class ILiveMessage {
}
