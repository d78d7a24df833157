package com.pelritor.pluralisticmediation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 活体检测的设置（保存在 SharedPreferences 中，未设置时使用默认值）
 */
public class LFSpUtils {

    private static final String FILE_NAME = "lf_liveness_setting";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    //提示音开关
    public static boolean getMusicTipSwitch(Context context) {
        return getSp(context).getBoolean("musicTipSwitch", true);
    }

    //检测难度
    public static String getComplexity(Context context, String defaultComplexity) {
        return getSp(context).getString("complexity", defaultComplexity);
    }

    //是否使用随机动作序列
    public static boolean getUseRandomSequence(Context context) {
        return getSp(context).getBoolean("useRandomSequence", false);
    }

    //动作序列，未设置时为空
    public static String getActionSequence(Context context) {
        return getSp(context).getString("actionSequence", "");
    }

    //输出类型
    public static String getOutputType(Context context, String defaultOutputType) {
        return getSp(context).getString("outputType", defaultOutputType);
    }
}
