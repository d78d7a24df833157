// Stand-in for the Baidu map SDK's PolylineOptions (line width and colour; the app never adds one).
package com.baidu.mapapi.map;

public class PolylineOptions {
    int width;
    int color;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
