// Stand-in for Tencent TIM's TIMValueCallBack: the answer to a TIM request with a value.
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T data);
}
