// Stand-in for the Baidu map SDK's ScaleAnimation: the scale values a marker passes through.
package com.baidu.mapapi.animation;

public class ScaleAnimation extends Animation {
    final float[] scales;

    public ScaleAnimation(float... scales) {
        this.scales = scales;
    }
}
