/*
 * Receives a response body as text from a successful ResourceUtil request.
 */
package com.netease.nim.uikit.task;

public interface ResourceCallBack {
	public void callBack(String str);
}
