/*
 * Collects a name and an identify number, requires the agreement toggle, then checks camera and
 * storage permissions before launching the liveness SDK screen with options read from LFSpUtils
 * preferences. A successful liveness result is passed on, together with the two field values, to
 * LFLivenessDetectResultActivity, and this screen stays on the back stack. The activity registers
 * with EventBus in initComponent and unregisters in onDestroy; between those calls a matching
 * FirstEvent makes it finish with result 1001.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.Manifest;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.util.LFCommonUtils;
import com.pelritor.pluralisticmediation.util.LFSpUtils;
import com.linkface.liveness.ui.LivenessActivity;
import com.linkface.liveness.util.LFReturnResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends BaseActivity {
    private EditText nameEditText;
    private EditText identifyEditText;
    private ImageView img3;
    /**
     * Flipped only by img3Click and read by nextBtnClick; it starts false, so the user must tap
     * img3 once before the next button does anything but warn.
     */
    private boolean agreed=false;

    /**
     * 活体检测的请求码
     */
    private static final int KEY_TO_DETECT_REQUEST_CODE = 1;
    /**
     * These two codes are for requestPermissions and arrive in a different callback from activity
     * results, so PERMISSION_REQUEST_SD_WRITE sharing the value 1 with KEY_TO_DETECT_REQUEST_CODE
     * does not make onActivityResult misroute anything.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;
    private static final int PERMISSION_REQUEST_SD_WRITE = 1;

    /**
     * Sets the icon in the same branch that flips the flag, so the image always matches agreed.
     */
    View.OnClickListener img3Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!agreed){
                img3.setImageResource(R.mipmap.icon_common_radio_select);
                agreed = true;
            }else{
                img3.setImageResource(R.mipmap.icon_common_radio);
                agreed = false;
            }
        }
    };
    /**
     * Checks run in a fixed order: agreement, non-empty name, non-empty identify, then identify
     * length of exactly 18 chars. The first check that fails shows its toast and stops. A 17-char
     * identify shows the third toast and never starts detection. Text is not trimmed, so spaces
     * count toward the 18.
     */
    View.OnClickListener nextBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(agreed){
                String name = nameEditText.getText().toString();
                String identify = identifyEditText.getText().toString();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(CertificationActivity.this, "\u8bf7\u8f93\u5165\u771f\u5b9e\u540d\u79f0", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(identify)){
                    Toast.makeText(CertificationActivity.this, "\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7", Toast.LENGTH_SHORT).show();
                }else if(identify.length()!=18){
                    Toast.makeText(CertificationActivity.this, "\u975e\u6cd5\u8eab\u4efd\u8bc1\u53f7\u7801", Toast.LENGTH_SHORT).show();
                }else {
                    onClickStartDetectLiveness();
                }
            }else{
                Toast.makeText(CertificationActivity.this, "\u8bf7\u540c\u610f\u534f\u8bae", Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener backImageViewClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    @Override
    protected void initComponent() {
        // Must stay paired with the unregister in onDestroy; without this call onEventMainThread
        // would never be delivered.
        EventBus.getDefault().register(this);
        ImageView backImageView=(ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        Button nextBtn=(Button)findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(nextBtnClick);
        nameEditText=(EditText)findViewById(R.id.nameEditText);
        identifyEditText=(EditText)findViewById(R.id.identifyEditText);
        img3=(ImageView)findViewById(R.id.img3);
        img3.setOnClickListener(img3Click);
    }
    /**
     * 获取权限代码
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void onClickStartDetectLiveness(){
        if (isMarshmallow()) {
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                return;
            }
            requestWriteSdPermission();
        } else {
            requestWriteSdPermission();
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSdPermission() {
        if (isMarshmallow()) {
            int writePermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_SD_WRITE);
            } else {
                startLiveness();
            }
        } else {
            startLiveness();
        }
    }

    /**
     * 启动活体检测
     */
    private void startLiveness() {
        try {
            Bundle mBundle = new Bundle();
            //设置输出类型
            mBundle.putString("outType", getOutputType());
            //设置动作序列
            mBundle.putString("com.linkface.liveness.motionSequence", getActionSequence());
            //设置提示音开关
            mBundle.putBoolean("soundNotice", LFSpUtils.getMusicTipSwitch(CertificationActivity.this));
            //设置检测难度
            mBundle.putString("complexity", getComplexity());
            Intent intent = new Intent();
            intent.setClass(this, LivenessActivity.class);
            intent.putExtras(mBundle);
            intent.putExtra("key_detect_image_result", true);
            intent.putExtra("key_detect_proto_buf_result", true);
            intent.putExtra("key_detect_video_result", true);
            startActivityForResult(intent, KEY_TO_DETECT_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to "normal" when no complexity is stored.
     */
    private String getComplexity() {
        String defaultComplexity = "normal";
        //拿到用户设置的检测难度类型，判空处理，如果无设置则使用默认类型
        return LFSpUtils.getComplexity(this, defaultComplexity);
    }

    /**
     * Draws positions 0 to 3 and keeps only unseen actions until all four are collected, so the
     * result is always an ordering of the four actions. For example, the draws 2, 2, 0, 3, 1 give
     * NOD, BLINK, YAW, MOUTH; the repeated 2 is ignored. The loop ends only once every position
     * has been drawn at least once.
     */
    private String getRandomSequence() {
        Random random = new Random();
        List<String> arrays = new ArrayList<>();
        while (true) {
            String sequence = getActionByPosition(random.nextInt(4));
            if (!arrays.contains(sequence)) {
                arrays.add(sequence);
            }
            if (arrays.size() >= 4) {
                break;
            }
        }
        return LFCommonUtils.getActionSequence(arrays);
    }

    /**
     * Fixed order used when no sequence is stored and random order is off.
     */
    private List<String> getDefaultSequenceList() {
        List<String> defaultSequenceList = new ArrayList<>();
        defaultSequenceList.add("BLINK");
        defaultSequenceList.add("MOUTH");
        defaultSequenceList.add("NOD");
        defaultSequenceList.add("YAW");
        return defaultSequenceList;
    }

    /**
     * The random flag takes priority over any stored sequence. An empty stored value falls back to
     * BLINK, MOUTH, NOD, YAW, joined by LFCommonUtils.getActionSequence.
     */
    private String getActionSequence() {
        //拿到用户设置的动作序列
        String sequences = "";
        //是否使用随机动作序列
        if (LFSpUtils.getUseRandomSequence(CertificationActivity.this)) {
            sequences = getRandomSequence();
        } else {
            sequences = LFSpUtils.getActionSequence(CertificationActivity.this);
            if (TextUtils.isEmpty(sequences)) {
                sequences = LFCommonUtils.getActionSequence(getDefaultSequenceList());
            }
        }
        return sequences;
    }

    /**
     * Falls back to "multiImg" when no output type is stored.
     */
    private String getOutputType() {
        String defaultOutTypeString = "multiImg";
        //拿到用户设置的输出类型，判空处理，如果无设置则使用默认类型
        return LFSpUtils.getOutputType(CertificationActivity.this, defaultOutTypeString);
    }

    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }



    private void initCertification() {
        String name = nameEditText.getText().toString();
        String identify = identifyEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u771f\u5b9e\u540d\u79f0", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(identify)) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u8eab\u4efd\u8bc1\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask httpTask = new HttpTask(CertificationActivity.this);
        httpTask.addParam("realname", name);
        httpTask.addParam("card_no", identify);

        httpTask.execute(ResourceConstants.API_USER_CERTIFICATION_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if (httpResult.code != -1) {
                    if (!TextUtils.isEmpty(httpResult.result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(httpResult.result);
                            String code = jsonObject.getString("code");
                            jsonObject.getString("message");
                            if(!TextUtils.isEmpty(code)&&code.equals("200")){
                                BaseResult<String> baseResult = JSON.parseObject(httpResult.result,new TypeReference<BaseResult<String>>(){});
                                if(baseResult.getCode().equals("200")){
                                    Intent intent=new Intent(CertificationActivity.this, SupplementaryActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(CertificationActivity.this, baseResult.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(CertificationActivity.this, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 检测完成返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the liveness request code is handled; other request codes are ignored.
        switch (requestCode) {
            case KEY_TO_DETECT_REQUEST_CODE:
                dealDetectResult(data, resultCode);
                break;
            default:
        }
    }
    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        if(event.getMsg().equals("\u8ba4\u8bc1\u6210\u529f")){
            setResult(1001);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, ending delivery of FirstEvent to this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * RESULT_OK goes on to detectSuccess; every other listed code only shows a toast. Codes 5 and
     * 1001 share one message, and any unlisted code is silently ignored.
     */
    private void dealDetectResult(Intent data, int resultCode){
        switch (resultCode) {
            case Activity.RESULT_OK:
                //活体检测成功,获取活体检测结果
                detectSuccess(data);
                break;
            case Activity.RESULT_CANCELED:
                showToast("\u68c0\u6d4b\u53d6\u6d88");
                break;
            case 4:
                showToast("\u672a\u66ff\u6362\u5305\u540d\u6216\u5305\u540d\u9519\u8bef");
                break;
            case 2:
                showToast("\u76f8\u673a\u6743\u9650\u83b7\u53d6\u5931\u8d25\u6216\u6743\u9650\u88ab\u62d2\u7edd");
                break;
            case 6:
                showToast("\u6388\u6743\u6587\u4ef6\u8fc7\u671f");
                break;
            case 5:
            case 1001:
                showToast("\u7b97\u6cd5SDK\u521d\u59cb\u5316\u5931\u8d25\uff1a\u53ef\u80fd\u662f\u6388\u6743\u6587\u4ef6\u6216\u6a21\u578b\u8def\u5f84\u9519\u8bef\uff0cSDK\u6743\u9650\u8fc7\u671f\uff0c\u5305\u540d\u7ed1\u5b9a\u9519\u8bef");
                break;
            default:
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 活体检测成功
     *
     * @param data 携带有图片，视频等信息
     */
    private void detectSuccess(Intent data) {
        LFReturnResult result = new LFReturnResult();
        if (data != null) {
            result = (LFReturnResult) data.getSerializableExtra("key_detect_result");
        }
        toDetectResult(result);
    }
    /**
     * 传递结果和图片地址给结果显示类
     */
    private void toDetectResult(LFReturnResult result) {
        String name = nameEditText.getText().toString();
        String identify = identifyEditText.getText().toString();
        Intent intent = new Intent(this, LFLivenessDetectResultActivity.class);
        intent.putExtra("key_detect_result", result);
        intent.putExtra("name", name);
        intent.putExtra("identify", identify);
        CertificationActivity.this.startActivity(intent);
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    /**
     * Positions 0 to 3 map to the four actions and anything else gives "". getRandomSequence only
     * passes nextInt(4), so the empty case is never reached from here.
     */
    private String getActionByPosition(int position) {
        String sequence = "";
        switch (position) {
            case 0:
                sequence = "BLINK";
                break;
            case 1:
                sequence = "MOUTH";
                break;
            case 2:
                sequence = "NOD";
                break;
            case 3:
                sequence = "YAW";
                break;
            default:
                break;
        }
        return sequence;
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_certification;
    }
}
