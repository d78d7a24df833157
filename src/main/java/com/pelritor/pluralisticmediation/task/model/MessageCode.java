/*
 * Shows a short toast for server messages that have a known translation, and defines status code
 * strings. Both showMessage overloads look the message up in errorMap, which maps a message string
 * to a string resource id. A message that is missing, empty or has no entry shows nothing.
 */
package com.pelritor.pluralisticmediation.task.model;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCode {

    /**
     * Static and shared by every caller; while it has no entries, no toast is shown.
     */
    public static HashMap<String, Integer> errorMap = new HashMap<>();

    public final static String StatusCodeSuccess = "200";
    public final static String StatusCodeFailure = "300";
    public final static String StatusCodeOverTime = "400";
    public final static String StatusCodeUnLogin = "401";
    public final static String StatusCodeSuccessful = "200";

    public static void showMessage(Context context, JSONObject result) {
        try {
            // getString throws when the key is absent, which lands in the catch below.
            String msg = result.getString("message");
            if (msg != null && !msg.equals("") && errorMap.containsKey(msg)) {
                Toast.makeText(context, context.getString(errorMap.get(msg)), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(Context context, BaseResult result) {

        try {
            String msg = result.getMessage();
            if (msg != null && !msg.equals("")) {
                if (errorMap.containsKey(msg)) {
                    Toast.makeText(context, context.getString(errorMap.get(msg)), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
