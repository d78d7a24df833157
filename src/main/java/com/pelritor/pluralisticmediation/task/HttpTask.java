/*
 * Runs one HTTP request off the main thread and hands the outcome to a caller's HttpTaskCallBack.
 * A caller fills the body with addParam or setBodyStr, then calls execute(url, action, callback).
 * doInBackground picks the ResourceUtil method for the action and packs the returned status and
 * response text into an HttpResult. ResourceUtil blocks and runs its callback before returning, so
 * the result text is in place before the code is set. onPostExecute then passes the HttpResult to
 * the callback on the main thread.
 */
package com.pelritor.pluralisticmediation.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelritor.pluralisticmediation.http.ResourceCallBack;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *  http 请求
 */
public class HttpTask extends AsyncTask<Object, Void, HttpResult> {

    protected String action;

    protected ResourceUtil resourceUtil = new ResourceUtil();

    protected String url;

    protected Context context;

    protected HttpTaskCallBack callBack;

    protected Map<String, Object> bodyParams = new HashMap<>();
    protected String bodyStr = new String();

    public HttpTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected HttpResult doInBackground(Object... objects) {

        // Arguments are positional: index 0 is the URL, 1 the action name, 2 the callback; each is
        // cast without checking its type.
        if (objects.length >= 1){
            url = (String)objects[0];
        }
        if (objects.length >= 2){
            action = (String)objects[1];
        }
        if (objects.length >= 3){
            callBack = (HttpTaskCallBack) objects[2];
        }

        // An action matching none of the four names keeps code 0 and a null result.
        int code = 0;
        final HttpResult httpResult = new HttpResult();
        if (action.equals("GET")) {
            resourceUtil.setContext(context);
            code = resourceUtil.get(url, bodyParams, new ResourceCallBack() {
                @Override
                public void callBack(String result) {
                    httpResult.result = result;
                }
            });
        } else if (action.equals("POST")) {
            resourceUtil.setContext(context);
            // A non-empty bodyStr takes precedence and bodyParams are then ignored; DELETE makes
            // the same choice.
            if(!TextUtils.isEmpty(bodyStr)){
                code = resourceUtil.post(url, bodyStr, new ResourceCallBack() {
                    @Override
                    public void callBack(String result) {
                        httpResult.result = result;
                    }

                });
            }else{
                code = resourceUtil.post(url, bodyParams, new ResourceCallBack() {
                    @Override
                    public void callBack(String result) {
                        httpResult.result = result;
                    }
                });
            }
        } else if (action.equals("POST_IMAGE")) {
            resourceUtil.setContext(context);
            // POST_IMAGE reads the image path from bodyParams under the key "file".
            code = resourceUtil.uploadImage(url, bodyParams, new ResourceCallBack() {
                @Override
                public void callBack(String result) {
                    httpResult.result = result;
                }

            });
        } else if (action.equals("DELETE")) {
            resourceUtil.setContext(context);
            if(!TextUtils.isEmpty(bodyStr)){
                code = resourceUtil.delete(url, bodyStr, new ResourceCallBack() {
                    @Override
                    public void callBack(String result) {
                        httpResult.result = result;
                    }

                });
            }else{
                code = resourceUtil.delete(url, bodyParams, new ResourceCallBack() {
                    @Override
                    public void callBack(String result) {
                        httpResult.result = result;
                    }
                });
            }
        }

        // code is what ResourceUtil returned (0 or -1); result stays null whenever no 2xx response
        // body was delivered.
        httpResult.code = code;
        return httpResult;
    }

    @Override
    protected void onPostExecute(HttpResult httpResult) {


        // Runs on the main thread; without a callback the result is dropped.
        if (callBack != null) {

            callBack.callBack(httpResult);

        }

    }

    /**
     * Must be called before execute; the map becomes the query string for GET, the JSON body for
     * POST and DELETE, and the file source for POST_IMAGE.
     */
    public void addParam(String key, Object value){
        bodyParams.put(key, value);
    }

    public void setBodyStr(String str){
        bodyStr = str;
    }

}
