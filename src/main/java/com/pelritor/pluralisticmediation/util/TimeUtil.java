package com.pelritor.pluralisticmediation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间显示工具
 */
public class TimeUtil {

    /**
     * 聊天列表中的时间标签。timeStamp 以秒为单位：
     * 今天显示 "HH:mm"，昨天显示 "昨天 HH:mm"，今年显示 "M月d日 HH:mm"，更早显示 "yyyy年M月d日 HH:mm"
     */
    public static String getChatTimeStr(long timeStamp) {
        if (timeStamp == 0) return "";
        Calendar inputTime = Calendar.getInstance();
        inputTime.setTimeInMillis(timeStamp * 1000);
        Date date = inputTime.getTime();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (!inputTime.before(today)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        if (!inputTime.before(yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        }
        if (inputTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日 HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy年M月d日 HH:mm").format(date);
    }
}
