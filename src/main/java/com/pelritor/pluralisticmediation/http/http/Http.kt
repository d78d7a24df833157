/*
 * Wraps the readMsg endpoint so the request runs on the io scheduler and its result arrives on the
 * Android main thread; callers still have to subscribe.
 */
package com.pelritor.pluralisticmediation.http.http

import android.annotation.SuppressLint
import com.pelritor.pluralisticmediation.model.BaseBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object Http {
    @SuppressLint("CheckResult")
    fun readMsg(noticeId:Int):Observable<BaseBean>{
       return HttpUtils.api.readMsg(noticeId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
