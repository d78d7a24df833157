/*
 * Sends blocking HTTP requests with OkHttp and hands 2xx response bodies to a ResourceCallBack.
 * setContext must run first, because it stores the Context used to load the saved user and also
 * builds the client; without it every request method meets a null client. Each method builds a
 * request with a JSON Accept header and a platform header, adds the saved user's token when one
 * exists, executes it on the calling thread and returns 0 or -1. The callback runs synchronously
 * before the method returns, so a caller can read what it stored right afterwards.
 */
package com.pelritor.pluralisticmediation.task.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelritor.pluralisticmediation.http.ResourceCallBack;
import com.netease.nim.uikit.task.model.User;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ResourceUtil {

    /**
     * Content type of every JSON body sent by post and delete.
     */
    public static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    protected Context context;
    private OkHttpClient resource;

    /**
     * Rebuilds the client on each call, with 50-second connect and read timeouts plus the Chuck
     * interceptor, which records each request and response for viewing on the device.
     */
    public void setContext(Context context) {
        this.context = context;
        resource = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .addInterceptor(new ChuckInterceptor(context))
                .build();
    }

    public int get(String url, Map<String, Object> paramMap, ResourceCallBack resourceCallBack) {
        // The saved user is read on every call, so a token stored after setContext is still picked
        // up.
        User user = SPUtils.getObject(context, "user", User.class);

        //参数拼接处理
        String param = "?";
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            // Values are URL-encoded; a null value is left out, as the JSON body of post leaves it.
            if (entry.getValue() == null) continue;
            param += entry.getKey() + "=" + Uri.encode(entry.getValue().toString()) + "&";
        }
        // Drops the trailing character: with {a=1, b="x y"} the string "?a=1&b=x%20y&" becomes
        // "?a=1&b=x%20y". An empty map turns "?" into "", leaving the URL as given. Entry order
        // follows the map's iteration order.
        param = param.substring(0, param.length() - 1);

        Request.Builder requestBuilder = new Request.Builder().url(url + param)
                .addHeader("Accept", "application/json").addHeader("Connection", "keep-alive");

        // The token header is added only for a saved user with a non-empty token; otherwise the
        // request goes out without it.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            requestBuilder.addHeader("token", user.getToken());
        }
        requestBuilder.addHeader("platform", "app");
        Request request = requestBuilder.build();
        try {
            final Response response = resource.newCall(request).execute();
            if (response.isSuccessful() && resourceCallBack != null) {
                resourceCallBack.callBack(response.body().string());
            }
            // Returns 0 whenever a response arrives, whatever its status; only an I/O failure
            // gives -1.
            return 0;
        } catch (IOException e) {
            return -1;
        }

    }


    public int post(String url, Map<String, Object> paramMap, ResourceCallBack resourceCallBack) {
        // The map is serialized to JSON with fastjson and sent as the body.
        String jsonString = JSON.toJSONString(paramMap);
        RequestBody requestBody = RequestBody.create(mediaType, jsonString);
        User user = SPUtils.getObject(context, "user", null);

        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody)
                .addHeader("Accept", "application/json").addHeader("Connection", "keep-alive");

        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            requestBuilder.addHeader("token", user.getToken());
        }
        requestBuilder.addHeader("platform", "app");
        Request request = requestBuilder.build();
        try {
            final Response response = resource.newCall(request).execute();
            // Unlike get, this overload returns -1 for a non-2xx status and also when no callback
            // is given, even on success.
            if (response.isSuccessful() && resourceCallBack != null) {
                resourceCallBack.callBack(response.body().string());
                return 0;
            } else {
                return -1;
            }

        } catch (IOException e) {
            Log.e("post: ", e.toString());
            return -1;
        }

    }


    /**
     * Sends jsonString as it is, without checking that it is valid JSON; returns 0 for any
     * received response.
     */
    public int post(String url, String jsonString, ResourceCallBack resourceCallBack) {
        RequestBody requestBody = RequestBody.create(mediaType, jsonString);
        User user = SPUtils.getObject(context, "user", null);

        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody)
                .addHeader("Accept", "application/json").addHeader("Connection", "keep-alive");

        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            requestBuilder.addHeader("token", user.getToken());
        }
        requestBuilder.addHeader("platform", "app");
        Request request = requestBuilder.build();
        try {
            final Response response = resource.newCall(request).execute();
            Log.i("ResourceUtil", response.message());

            if (response.isSuccessful() && resourceCallBack != null) {
                resourceCallBack.callBack(response.body().string());
            }
            return 0;

        } catch (IOException e) {
            return -1;
        }

    }

    public int uploadImage(String url, Map<String, Object> paramMap, ResourceCallBack resourceCallBack) {
        User user = SPUtils.getObject(context, "user", User.class);
        // The image path comes from paramMap under "file"; the upload part is named from the
        // current time in milliseconds plus ".jpg", whatever the file's real name.
        String imagPath = (String) paramMap.get("file");
        try {
            File file = new File(imagPath);

            String fileName = "" + System.currentTimeMillis();
            //创建 RequestBody 封装文件数据和数据类型(MediaType)
            final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            requestBodyBuilder.addFormDataPart("file", fileName + ".jpg",
                    RequestBody.create(MEDIA_TYPE_JPEG, file));

            //创建一个Multipart Body
            MultipartBody requestBody = requestBodyBuilder.build();
            // Unlike the other methods, the token header is always added, so this request needs a
            // saved user with a token.
            Request request = new Request.Builder().url(url)
                    .post(requestBody).addHeader("token", user.getToken())
                    .addHeader("platform", "app")
                    .addHeader("Accept", "application/json")
                    .build();
            try {
                final Response response = resource.newCall(request).execute();

                Log.i("ResourceUtil", response.message());
                if (response.isSuccessful() && resourceCallBack != null) {
                    resourceCallBack.callBack(response.body().string());
                }
                return 0;

            } catch (IOException e) {

            }
            // An I/O failure of the call returns -1, while any other exception, such as one from
            // building the file part, is printed and returns 0.
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same as the map overload of post but sends DELETE with the JSON body, and keeps the same
     * stricter return rule.
     */
    public int delete(String url, Map<String, Object> paramMap, ResourceCallBack resourceCallBack) {
        String jsonString = JSON.toJSONString(paramMap);
        RequestBody requestBody = RequestBody.create(mediaType, jsonString);
        User user = SPUtils.getObject(context, "user", null);

        Request.Builder requestBuilder = new Request.Builder().url(url).delete(requestBody)
                .addHeader("Accept", "application/json").addHeader("Connection", "keep-alive");

        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            requestBuilder.addHeader("token", user.getToken());
        }
        requestBuilder.addHeader("platform", "app");
        Request request = requestBuilder.build();
        try {
            final Response response = resource.newCall(request).execute();
            if (response.isSuccessful() && resourceCallBack != null) {
                resourceCallBack.callBack(response.body().string());
                return 0;
            } else {
                return -1;
            }

        } catch (IOException e) {
            return -1;
        }

    }

    /**
     * Same as the string overload of post but sends DELETE.
     */
    public int delete(String url, String jsonString, ResourceCallBack resourceCallBack) {
        RequestBody requestBody = RequestBody.create(mediaType, jsonString);
        User user = SPUtils.getObject(context, "user", null);

        Request.Builder requestBuilder = new Request.Builder().url(url).delete(requestBody)
                .addHeader("Accept", "application/json").addHeader("Connection", "keep-alive");

        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            requestBuilder.addHeader("token", user.getToken());
        }
        requestBuilder.addHeader("platform", "app");
        Request request = requestBuilder.build();
        try {
            final Response response = resource.newCall(request).execute();
            Log.i("ResourceUtil", response.message());

            if (response.isSuccessful() && resourceCallBack != null) {
                resourceCallBack.callBack(response.body().string());
            }
            return 0;

        } catch (IOException e) {
            return -1;
        }

    }

}
