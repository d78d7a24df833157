// Stand-in for Tencent TIM's TIMMessageStatus: the send state of a message.
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail
}
