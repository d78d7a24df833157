package com.pelritor.pluralisticmediation.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Chat rows: only the row's view holder, which model.Message fills.
 */
public class ChatAdapter {

    public static class ViewHolder {
        public TextView systemMessage;
        public TextView mineSendr;
        public TextView sender;
        public TextView rightDesc;
        public View leftPanel;
        public View rightPanel;
        public View error;
        public View sending;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
    }
}
