// Stand-in for Banner's ImageLoader (com.youth.banner.loader): the caller's way to load one
// banner image (a URL or other path object) into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
