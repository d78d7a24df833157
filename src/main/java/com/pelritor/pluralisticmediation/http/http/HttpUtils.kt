/*
 * Builds one shared OkHttp client and Retrofit instance when HttpUtils is first accessed, and
 * exposes the resulting Api. Every request passes through an interceptor that adds the saved
 * user's token and a platform header. The client also uses a disk cache, and Retrofit uses Gson
 * and RxJava adapters.
 */
package com.pelritor.pluralisticmediation.http.http

import com.pelritor.pluralisticmediation.activity.base.BaseApplication
import com.pelritor.pluralisticmediation.task.util.SPUtils
import com.netease.nim.uikit.task.model.User
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtils {
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit
    val api: Api
    init {
        val cacheFile = File(BaseApplication.getContext().cacheDir, "httpCache")
        // The size limit is 1024 * 1024 * 100 = 104857600 bytes, computed as an Int and then
        // widened to Long.
        val cache = Cache(cacheFile, (1024 * 1024 * 100).toLong()) //100Mb
          okHttpClient = OkHttpClient.Builder()
                .cache(cache)
                .retryOnConnectionFailure(true)
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)  override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        val builder: Request.Builder = request.newBuilder()
                        // The user is reloaded from SPUtils on every request, so a new login takes
                        // effect without rebuilding the client; if no user or token is saved, the
                        // token header is sent empty.
                        val user = SPUtils.getObject<User>(BaseApplication.getContext(),"user",null)
                        builder.addHeader("token",user?.token?:"")
                        builder.addHeader("platform","app")
                        // The rebuilt request keeps the original method and body; only the headers
                        // differ.
                        val newRequest: Request = builder.method(request.method, request.body).build()
                        return chain.proceed(newRequest)
                    }})
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()
         retrofit = Retrofit.Builder()
                .baseUrl(UrlConstance.BaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        api =retrofit.create(Api::class.java)
    }
}
