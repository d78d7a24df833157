/*
 * An Android screen for a live audio/video room. onCreate requests runtime permissions, wires the
 * control buttons, reads the room id from the launching intent and logs the user stored under
 * "user" into the SDK through LoginHelper. Control then moves by callback: onLoginSDKSuccess calls
 * joinRoom, which checks the id and asks RoomHelper to enter the room. Mic, camera, speaker and
 * hang-up taps update local flags and labels, then pass the change to RoomHelper or AudioManager.
 * Pause, resume and destroy events go to both ILiveRoomManager and the helper.
 */
package com.pelritor.pluralisticmediation.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.talkroom.IGuestRoomView;
import com.pelritor.pluralisticmediation.activity.talkroom.ILoginView;
import com.pelritor.pluralisticmediation.activity.talkroom.LoginHelper;
import com.pelritor.pluralisticmediation.activity.talkroom.RoomHelper;
import com.pelritor.pluralisticmediation.activity.talkroom.UIUtils;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.netease.nim.uikit.task.model.User;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

import io.reactivex.functions.Consumer;

public class TalkRoomActivity extends BaseActivity implements IGuestRoomView, View.OnClickListener,ILoginView {
    /**
     * Both flags start true, so the first tap on either button turns that device off.
     */
    private boolean mMicEnable = true;
    private boolean mCameraEnable = true;

    private int roomId;//房间ID

    private ImageView ivMic, ivFree, ivCamera;
    private TextView tvMic, tvFree, tvCamera;

    private RoomHelper helper;
    private LoginHelper loginHelper;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Permissions are only requested here; onCreate does not wait for the answers before
        // continuing.
        checkPermission();
        initView();
        String room_id=this.getIntent().getStringExtra("video_room_id");
        // parseInt throws NumberFormatException if the extra is absent or not numeric. The string
        // form goes to LoginHelper and the int is kept for joinRoom.
        roomId=Integer.parseInt(room_id);

        user = SPUtils.getObject(this, "user", null);
        loginHelper = new LoginHelper(this, room_id);
        // Login finishes asynchronously and reports back through the ILoginView callbacks below.
        loginHelper.login(user.getId());
    }

    private void initView(){
        ivMic = findViewById(R.id.ivMic);
        ivFree = findViewById(R.id.ivFree);
        ivCamera = findViewById(R.id.ivCamera);
        tvMic = findViewById(R.id.tvMic);
        tvFree = findViewById(R.id.tvFree);
        tvCamera = findViewById(R.id.tvCamera);

        findViewById(R.id.mic).setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.free).setOnClickListener(this);
        findViewById(R.id.hangup).setOnClickListener(this);
        // The helper gets this activity as its IGuestRoomView, and the render view is attached
        // before login can reach joinRoom.
        helper = new RoomHelper(this);
        AVRootView avRootView = findViewById(R.id.av_root_view);
        helper.setRootView(avRootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic:
                // The flag is flipped first, so each label names the action the next tap will
                // perform: when the mic is on, the label offers to close it.
                mMicEnable = !mMicEnable;
                if(mMicEnable){
                    tvMic.setText("关闭麦克风");
                    ivMic.setImageResource(R.mipmap.icon_video_mute);
                }else{
                    tvMic.setText("打开麦克风");
                    ivMic.setImageResource(R.mipmap.icon_video_mute_select);
                }
                helper.enableMic(mMicEnable);
                break;
            case R.id.free:
                // The speaker state is not kept in a field. Each tap reads AudioManager's current
                // state and sets the opposite, after putting the audio mode into in-call.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                }
                break;
            case R.id.camera:
                mCameraEnable = !mCameraEnable;
                if(mCameraEnable){
                    tvCamera.setText("关闭摄像头");
                    ivCamera.setImageResource(R.mipmap.icon_video_camera_select);
                }else{
                    tvCamera.setText("打开摄像头");
                    ivCamera.setImageResource(R.mipmap.icon_video_camera);
                }
                // The camera toggle mirrors the mic toggle, with the label again describing the
                // next action.
                helper.enableCamera(0, mCameraEnable);
                break;
            case R.id.hangup:
                // Hang-up quits the room and then finishes. Because onDestroy also calls quitRoom,
                // this path asks to quit twice.
                helper.quitRoom();
                finish();
                break;
        }
    }

    private void joinRoom() {
        if (LoginHelper.isLogin()) {
            // Only ids 1 through 10000000 inclusive pass. For example, 0 is rejected and 10000000
            // is accepted.
            if (roomId > 0 && roomId<= 10000000) {
                helper.joinRoom(roomId);
            } else {
                UIUtils.toastLongMessage("请输入合法的房间ID（1~10000000）");
            }
        } else {
            UIUtils.toastLongMessage("您还未登录");
        }
    }


    @Override
    public void onEnterRoom() {
    }

    @Override
    public void onEnterRoomFailed(String module, int errCode, String errMsg) {
        // A failed entry closes the screen, so onDestroy then runs the SDK teardown.
        UIUtils.toastLongMessage("加入房间失败,请重试");
        finish();
    }

    @SuppressLint("CheckResult")
    protected void checkPermission() {
        // requestEach emits one Permission result per name, five here, to the consumer below.
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK room manager is paused before the helper, and onResume follows the same order.
        ILiveRoomManager.getInstance().onPause();
        helper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ILiveRoomManager.getInstance().onResume();
        helper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK manager is torn down first, and then the helper is asked to leave the room.
        ILiveRoomManager.getInstance().onDestory();
        helper.quitRoom();
    }

    @Override
    public void onQuitRoomSuccess() {
    }

    @Override
    public void onQuitRoomFailed(int code, String msg) {

    }

    @Override
    public void updateLoginState(boolean on) {
    }

    /**
     * This callback is the only place joinRoom is called, so the room is entered only after the
     * SDK login succeeds.
     */
    @Override
    public void onLoginSDKSuccess() {
        // 登录成功
        joinRoom();
    }

    @Override
    public void onLoginSDKFailed(String module, int errCode, String errMsg) {
        // A failed login only shows a toast; the screen stays open and joinRoom never runs.
        toast("音视频登陆失败");
    }

    @Override
    public void onLogoutSDKSuccess() {
    }

    @Override
    public void onLogoutSDKFailed(String moudule, int errCode, String errMsg) {

    }

    @Override
    protected int getContentView() {
        // The layout must contain every view id that initView looks up, or findViewById returns
        // null.
        return R.layout.activity_talk_room;
    }

    @Override
    protected void initComponent() {

    }

    @Override
    protected int getTintColor() {
        return 0;
    }
}
