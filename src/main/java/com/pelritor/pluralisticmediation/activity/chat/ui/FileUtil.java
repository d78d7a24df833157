package com.pelritor.pluralisticmediation.activity.chat.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.pelritor.pluralisticmediation.util.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 聊天与选图用的文件工具
 */
public class FileUtil {

    public enum FileType {
        IMG
    }

    /**
     * 在外部存储的图片目录中新建一个临时文件，失败返回 null
     */
    public static File getTempFile(FileType type) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            return File.createTempFile(type.toString(), ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * uri 对应的本地文件路径
     */
    public static String getFilePath(Context context, Uri uri) {
        return PhotoUtils.getPath(context, uri);
    }

    /**
     * 外部存储的 dir 目录中是否已有该文件
     */
    public static boolean isFileExist(String fileName, String dir) {
        File file = new File(Environment.getExternalStoragePublicDirectory(dir), fileName);
        return file.exists();
    }

    /**
     * 把数据写到外部存储 dir 目录中的 fileName，失败返回 null
     */
    public static File createFile(byte[] data, String fileName, String dir) {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
