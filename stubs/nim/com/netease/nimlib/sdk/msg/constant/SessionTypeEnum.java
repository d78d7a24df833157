// Stand-in for the NetEase NIM SDK's SessionTypeEnum: the kind of chat session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    Team
}
