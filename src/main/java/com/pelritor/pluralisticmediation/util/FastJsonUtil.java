package com.pelritor.pluralisticmediation.util;

import com.alibaba.fastjson.JSON;

/**
 * fastjson 序列化工具
 */
public class FastJsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
