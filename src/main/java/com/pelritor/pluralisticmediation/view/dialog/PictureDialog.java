package com.pelritor.pluralisticmediation.view.dialog;

/**
 * 选图对话框的监听接口。各页面自己的 PictureDialog 只保存这两种监听，不调用其中方法
 */
public class PictureDialog {

    public interface SelectDialogListener {
    }

    public interface SelectDialogCancelListener {
    }
}
