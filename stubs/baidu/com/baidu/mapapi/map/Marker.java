// Stand-in for the Baidu map SDK's Marker. On the stand-in map each marker is an ImageView child of
// the MapView whose tag is this Marker; clicking that view calls every marker click listener.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final BaiduMap map;
    final LatLng position;
    final ImageView view;

    Marker(BaiduMap map, MarkerOptions options, ImageView view) {
        this.map = map;
        this.position = options.position;
        this.view = view;
    }

    @Override
    public void remove() {
        map.removeMarker(this);
    }
}
