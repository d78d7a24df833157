package com.pelritor.pluralisticmediation.util;

import java.util.List;

/**
 * 活体检测的公共方法
 */
public class LFCommonUtils {

    /**
     * 把动作列表拼成活体检测需要的动作序列，动作之间用空格分隔，例如 "BLINK MOUTH NOD YAW"
     */
    public static String getActionSequence(List<String> actionList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < actionList.size(); i++) {
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(actionList.get(i));
        }
        return builder.toString();
    }
}
