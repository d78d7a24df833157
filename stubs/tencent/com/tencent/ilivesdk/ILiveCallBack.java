// Stand-in for Tencent iLive's ILiveCallBack: the answer to an iLive request.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {

    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
