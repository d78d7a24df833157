/*
 * Shows the result of a liveness face check and sends it off for identity verification. onCreate
 * reads the detection result, the name and the identity number from the launching Intent, then
 * wires up the buttons. refreshData then shows the first captured image, writes the SDK's protobuf
 * data to external storage and uploads that file. The upload callback keeps the returned file id
 * in pictureId and moves straight on to verifyFaceApp, which sends the name, card number and file
 * id to the verify endpoint; a "200" reply stores the user, posts two EventBus events and closes
 * the screen. A new detection that comes back through onActivityResult runs the same
 * refresh-and-upload path again.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Activity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.FileInfo;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.util.LFCommonUtils;
import com.pelritor.pluralisticmediation.util.LFSpUtils;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.ui.LivenessActivity;
import com.linkface.liveness.util.LFProtoBufUtil;
import com.linkface.liveness.util.LFReturnResult;
import com.linkface.liveness.util.LivenessUtils;
import com.netease.nim.uikit.task.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体人脸检测结果，以及结果图像展示
 */
public class LFLivenessDetectResultActivity extends Activity {
    /**
     * Extra key used both by the Intent that opens this screen and by the data the detection
     * screen returns in onActivityResult.
     */
    public static final String KEY_DETECT_RESULT = "key_detect_result";
    /**
     * Request code passed to startActivityForResult by startLiveness; onActivityResult only
     * handles results that carry this value.
     */
    private static final int KEY_TO_DETECT_REQUEST_CODE = 1;
    private static final String TAG = "LFLivenesResultActivity";
    /**
     * 返回的检测结果
     */
    private LFReturnResult mReturnResult;

    private ImageView mIvResultCenter;
    private RelativeLayout mRlytSmall;
    private TextView mTvResultCount;
    private TextView mTvRestartDetect;
    private ImageView mIvResultSmall;
    private ImageView mIvBack;
    /**
     * Shared by uploadFiles and verifyFaceApp; each call replaces it with a new dialog, so every
     * dismiss call acts on the dialog shown last.
     */
    private CustomProgressDialog progressDialog;
    private String name;
    private String identify;
    /**
     * Set only when an upload succeeds; until then verifyFaceApp sends whatever value is held here
     * as file_id.
     */
    private String pictureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_liveness_detect_result_main);
        // The Intent data has to be read before initView, because initView ends in refreshData,
        // which needs mReturnResult.
        getIntentData();
        initView();
    }

    /**
     * 获取SDK返回的检测结果信息
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mReturnResult = (LFReturnResult) intent.getSerializableExtra(KEY_DETECT_RESULT);
            name = intent.getStringExtra("name");
            identify = intent.getStringExtra("identify");
        }
    }

    private void initView() {
        mIvResultCenter = (ImageView) findViewById(R.id.id_iv_result_center);
        mRlytSmall = (RelativeLayout) findViewById(R.id.id_rlyt_small);
        mIvResultSmall = (ImageView) findViewById(R.id.id_iv_result_small);
        mTvResultCount = (TextView) findViewById(R.id.id_tv_main_result_count);
        mTvRestartDetect = (TextView) findViewById(R.id.id_tv_restart_detect);
        mIvBack = (ImageView) findViewById(R.id.id_iv_back);
        // Whatever its id says, this text sends the verification request again with the current
        // name, identity and pictureId rather than starting a new detection.
        mTvRestartDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFaceApp();
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        // Guarded so the full image screen only opens when there is a result to pass to it.
        mRlytSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReturnResult != null) {
                    toShowImageResult();
                }
            }
        });
        // Runs last, after every view is bound, because it writes to the count text and to both
        // image views.
        refreshData();
    }

    private void verifyFaceApp() {
        progressDialog = CustomProgressDialog.show(LFLivenessDetectResultActivity.this, "", true, null);
        final HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("name", name);
        httpTask.addParam("card_no", identify);
        httpTask.addParam("file_id", pictureId);
        httpTask.execute(ResourceConstants.API_LINKFACE_VERIFYFACE_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // HttpTask's code of -1 is treated as a network failure; any other code goes on to
                // parse the body.
                if (result.code != -1) {
                    if (!TextUtils.isEmpty(result.result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            final String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("message");
                            // The code is checked twice: first from a plain JSONObject to choose
                            // the branch and read the message, then again on the typed BaseResult
                            // before the User is taken out.
                            if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                BaseResult baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<User>>() {
                                });
                                if (baseResult.getCode().equals("200")) {
                                    progressDialog.dismiss();
                                    User user = (User) baseResult.getData();
                                    // The verified User replaces the one stored under "user" in
                                    // SPUtils, and the two events tell EventBus subscribers that
                                    // verification succeeded and that their data should reload.
                                    SPUtils.setObject(LFLivenessDetectResultActivity.this, "user", user);
                                    Toast.makeText(LFLivenessDetectResultActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new FirstEvent("认证成功"));
                                    EventBus.getDefault().post(new FirstEvent("刷新数据"));
                                    finish();
                                }
                            } else {
                                // A reply whose code is not "200" shows the server's message and
                                // closes this screen.
                                Toast.makeText(LFLivenessDetectResultActivity.this, msg, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "code" or "message", ends up
                            // here and is only logged.
                            e.printStackTrace();
                        }
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(LFLivenessDetectResultActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 刷新数据，以及显示
     */
    private void refreshData() {
        if (mReturnResult != null) {
            LFLivenessSDK.LFLivenessImageResult[] imageResults = mReturnResult.getImageResults();
            if (imageResults != null) {
                int length = imageResults.length;
                // Shows the image count followed by "p"; for example, three captured frames give
                // "3p".
                mTvResultCount.setText(length + "p");
                if (length > 0) {
                    LFLivenessSDK.LFLivenessImageResult imageResult = imageResults[0];
                    // Only the first frame is decoded, and the same Bitmap fills both the large
                    // and the small image view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageResult.image, 0, imageResult.image.length);
                    mIvResultCenter.setImageBitmap(bitmap);
                    mIvResultSmall.setImageBitmap(bitmap);
                }
            }

            // The protobuf from LFProtoBufUtil is written as proto_buf_file in a liveness folder
            // on external storage; the returned path is what uploadFiles sends.
            String filePath = LivenessUtils.saveFile(LFProtoBufUtil.getProtoBuf(), Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "liveness" + File.separator, "proto_buf_file");
            // Runs each time refreshData has a result, so both the first display and every later
            // successful detection upload a file and then verify.
            uploadFiles(filePath);
        }
    }

    public void uploadFiles(String filPath) {
        progressDialog = CustomProgressDialog.show(LFLivenessDetectResultActivity.this, "上传文件中", true, null);
        HttpTask httpTask = new HttpTask(LFLivenessDetectResultActivity.this);
        // The path goes in the "file" parameter together with the POST_IMAGE method, which leaves
        // sending the file content to HttpTask.
        httpTask.addParam("file", filPath);
        httpTask.execute(ResourceConstants.API_UP_IMAGEVIEW_URL, "POST_IMAGE", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // 先关闭上传对话框，verifyFaceApp 会打开新的对话框
                progressDialog.dismiss();
                if (result.code != -1) {
                    BaseResult baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<FileInfo>>() {
                    });
                    // Only a "200" code with FileInfo data supplies the id for the verify call;
                    // any other outcome stops here without a message.
                    if (baseResult != null) {
                        if (baseResult.getCode().equals("200")) {
                            FileInfo fileInfo = (FileInfo) baseResult.getData();
                            pictureId = fileInfo.getId();
                            // Moves straight on to verification, so upload and verify run as one
                            // sequence with no user action in between.
                            verifyFaceApp();
                        }
                    }
                }
            }
        });
    }

    private void onClickBack() {
        finish();
    }

    private void restartDetect() {
        // Launches a new detection; its result comes back through onActivityResult under
        // KEY_TO_DETECT_REQUEST_CODE.
        startLiveness();
    }

    /**
     * 进行图像结果显示页面
     */
    private void toShowImageResult() {
        Intent intent = new Intent(this, LFLivenessDetectShowActivity.class);
        intent.putExtra("key_detect_image_result", mReturnResult);
        startActivity(intent);
    }

    private void startLiveness() {
        try {
            Bundle ex = new Bundle();
            ex.putString("outType", getOutputType());
            ex.putString("com.linkface.liveness.motionSequence", this.getActionSequence());
            ex.putBoolean("soundNotice", true);
            ex.putString("complexity", "normal");

            Intent intent = new Intent();
            intent.setClass(this, LivenessActivity.class);
            intent.putExtras(ex);
            // These three flags ask the detection screen for image, video and protobuf results;
            // refreshData later uses the images and the protobuf.
            intent.putExtra("key_detect_image_result", true);
            intent.putExtra("key_detect_video_result", true);
            intent.putExtra("key_detect_proto_buf_result", true);
            startActivityForResult(intent, KEY_TO_DETECT_REQUEST_CODE);
        } catch (Exception e) {
            // If building or launching the Intent fails, the error is only logged and the screen
            // stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * 获取返回值类型中需要返回的动作图片数量
     */
    private String getOutputType() {
        return LFSpUtils.getOutputType(LFLivenessDetectResultActivity.this, "multiImg");
    }

    /**
     * 获取动作快样的顺序动作序列
     */
    private String getActionSequence() {
        String actionSequence;
        // There are three sources, in order: a random sequence when that setting is on, otherwise
        // the saved sequence, and the fixed BLINK, MOUTH, NOD, YAW list when nothing is saved.
        if (LFSpUtils.getUseRandomSequence(LFLivenessDetectResultActivity.this)) {
            actionSequence = getRandomSequence();
        } else {
            actionSequence = LFSpUtils.getActionSequence(LFLivenessDetectResultActivity.this);
            if (TextUtils.isEmpty(actionSequence)) {
                // 如果没有设置使用默认序列
                actionSequence = LFCommonUtils.getActionSequence(getDefaultSequenceList());
            }
        }
        return actionSequence;
    }

    /**
     * 获取随机动作序列
     *
     * @return 动作序列
     */
    private String getRandomSequence() {
        Random random = new Random();

        List<String> actionList = new ArrayList<>();
        String actionName;
        // Must match the number of cases in getActionByPosition; a larger value would let nextInt
        // return indexes that map to an empty name.
        int actionNameLength = 4;
        // Draws random indexes from 0 to 3 and keeps only names not chosen yet, looping until all
        // four actions are in the list. The result is always a reordering of the same four
        // actions; for example, draws 2, 2, 0, 3, 0, 1 give NOD, BLINK, YAW, MOUTH.
        while (true) {
            int index = random.nextInt(actionNameLength);
            actionName = getActionByPosition(index);
            if (!actionList.contains(actionName)) {
                actionList.add(actionName);
                if (actionList.size() >= actionNameLength) {
                    break;
                }
            }
        }

        return LFCommonUtils.getActionSequence(actionList);
    }

    private String getActionByPosition(int position) {
        String actionName = "";
        switch (position) {
            case 0:
                actionName = "BLINK";
                break;
            case 1:
                actionName = "MOUTH";
                break;
            case 2:
                actionName = "NOD";
                break;
            case 3:
                actionName = "YAW";
                break;
            // getRandomSequence never reaches this case, since its indexes stay between 0 and 3;
            // any other value returns the empty string.
            default:
                break;
        }
        return actionName;
    }

    /**
     * 获取默认的动作序列
     *
     * @return 列表
     */
    private List<String> getDefaultSequenceList() {
        List<String> actionList = new ArrayList<>();
        actionList.add("BLINK");
        actionList.add("MOUTH");
        actionList.add("NOD");
        actionList.add("YAW");
        return actionList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        // Results with any other request code are ignored.
        switch (requestCode) {
            case KEY_TO_DETECT_REQUEST_CODE:
                dealDetectResult(data, resultCode);
                break;
            default:
                break;
        }
    }

    private void dealDetectResult(Intent data, int resultCode) {
        switch (resultCode) {
            case RESULT_OK: // 检测成功
                detectSuccess(data);
                break;
            // A cancelled detection only shows a toast and leaves the previous result on screen.
            case RESULT_CANCELED:
                Toast.makeText(this, "检测取消", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 获取检测成功后的信息
     *
     * @param data 返回的信息
     */
    private void detectSuccess(Intent data) {
        // With a null Intent the old mReturnResult is kept, so refreshData shows and uploads the
        // previous result again.
        if (data != null) {
            mReturnResult = (LFReturnResult) data.getSerializableExtra(KEY_DETECT_RESULT);
        }
        refreshData();
    }

}
