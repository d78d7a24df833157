/*
 * Runs one HTTP request off the UI thread and hands the outcome back on it. Callers fill
 * bodyParams through addParam or set a raw body with setBodyStr, then start the task with url,
 * action and an optional HttpTaskCallBack as execute arguments. doInBackground picks a
 * ResourceUtil method by action and collects the response text through a ResourceCallBack into an
 * HttpResult, along with the returned code. onPostExecute then passes that HttpResult to the
 * callback.
 */
package com.netease.nim.uikit.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.nim.uikit.task.model.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Object, Void, HttpResult> {

    protected String url;
    protected String action;
    protected Context context;
    protected ResourceUtil resourceUtil = new ResourceUtil();
    protected Map<String, Object> bodyParams = new HashMap<>();
    /**
     * A non-empty bodyStr takes precedence over bodyParams for POST and DELETE; while it stays
     * empty, those actions send bodyParams as JSON.
     */
    protected String bodyStr = new String();
    protected HttpTaskCallBack callBack;


    public HttpTask(Context mContext) {
        this.context = mContext;
    }


    @Override
    protected void onPreExecute() {

    }

    /**
     * Arguments are positional: index 0 is the url, 1 the action and 2 the callback; any argument
     * left out keeps the field's earlier value.
     */
    @Override
    protected HttpResult doInBackground(Object... objects) {

        if (objects.length >= 1) {
            url = (String) objects[0];
        }
        if (objects.length >= 2) {
            action = (String) objects[1];
        }
        if (objects.length >= 3) {
            callBack = (HttpTaskCallBack) objects[2];
        }
        final HttpResult httpResult = new HttpResult();
        int code = 0;
        // An action other than GET, POST, POST_IMAGE or DELETE leaves code at 0 and never assigns
        // result.
        if (action.equals("GET")) {
            // setContext must run before any request, because it builds the OkHttpClient that
            // ResourceUtil sends with.
            resourceUtil.setContext(context);
            // ResourceUtil invokes this callback synchronously before get returns, so result is
            // already filled when code is stored.
            code = resourceUtil.get(url, bodyParams, new ResourceCallBack() {
                @Override
                public void callBack(String str) {
                    httpResult.result = str;
                }
            });
        } else if (action.equals("POST")) {
            resourceUtil.setContext(context);
            if (!TextUtils.isEmpty(bodyStr)) {
                code = resourceUtil.post(url, bodyStr, new ResourceCallBack() {
                    @Override
                    public void callBack(String str) {
                        httpResult.result = str;
                    }
                });
            } else {
                code = resourceUtil.post(url, bodyParams, new ResourceCallBack() {
                    @Override
                    public void callBack(String str) {
                        httpResult.result = str;
                    }
                });
            }
        } else if (action.equals("POST_IMAGE")) {
            resourceUtil.setContext(context);
            // uploadImage reads the local image path from bodyParams under the key "file".
            code = resourceUtil.uploadImage(url, bodyParams, new ResourceCallBack() {
                @Override
                public void callBack(String str) {
                    httpResult.result = str;
                }
            });
        } else if (action.equals("DELETE")) {
            resourceUtil.setContext(context);

            if (!TextUtils.isEmpty(bodyStr)) {
                code = resourceUtil.delete(url, bodyStr, new ResourceCallBack() {
                    @Override
                    public void callBack(String str) {
                        httpResult.result = str;
                    }
                });
            } else {
                code = resourceUtil.delete(url, bodyParams, new ResourceCallBack() {
                    @Override
                    public void callBack(String str) {
                        httpResult.result = str;
                    }
                });
            }

        }
        httpResult.code = code;
        return httpResult;
    }

    @Override
    protected void onPostExecute(HttpResult httpResult) {
        // Runs on the UI thread; with no callback given, the result is dropped.
        if (callBack != null) {
            callBack.callBack(httpResult);
        }
    }

    public void addParam(String name, Object val) {
        bodyParams.put(name, val);
    }

    public void setBodyStr(String _bodyStr) {
        bodyStr = _bodyStr;
    }
}
