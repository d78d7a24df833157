/*
 * Represents a chat message whose first element is a Tencent IM file element. It is built either
 * around a received TIMMessage or from a local path, in which case it creates a new message
 * holding one file element. showMessage draws the file name as text inside the chat bubble through
 * helpers inherited from Message. save fetches the file bytes asynchronously and writes them to
 * the downloads directory.
 */
package com.pelritor.pluralisticmediation.model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseApplication;
import com.pelritor.pluralisticmediation.activity.chat.ui.FileUtil;
import com.pelritor.pluralisticmediation.adapter.ChatAdapter;
import com.tencent.TIMFileElem;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.File;

public class FileMessage extends Message{
    public FileMessage(TIMMessage message){
        this.message = message;
    }

    public FileMessage(String filePath){
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(filePath);
        // The name is the text after the last "/": "/sdcard/docs/report.pdf" gives "report.pdf". A
        // path with no "/" gives lastIndexOf -1, so +1 is 0 and the whole path is kept.
        elem.setFileName(filePath.substring(filePath.lastIndexOf("/")+1));
        message.addElement(elem);
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        // When checkRevoke reports true, the file name is not drawn and neither is the status.
        if(checkRevoke(viewHolder) == true)
            return;
        // Relies on element 0 being a TIMFileElem; any other element type fails this cast.
        TIMFileElem elem = (TIMFileElem) message.getElement(0);
        TextView text = new TextView(BaseApplication.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // White text for messages the user sent, black for received ones.
        text.setTextColor(BaseApplication.getContext().getResources().getColor(isSelf() ? R.color.white : R.color.black));
        text.setText(elem.getFileName());
        getBubbleView(viewHolder).addView(text);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // A revoked message reports the revoke summary instead of the "[文件]" label.
        String revoke = getRevokeSummary();
        if(revoke != null) return revoke;
        return "[文件]";
    }

    @Override
    public void save() {
        if(message == null) return;
        final TIMFileElem e = (TIMFileElem) message.getElement(0);
        e.getFile(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("Message", "getFile failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(byte[] data) {
                // The stored name is split on "/" again, and only the last segment is used as the
                // file name on disk.
                String[] s = e.getFileName().split("/");
                String fileName = s[s.length - 1];
                // An existing file with the same name in downloads is never overwritten; the user
                // gets a toast and nothing is written.
                if(FileUtil.isFileExist(fileName, Environment.DIRECTORY_DOWNLOADS)){
                    Toast.makeText(BaseApplication.getContext(), "文件已存在", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    File file = FileUtil.createFile(data, fileName, Environment.DIRECTORY_DOWNLOADS);
                    // createFile returns null on failure, which selects the "保存失败" toast.
                    if(file != null)
                        Toast.makeText(BaseApplication.getContext(), "保存成功path : "
                                + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(BaseApplication.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
