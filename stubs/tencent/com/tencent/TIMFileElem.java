// Stand-in for Tencent TIM's TIMFileElem: a file element of a message; getFile reads the local file.
package com.tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TIMFileElem {

    private String path;
    private String fileName;

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void getFile(TIMValueCallBack<byte[]> callBack) {
        File file = new File(path == null ? "" : path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } catch (IOException e) {
            callBack.onError(6004, e.toString());
            return;
        }
        callBack.onSuccess(data);
    }
}
