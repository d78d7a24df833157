// Stand-in for Tencent TIM's TIMCallBack: the answer to a TIM request without a value.
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
