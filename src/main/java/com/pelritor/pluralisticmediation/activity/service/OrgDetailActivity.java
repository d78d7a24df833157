/*
 * Shows one organization's detail screen: initComponent reads the "id" and "isChoose" extras,
 * wires the views and tabs, then initData fetches the organization and fills the header, summary,
 * coordinates and member list. The activity runs in one of two modes. In browse mode, tapping a
 * member opens PersonalDetailActivity. In choose mode, the "request" button returns either the
 * organization or the last tapped member to the caller with result code 1002. lat and lng, filled
 * by the fetch, feed the three map-app navigation choices, and the phone row dials the shown
 * number.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.Manifest;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.PersonAdapter;
import com.pelritor.pluralisticmediation.model.OrganDetail;
import com.pelritor.pluralisticmediation.model.OrganMember;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In choose mode the fields tag, personId, realname and name are shared between the item-click
 * listener, the fetch callback and the request button, and together decide what is returned.
 */
public class OrgDetailActivity extends BaseActivity {

    private CircleImageView titleImageView;
    private TextView organNameTextView;
    private TextView telTextView;
    private TextView addressTextView;
    private TextView organDetailTextView;
    private TextView organIntroductionTextView;
    private TextView organIntroductionLine;
    private TextView organPersonTextView;
    private TextView organPersonLine;
    private RelativeLayout organDetailLayout;
    private RelativeLayout emptyView;
    private PullToRefreshListView organPersonLv;
    private PersonAdapter personAdapter;
    /**
     * The adapter is built on this exact list, so it must only be changed in place and never
     * reassigned.
     */
    private ArrayList<OrganMember> memberList = new ArrayList<>();
    private TextView request;
    private String id,personId,realname,name;
    /**
     * Starts as "organ" so the request button returns the organization. It becomes "person" after
     * a member tap in choose mode and nothing resets it.
     */
    private String tag = "organ";

    /**
     * Raw strings from the detail response. They stay null until the fetch succeeds, and the
     * navigation methods check them or use them as they are.
     */
    private String lat;
    private String lng;
    private boolean isChoose;

    @Override
    protected int getContentView() {
        return R.layout.activity_org_detail;
    }

    @Override
    protected int getTintColor() {
        // The same blue is used for the selected tab's text.
        return Color.parseColor("#004f99");
    }

    @Override
    protected void initComponent() {
        // The extras are read before initUI because initUI decides the request button's visibility
        // from isChoose.
        id = getIntent().getStringExtra("id");
        isChoose = getIntent().getBooleanExtra("isChoose", false);
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        initUI();
        // initData runs last, since its callback writes into the views that initUI looks up.
        initData();
    }

    private void initUI() {
        titleImageView = (CircleImageView) findViewById(R.id.titleImageView);
        organNameTextView = (TextView) findViewById(R.id.organNameTextView);
        request = (TextView) findViewById(R.id.request);
        telTextView = (TextView) findViewById(R.id.telTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        organDetailTextView = (TextView) findViewById(R.id.organDetailTextView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        organDetailLayout = (RelativeLayout) findViewById(R.id.organDetailLayout);
        organPersonLv = (PullToRefreshListView) findViewById(R.id.organPersonLv);

        // The request button only exists for callers that opened the screen to pick an
        // organization or member.
        if(isChoose){
            request.setVisibility(View.VISIBLE);
        }else{
            request.setVisibility(View.GONE);
        }

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("tag",tag);
                // For an organization the personId is the literal "0" and the name is the
                // organization name. For a member the two names are joined with a space, e.g. name
                // "X Center" and realname "Y" give "X Center Y". name is null until the fetch sets
                // it.
                if(tag.equals("organ")){
                    intent.putExtra("id",id);
                    intent.putExtra("personId","0");
                    intent.putExtra("name",name);
                }else{
                    intent.putExtra("id",id);
                    intent.putExtra("personId",personId);
                    intent.putExtra("name",name+" "+realname);
                }
                // Result code 1002 with the intent is what the calling activity receives once
                // finish() runs.
                setResult(1002, intent);
                finish();
            }
        });

        personAdapter = new PersonAdapter(OrgDetailActivity.this, memberList);
        organPersonLv.setAdapter(personAdapter);
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        organPersonLv.setEmptyView(emptyView);
        organPersonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // memberList is indexed with position minus one, so a click on position 1 reads
                // memberList index 0.
                view.setSelected(true);
                // In choose mode a tap only records the member and switches tag. Nothing is
                // returned until the request button is pressed.
                if(isChoose){
                    personId = memberList.get(position-1).getId();
                    realname = memberList.get(position-1).getRealname();
                    tag = "person";
                }else{
                    String id = memberList.get(position-1).getId();

                    Intent intent = new Intent(OrgDetailActivity.this,
                            PersonalDetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });

        organIntroductionTextView = (TextView) findViewById(R.id.organIntroductionTextView);
        organIntroductionLine = (TextView) findViewById(R.id.organIntroductionLine);

        organPersonTextView = (TextView) findViewById(R.id.organPersonTextView);
        organPersonLine = (TextView) findViewById(R.id.organPersonLine);

        RelativeLayout organIntroductionLayout = (RelativeLayout) findViewById(R.id.organIntroductionLayout);
        organIntroductionLayout.setOnClickListener(
                organIntroductionLayoutClick);

        RelativeLayout organPersonLayout = (RelativeLayout) findViewById(R.id.organPersonLayout);
        organPersonLayout.setOnClickListener(organPersonLayoutClick);

        RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.phoneLayout);
        phoneLayout.setOnClickListener(phoneLayoutClick);

        RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.navLayout);
        navLayout.setOnClickListener(navLayoutClick);
    }

    /**
     * Each tap inflates a new bottom sheet and replaces the dialog field. The inner listeners read
     * that field when clicked, so they dismiss the dialog that is currently showing.
     */
    OnClickListener navLayoutClick = new OnClickListener() {
        private Dialog dialog;
        @Override
        public void onClick(View v) {
            View view = getLayoutInflater().inflate(R.layout.dialog_nav, null);
            view.findViewById(R.id.baidu).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    baiduNav();
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.gaode).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gaodeNav();
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.tenxun).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tenxunNav();
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog = new Dialog(OrgDetailActivity.this);
            dialog.setContentView(view);

            // The window is pinned to the bottom and stretched to the full display width, so the
            // dialog appears as a full-width bottom sheet.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = getWindowManager().getDefaultDisplay().getWidth();
            dialog.getWindow().setAttributes(lp);

            dialog.show();

        }
    };

    private void tenxunNav() {
        // This method, like gaodeNav, gives up with a toast if the app is missing or either
        // coordinate is empty.
        boolean haveTencent = isInstalled("com.tencent.map");
        if(!haveTencent){
            toast("请先安装腾讯地图客户端");
            return;
        }
        if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)){
            toast("为获取到正确的地址");
            return;
        }
        LatLng latLng = BD2GCJ(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive")
                .append("&tocoord=").append(latLng.latitude).append(",").append(latLng.longitude);
        Intent intent = new Intent("android.intent.action.VIEW",
                android.net.Uri.parse(stringBuffer.toString()));
        startActivity(intent);
    }

    private void gaodeNav() {
        boolean haveGaode = isInstalled("com.autonavi.minimap");
        if(!haveGaode){
            toast("请先安装高德地图客户端");
            return;
        }
        if(TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)){
            toast("为获取到正确的地址");
            return;
        }
        LatLng latLng = BD2GCJ(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));

        // The converted latitude and longitude go into the lat and lon query parameters. The dev
        // and style values are fixed constants.
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append("amap")
                .append("&lat=").append(latLng.latitude)
                .append("&lon=").append(latLng.longitude)
                .append("&dev=").append(0)
                .append("&style=").append(2);
        Intent intent = new Intent("android.intent.action.VIEW",
                android.net.Uri.parse(stringBuffer.toString()));
        // setPackage limits the VIEW intent to the checked package, so no other app can handle the
        // link.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    private void baiduNav() {
        boolean haveBaidu = isInstalled("com.baidu.BaiduMap");
        if(!haveBaidu){
            toast("请先安装百度地图客户端");
            return;
        }
        Intent intent = new Intent();
        // Unlike the other two choices, this passes lat and lng exactly as stored, with no BD2GCJ
        // conversion and no empty check.
        intent.setData(Uri.parse("baidumap://map/geocoder?location="+lat+","+lng+"&src=andr.baidu.openAPIdemo"));
        startActivity(intent);
    }

    /**
     * Scans every installed package for an exact name match. A null list from the PackageManager
     * counts as not installed.
     */
    private boolean isInstalled(String packageName) {
        PackageManager manager = getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        if(installedPackages!=null){
            for (PackageInfo info : installedPackages) {
                if(info.packageName.equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    OnClickListener phoneLayoutClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dial only happens after confirmation. Both buttons dismiss the dialog, and only
            // the positive one goes on to callPhone.
            new AlertDialog.Builder(OrgDetailActivity.this).setMessage("是否拨打电话？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            callPhone();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        }
    };

    /**
     * The two tab listeners mirror each other: the chosen tab gets the blue text and a visible
     * underline, the other gets grey text, and only the matching pane (summary layout or member
     * list) stays visible.
     */
    OnClickListener organIntroductionLayoutClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            organIntroductionTextView.setTextColor(Color
                    .parseColor("#004f99"));
            organIntroductionLine.setVisibility(View.VISIBLE);
            organPersonTextView.setTextColor(Color.parseColor("#666666"));
            organPersonLine.setVisibility(View.GONE);

            organDetailLayout.setVisibility(View.VISIBLE);
            organPersonLv.setVisibility(View.GONE);
        }
    };

    OnClickListener organPersonLayoutClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            organIntroductionTextView.setTextColor(Color
                    .parseColor("#666666"));
            organIntroductionLine.setVisibility(View.GONE);

            organPersonTextView.setTextColor(Color.parseColor("#004f99"));
            organPersonLine.setVisibility(View.VISIBLE);

            organDetailLayout.setVisibility(View.GONE);
            organPersonLv.setVisibility(View.VISIBLE);
        }
    };

    private void callPhone() {
        // 电话
        String phone = telTextView.getText().toString();
        // The number is whatever telTextView shows at the time of the tap, which the fetch
        // overwrites only when the response has a non-empty tel.
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:"+phone));
            // Only a direct call needs CALL_PHONE; ACTION_DIAL just opens the dialer with the number.
            if (!Intent.ACTION_DIAL.equals(intent.getAction()) && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Without the call permission nothing is started
                return;
            }
            startActivity(intent);
        }
    }

    OnClickListener backImageViewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    private void initData() {
        // A GET request that sends the organization id from the launching intent as the "id"
        // parameter.
        String url= ResourceConstants.API_ORGAN_DETAIL_URL;
        HttpTask httpTask= new HttpTask(this);
        httpTask.addParam("id",id);
        httpTask.execute(url, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A result code of -1 means the request itself failed and only a network toast is
                // shown. Otherwise an empty body is silently ignored.
                if(result.code!=-1){
                    if(!TextUtils.isEmpty(result.result)){
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            // getString throws JSONException if "code" or "message" is absent.
                            // That case skips all handling and only prints the stack trace.
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if(!TextUtils.isEmpty(code) && code.equals("200")){
                                // The body is parsed a second time with fastjson into a typed
                                // BaseResult, and its code is checked again before the data is
                                // used.
                                BaseResult<OrganDetail> organ = JSON.parseObject(result.result, new TypeReference<BaseResult<OrganDetail>>(){});
                                if(organ.getCode().equals("200")){
                                    OrganDetail data = organ.getData();
                                    String logo_url = data.getLogo_url();
                                    if(!TextUtils.isEmpty(logo_url)){
                                        Glide.with(OrgDetailActivity.this).load(logo_url).into(titleImageView);
                                    }
                                    // name is kept in a field as well as shown, because the
                                    // request button returns it.
                                    name = data.getName();
                                    if(!TextUtils.isEmpty(name)){
                                        organNameTextView.setText(name);
                                    }
                                    String tel = data.getTel();
                                    if(!TextUtils.isEmpty(tel)){
                                        telTextView.setText(tel);
                                    }
                                    String address = data.getAddress();
                                    if(!TextUtils.isEmpty(address)){
                                        addressTextView.setText(address);
                                    }
                                    String summary = data.getSummary();
                                    if(!TextUtils.isEmpty(summary)){
                                        organDetailTextView.setVisibility(View.VISIBLE);
                                        // The summary is shown with two leading spaces. An empty
                                        // summary hides the text view and shows the empty
                                        // placeholder instead.
                                        organDetailTextView.setText("  "+summary);
                                        emptyView.setVisibility(View.GONE);
                                    }else{
                                        emptyView.setVisibility(View.VISIBLE);
                                        organDetailTextView.setVisibility(View.GONE);
                                    }
                                    // The coordinates are stored for the navigation methods and
                                    // are not shown on screen.
                                    lat = data.getLat();
                                    lng = data.getLng();
                                    ArrayList<OrganMember> member_list = data.getMember_list();
                                    // The list is cleared and refilled in place because the
                                    // adapter holds this same memberList instance. An organization
                                    // without member_list shows no members.
                                    memberList.clear();
                                    if (member_list != null) memberList.addAll(member_list);
                                    personAdapter.notifyDataSetChanged();
                                }
                            }else if(code.equals("401")){
                                LoginFailure.loginFailure(OrgDetailActivity.this);
                            }else {
                                if(!TextUtils.isEmpty(message)){
                                    Toast.makeText(OrgDetailActivity.this,message,Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Toast.makeText(OrgDetailActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // Converts Baidu (BD-09) coordinates to GCJ-02 coordinates
    public static LatLng BD2GCJ(LatLng latLng) {
        // The 0.0065 and 0.006 offsets are removed first, then a small radius and angle correction
        // is applied in polar form. For example, input longitude 0.0065 and latitude 0.006 give x
        // = 0 and y = 0, so z = 0, theta = atan2(0, 0) = 0, and the result is (0, 0).
        double x = latLng.longitude - 0.0065, y = latLng.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        // LatLng takes latitude first, so gg_lat comes before gg_lng.
        return new LatLng(gg_lat, gg_lng);
    }

}
