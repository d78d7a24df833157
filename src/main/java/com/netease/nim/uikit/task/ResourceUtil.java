/*
 * Sends blocking HTTP requests with OkHttp and reports a response body through ResourceCallBack
 * only when the status is successful. Each method reads a User through SPUtils, adds its token as
 * a header, adds a platform header of "app" and asks for JSON. The return value is -1 on an I/O
 * failure; on other outcomes it is 0 or -1 depending on the method. setContext must be called
 * first, since it supplies the context for the user lookup and the client.
 */
package com.netease.nim.uikit.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.task.model.User;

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

	protected Context context;
	private OkHttpClient resource;
	/**
	 * JSON body type used by every request except the image upload.
	 */
	public static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Replaces the client with a new one on each call, with 50-second connect and read timeouts.
	 */
	public void setContext(Context mContext) {
		context = mContext;
		resource = new OkHttpClient.Builder()
				.connectTimeout(50, TimeUnit.SECONDS)
				.readTimeout(50, TimeUnit.SECONDS)
				.build();
	}

	public int get(String url, Map<String, Object> bodyParam, ResourceCallBack callBack) {

		User user = SPUtils.getObject(context, "user", User.class);
		String fullUrl = url + "?";
		for (Map.Entry<String, Object> entry : bodyParam.entrySet()) {
			fullUrl += entry.getKey() + "=" + entry.getValue().toString() + "&";
		}
		fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
		Request.Builder request = new Request.Builder().url(fullUrl).
				addHeader("Accept", "application/json").
				addHeader("Connection", "keep-alive");
		// The token header is sent only when a user was found and its token is non-empty.
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			request.addHeader("token", user.getToken());
		}
		request.addHeader("platform", "app");
		Request builtRequest = request.build();
		try {
			Response response = resource.newCall(builtRequest).execute();
			if (response.isSuccessful() && callBack != null) {
				callBack.callBack(response.body().string());
			}

		} catch (IOException e) {
			return -1;
		}
		// Returns 0 even for an unsuccessful status; only an IOException yields -1.
		return 0;
	}

	/**
	 * Serialises the map to JSON with fastjson. It returns 0 only when the status is successful
	 * and a callback is given, and -1 in every other case, including an IOException.
	 */
	public int post(String url, Map<String, Object> bodyParam, ResourceCallBack callBack) {
		String json = JSON.toJSONString(bodyParam);
		RequestBody body = RequestBody.create(mediaType, json);
		User user = SPUtils.getObject(context, "user", null);
		Request.Builder request = new Request.Builder().url(url).post(body).
				addHeader("Accept", "application/json").
				addHeader("Connection", "keep-alive");
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			request.addHeader("token", user.getToken());
		}
		request.addHeader("platform", "app");
		Request builtRequest = request.build();
		try {
			Response response = resource.newCall(builtRequest).execute();
			if (response.isSuccessful() && callBack != null) {
				callBack.callBack(response.body().string());
				return 0;
			}
		} catch (IOException e) {
			Log.e("post: ", e.toString());
		}
		return -1;
	}

	/**
	 * Sends the given JSON text as the POST body. It returns 0 whatever the status and -1 only on
	 * an IOException.
	 */
	public int post(String url, String json, ResourceCallBack callBack) {
		RequestBody body = RequestBody.create(mediaType, json);
		User user = SPUtils.getObject(context, "user", null);
		Request.Builder request = new Request.Builder().url(url).post(body).
				addHeader("Accept", "application/json").
				addHeader("Connection", "keep-alive");
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			request.addHeader("token", user.getToken());
		}
		request.addHeader("platform", "app");
		Request builtRequest = request.build();
		try {
			Response response = resource.newCall(builtRequest).execute();

			Log.i("ResourceUtil", response.message());

			if (response.isSuccessful() && callBack != null) {
				callBack.callBack(response.body().string());
			}
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}


	/**
	 * Sends the file at the "file" path as a multipart part named "file". The filename is the
	 * current time in milliseconds plus ".jpg", so a time of 12345 gives 12345.jpg.
	 */
	public int uploadImage(String url, Map<String, Object> bodyParam, ResourceCallBack callBack) {
		User user = SPUtils.getObject(context, "user", User.class);
		String path = (String) bodyParam.get("file");
		try {
			File file = new File(path);
			String resourceName = System.currentTimeMillis() + "";
			final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
			//上传图片
			MultipartBody.Builder formBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
			formBody.addFormDataPart("file", resourceName + ".jpg", RequestBody.create(MEDIA_TYPE_JPEG, file));
			//构建请求体
			MultipartBody requestBody = formBody.build();
			Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.addHeader("token", user.getToken())
					.addHeader("platform", "app")
					.addHeader("Accept", "application/json")
					.build();
			try {
				Response response = resource.newCall(request).execute();

				Log.i("ResourceUtil", response.message());

				if (response.isSuccessful() && callBack != null) {
					callBack.callBack(response.body().string());
				}
			} catch (IOException e) {
				// An I/O failure of the call returns -1; any other exception is caught below,
				// printed, and the method still returns 0.
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * Returns 0 only when the status is successful and a callback is given, and -1 otherwise.
	 */
	public int delete(String url, Map<String, Object> bodyParam, ResourceCallBack callBack) {
		String json = JSON.toJSONString(bodyParam);
		RequestBody body = RequestBody.create(mediaType, json);
		User user = SPUtils.getObject(context, "user", null);
		Request.Builder request = new Request.Builder().url(url).delete(body).
				addHeader("Accept", "application/json").
				addHeader("Connection", "keep-alive");
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			request.addHeader("token", user.getToken());
		}
		request.addHeader("platform", "app");
		Request builtRequest = request.build();
		try {
			Response response = resource.newCall(builtRequest).execute();
			if (response.isSuccessful() && callBack != null) {
				callBack.callBack(response.body().string());
				return 0;
			}

		} catch (IOException e) {
			return -1;
		}
		return -1;
	}

	/**
	 * Sends the given JSON text as the DELETE body. It returns 0 whatever the status and -1 only
	 * on an IOException.
	 */
	public int delete(String url, String json, ResourceCallBack callBack) {
		RequestBody body = RequestBody.create(mediaType, json);
		User user = SPUtils.getObject(context, "user", null);
		Request.Builder request = new Request.Builder().url(url).delete(body).
				addHeader("Accept", "application/json").
				addHeader("Connection", "keep-alive");
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			request.addHeader("token", user.getToken());
		}
		request.addHeader("platform", "app");
		Request builtRequest = request.build();
		try {
			Response response = resource.newCall(builtRequest).execute();

			Log.i("ResourceUtil", response.message());

			if (response.isSuccessful() && callBack != null) {
				callBack.callBack(response.body().string());
			}
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}
}
