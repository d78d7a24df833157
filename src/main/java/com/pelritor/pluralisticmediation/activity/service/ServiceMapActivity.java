/*
 * Shows service organs on a Baidu map together with the device's own position. initComponent
 * builds the map and the location client, then requests the organ list. Each organ that has
 * coordinates gets a pin whose extra Bundle carries its name, id and coordinates. Tapping a pin
 * replaces the single label marker with one showing that organ's name, and tapping the label opens
 * OrgDetailActivity with the organ id. Location fixes arrive through MyLocationListenner, which
 * moves the my-location dot and recenters the map. The lifecycle overrides forward to the MapView
 * and stop the location client.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.model.Organ;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMapActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_map_location);

    /**
     * Latest fix stored by MyLocationListenner, in the bd09ll coordinate type requested on the
     * location option.
     */
    private double longitude;
    private double latitude;

    private LocationClient mLocationClient;
    private MyLocationListenner myListener = new MyLocationListenner();

    private CustomProgressDialog progressDialog;

    /**
     * The single label marker now on the map; the pin click handler removes the old one before
     * adding the next, so at most one label is shown at a time.
     */
    private Marker mMarkerStart;
    private PolylineOptions ooPolyline;

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_service_map;
    }

    /**
     * initUI must run before initData, because the organ callback adds overlays to and sets
     * listeners on mBaiduMap, which initUI assigns.
     */
    @Override
    protected void initComponent() {
        ((ImageView) findViewById(R.id.backImageView)).setOnClickListener(backImageViewClick);

        initUI();
        initPolyLine();
        initData();
    }

    private void initUI() {
        // 初始化地图
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        mMapView.showZoomControls(false);

        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setIndoorEnable(true);

        // 定位初始化
        mLocationClient = new LocationClient(this);
        // 注册监听
        mLocationClient.registerLocationListener(myListener);

        // Asks for address and nearby POI data, GPS, bd09ll lat/lng coordinates and a fix every
        // 30000 ms (30 s); each fix is delivered to myListener.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(30000);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        // Started only after the listener is registered and the options are set, so the first fix
        // already follows them.
        mLocationClient.start();

        // initData adds a second listener once the organ list loads with code "200"; a marker tap
        // calls both. This one opens the detail page from a label.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the label marker's Bundle carries tag "jump"; organ pins are tagged "show",
                // so tapping a pin does nothing in this handler.
                Bundle bundle = marker.getExtraInfo();
                String tag = bundle.getString("tag");

                if(tag.equals("jump")){
                    // Posts a FirstEvent on the default EventBus before leaving, so subscribers
                    // elsewhere receive it.
                    EventBus.getDefault().post(new FirstEvent("冒泡"));

                    // organId was copied from the pin's "id" entry when the label was built.
                    String id = bundle.getString("organId");

                    Intent intent = new Intent(ServiceMapActivity.this,OrgDetailActivity.class);
                    intent.putExtra("id",id);
                    startActivity(intent);
                }

                return true;
            }
        });
    }

    /**
     * Shows a progress dialog and fetches the organ list with a GET; the callback dismisses the
     * dialog after handling every outcome.
     */
    private void initData() {
        progressDialog = CustomProgressDialog.show(this, "", true, null);

        HttpTask httpTask = new HttpTask(this);
        httpTask.execute(ResourceConstants.API_ORGAN_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                // A code of -1 takes the network-error branch at the end; otherwise the body is
                // read as JSON carrying its own code and message fields.
                if (httpResult.code != -1) {
                    String code = "";
                    String message = "";
                    // If parsing fails before "code" is read, code stays "", which routes to the
                    // final else and a toast of message.
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        // The same body is parsed again, this time with fastjson into typed Organ
                        // objects.
                        BaseResult<ArrayList<Organ>> organResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<ArrayList<Organ>>>() {
                        });

                        ArrayList<Organ> organList = organResult.getData();

                        if (organList != null && organList.size() > 0) {
                            for (int i = 0; i < organList.size(); i++) {

                                String id = organList.get(i).getId();
                                String lat = organList.get(i).getLat();
                                String lng = organList.get(i).getLng();

                                // An organ without a coordinate has no place on the map.
                                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) continue;
                                double latDouble = Double.parseDouble(lat);
                                double lngDouble = Double.parseDouble(lng);

                                LatLng point = new LatLng(latDouble,lngDouble);
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_location);
                                MarkerOptions option = new MarkerOptions().position(point).icon(icon);

                                //在地图上添加Marker，并显示
                                mBaiduMap.addOverlay(option);

                                // The Bundle on this marker is what the pin click handler reads
                                // back; its tag "show" keeps the initUI listener from opening the
                                // detail page.
                                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                                Bundle bundle = new Bundle();
                                bundle.putString("tag", "show");
                                // The organ's name is stored under "deviceSN"; the click handler
                                // reads it back by that key as the label text.
                                bundle.putString("deviceSN",organList.get(i).getName());
                                bundle.putString("id",id);
                                bundle.putString("lat",lat);
                                bundle.putString("lng",lng);
                                marker.setExtraInfo(bundle);

                                // Recenters at zoom 18 for every mapped organ, so after the loop
                                // the view rests on the last organ that had coordinates; the next
                                // location fix recenters again at zoom 13.
                                MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(18).build());
                                mBaiduMap.setMapStatus(msu);

                            }
                        }

                        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(final Marker marker) {
                                // Runs for any marker, the label included. String.valueOf turns a
                                // missing key into "null", so for the label, whose Bundle holds
                                // only tag and organId, the check below fails and nothing changes.
                                String marketSn = String.valueOf(marker.getExtraInfo().get("deviceSN"));
                                String id = String.valueOf(marker.getExtraInfo().get("id"));
                                String lat = String.valueOf(marker.getExtraInfo().get("lat"));
                                String lng = String.valueOf(marker.getExtraInfo().get("lng"));

                                //位置标记
                                if (!marketSn.equals("null") && !id.equals("null") && !lat.equals("null") && !lng.equals("null")) {
                                    double latDouble = Double.parseDouble(lat);
                                    double lngDouble = Double.parseDouble(lng);

                                    // Offsets the label 0.00001 degrees north of the pin: for
                                    // example, latitude 30.5 becomes 30.50001 while longitude
                                    // stays the same.
                                    LatLng point = new LatLng(latDouble + 0.00001, lngDouble);
                                    // Builds the label bitmap from a layout: the name on a
                                    // background image, with padding of 0, 10, 10 and 15 px (left,
                                    // top, right, bottom), then rendered through fromView.
                                    View markerView = getLayoutInflater().inflate(R.layout.marker, null);
                                    TextView title = (TextView) markerView.findViewById(R.id.TvMarker);
                                    title.setText(marketSn);
                                    title.setBackgroundResource(R.mipmap.dialogzz);
                                    title.setPadding(0, 10, 10, 15);

                                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);

                                    MarkerOptions option = new MarkerOptions().position(point).icon(markerIcon).zIndex(9).draggable(false);

                                    if (mMarkerStart != null) {
                                        mMarkerStart.remove();
                                    }

                                    // The new label is tagged "jump", and that tag lets a tap on
                                    // it open OrgDetailActivity through the listener set in
                                    // initUI.
                                    mMarkerStart = (Marker) mBaiduMap.addOverlay(option);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("tag", "jump");
                                    bundle.putString("organId", id);
                                    mMarkerStart.setExtraInfo(bundle);
                                }
                                return false;
                            }
                        });
                    } else if (code.equals("401")) {
                        // A 401 is handed to LoginFailure; any other code shows the server's
                        // message.
                        LoginFailure.loginFailure(ServiceMapActivity.this);
                    } else {
                        Toast.makeText(ServiceMapActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ServiceMapActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    private void initPolyLine() {
        ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle: it resumes after super here and pauses
        // before super in onPause.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops location updates and the my-location layer before the map view is destroyed;
        // nulling mMapView then makes the listener ignore any fix that still arrives.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * For each fix it stores the coordinates, moves the my-location dot using the fix's radius as
     * accuracy and a fixed direction of 100, and animates the map to that point at zoom 13.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 方向，顺时针0-360
                    .direction(100).latitude(latitude).longitude(longitude)
                    .build();
            mBaiduMap.setMyLocationData(locData);

            LatLng ll = new LatLng(latitude, longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(13.0f);

            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 获取缩放动画
     */
    private Animation getScaleAnimation() {
        // Keyframes scale the target from 1.0 to 2.0 and back to 1.0 over 2000 ms, restarting once
        // because the repeat count is 1; all the listener callbacks are empty.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f);// 缩放
        scaleAnimation.setDuration(2000);
        scaleAnimation
                .setRepeatMode(Animation.RepeatMode.RESTART);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }

                    @Override
                    public void onAnimationEnd() {
                    }

                    @Override
                    public void onAnimationCancel() {
                    }
                });
        return scaleAnimation;
    }

}
