// Stand-in for the Baidu map SDK's MapView (inflated from XML). It renders no tiles: a plain
// background, the user's location as a dot, and each marker as an ImageView child (tag = its
// Marker) placed by a simple linear projection around the map status centre. A test can find a
// marker among the children and performClick() it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 238, 223));
        paint.setColor(Color.rgb(30, 120, 230));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    /** Pixels per degree at the current zoom (256 px for the whole world at zoom 0). */
    private double scale() {
        return 256 * Math.pow(2, map.status.zoom) / 360 * getResources().getDisplayMetrics().density;
    }

    private int x(double longitude) {
        return (int) (getWidth() / 2 + (longitude - map.status.target.longitude) * scale());
    }

    private int y(double latitude) {
        return (int) (getHeight() / 2 - (latitude - map.status.target.latitude) * scale());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A marker's point is the bottom centre of its image.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = (Marker) child.getTag();
            int px = x(marker.position.longitude);
            int py = y(marker.position.latitude);
            int w = child.getMeasuredWidth();
            child.layout(px - w / 2, py - child.getMeasuredHeight(), px - w / 2 + w, py);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            canvas.drawCircle(x(data.longitude), y(data.latitude), 8 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
