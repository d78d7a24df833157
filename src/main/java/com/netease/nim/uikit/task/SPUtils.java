package com.netease.nim.uikit.task;

/**
 * The app's SharedPreferences helper under the name this package's ResourceUtil uses.
 */
public class SPUtils extends com.pelritor.pluralisticmediation.task.util.SPUtils {
}
