package com.pelritor.pluralisticmediation.im;

/**
 * Holds the IM account that logged in last (set by MianFrameActivity after the IM login).
 */
public class DemoCache {

    private static String account;

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static String getAccount() {
        return account;
    }
}
