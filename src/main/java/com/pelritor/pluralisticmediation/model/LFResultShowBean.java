package com.pelritor.pluralisticmediation.model;

import android.graphics.Bitmap;

/*展示bean*/
public class LFResultShowBean {
    /**
     * Holds two bitmaps for a result view, a thumbnail and a play image; both stay null until set.
     */
    private Bitmap thumBitmap;
    private Bitmap playBitmap;

    public Bitmap getThumBitmap() {
        return thumBitmap;
    }

    public void setThumBitmap(Bitmap ids) {
        this.thumBitmap = ids;
    }

    public Bitmap getPlayBitmap() {
        return playBitmap;
    }

    public void setPlayBitmap(Bitmap id) {
        this.playBitmap = id;
    }
}
