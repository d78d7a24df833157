/*
 * Serializable chat message body holding a text string and a SendImage, each set and read
 * independently through plain accessors.
 */
package com.pelritor.pluralisticmediation.model;

import java.io.Serializable;

/*信息内容*/
public class MsgContent implements Serializable {
    public SendImage getSendImage() {
        return sendImage;
    }

    public void setSendImage(SendImage sendImage) {
        this.sendImage = sendImage;
    }

    private SendImage sendImage;

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    private String Text;
}
