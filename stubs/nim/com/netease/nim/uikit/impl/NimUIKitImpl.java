// Stand-in for the NetEase NIM UI kit's NimUIKitImpl: holds the logged-in IM account.
package com.netease.nim.uikit.impl;

public class NimUIKitImpl {

    private static String account;

    public static void setAccount(String account) {
        NimUIKitImpl.account = account;
    }
}
