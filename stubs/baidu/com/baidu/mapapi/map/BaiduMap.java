// Stand-in for the Baidu map SDK's BaiduMap: holds the map status, the user's location and the
// markers (as child views of the MapView), and calls every marker click listener on a marker tap.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    MapStatus status = new MapStatus.Builder().build();
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    boolean indoorEnabled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setIndoorEnable(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.invalidate();
    }

    /** Adds a listener: a marker tap calls every listener added so far, whatever each returns. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.create(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        mapView.requestLayout();
        mapView.invalidate();
    }

    /** The stand-in does not animate: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        if (options.icon != null && options.icon.bitmap != null) {
            view.setImageBitmap(options.icon.bitmap);
        } else if (options.icon != null) {
            view.setImageResource(options.icon.resId);
        }
        view.setZ(options.zIndex);
        final Marker marker = new Marker(this, options, view);
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
                    listener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view);
        return marker;
    }

    void removeMarker(Marker marker) {
        mapView.removeView(marker.view);
    }
}
