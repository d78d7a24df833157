/*
 * Mutable display holder pairing two Bitmaps, a thumbnail and a play image; it stores and returns
 * exactly the references it is given, with no checks.
 */
package com.pelritor.pluralisticmediation.model;

import android.graphics.Bitmap;

/*展示bean*/
public class LFResultShowBean {
    private Bitmap thumBitmap;
    private Bitmap playBitmap;

    public Bitmap getThumBitmap() {
        return thumBitmap;
    }

    public void setThumBitmap(Bitmap thumBitmap) {
        this.thumBitmap = thumBitmap;
    }

    public Bitmap getPlayBitmap() {
        return playBitmap;
    }

    public void setPlayBitmap(Bitmap playBitmap) {
        this.playBitmap = playBitmap;
    }
}
