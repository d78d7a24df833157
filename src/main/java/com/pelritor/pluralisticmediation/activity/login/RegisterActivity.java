/*
 * Registers a new account. Tapping resetSend checks the phone field and requests an SMS code of
 * type "register". When the server answers "200", a 60-second TimeCount starts, which hides the
 * resend link behind a countdown and a spinning loading image. The register button checks that
 * every field is filled and that the two passwords match, then posts the fields with the "AliCid"
 * push id. Code "200" shows a success toast and closes the screen. The views and the animation are
 * looked up in initComponent and shared by the listeners and the timer, so those can only work
 * after it has run.
 */
package com.pelritor.pluralisticmediation.activity.login;

import android.graphics.Color;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText registerPhone;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText registerSurePasswordEditText;
    private EditText smsvcodeEditText;
    private TextView timeCount;
    private TextView resetSend;
    /**
     * Holds the countdown label; TimeCount shows it on each tick and hides it on finish.
     */
    private RelativeLayout loadingLayout;
    private ImageView animLoading;
    private Animation mAnimation;
    /**
     * Created once in initComponent; start() is called only after a successful SMS code request.
     */
    private TimeCount time;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);


        // A total of 60000 ms with a 1000 ms interval gives the once-a-second, 60-second countdown
        // driven through onTick.
        time = new TimeCount(60000, 1000);
        timeCount = (TextView) findViewById(R.id.timeCount);
        resetSend = (TextView) findViewById(R.id.resetSend);
        resetSend.setOnClickListener(resetSendClick);

        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        animLoading = (ImageView) findViewById(R.id.animLoading);
        // The loading animation starts once here at setup and again after each successful SMS
        // request; onFinish clears it.
        mAnimation = AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.anim_loading_online);
        mAnimation.setInterpolator(new LinearInterpolator());
        animLoading.startAnimation(mAnimation);

        registerPhone = (EditText) findViewById(R.id.registerPhoneEditText);
        smsvcodeEditText = (EditText) findViewById(R.id.smsvcodeEditText);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        registerSurePasswordEditText = (EditText) findViewById(R.id.registerSurePasswordEditText);
        Button registerBtn = (Button) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(registerBtnClick);
    }


    /**
     * 获取验证码
     */
    private void getSmsCode(String mobile) {
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("mobile", mobile);
        httpTask.addParam("type", "register");
        httpTask.execute(ResourceConstants.API_SMS_CODE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // Only code -1 counts as a network failure. Any other result is parsed with
                // org.json, and a missing code or message key ends in the printed JSONException
                // with no toast.
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // The resend link keeps its current state until the first tick hides it.
                        if (code.equals("200")) {
                            animLoading.startAnimation(mAnimation);
                            time.start();
                        } else {
                            Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 计时类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长和计时间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the resend link with the retry label and hides the countdown, so the user
            // can ask for a new code.
            resetSend.setVisibility(View.VISIBLE);
            resetSend.setText("重新获取");
            loadingLayout.setVisibility(View.INVISIBLE);
            animLoading.clearAnimation();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Every tick re-hides the resend link and re-shows the loading layout, so both stay in
            // countdown state until onFinish reverses them.
            resetSend.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);

            // The integer division truncates: with 59600 ms left the label reads "59s", and with
            // 999 ms left it reads "0s".
            timeCount.setText((millisUntilFinished / 1000) + "s");
        }
    }

    View.OnClickListener registerBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in form order and stop at the first failure, so each tap shows at most
            // one toast. The passwords must match character for character, including case.
            final String phone = registerPhone.getText().toString();
            final String smsvcode = smsvcodeEditText.getText().toString();
            final String realname = usernameEditText.getText().toString();
            final String password = passwordEditText.getText().toString();
            final String password_confirmation = registerSurePasswordEditText.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (TextUtils.isEmpty(smsvcode)) {
                Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (TextUtils.isEmpty(realname)) {
                Toast.makeText(RegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(RegisterActivity.this, "请输入登录密码", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (TextUtils.isEmpty(password_confirmation)) {
                Toast.makeText(RegisterActivity.this, "请输入确认密码", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (!password.equals(password_confirmation)) {
                Toast.makeText(RegisterActivity.this, "密码不一致", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // The push id from "AliCid" goes with the registration, or an empty string if none was
            // stored.
            String reg_id = (String) SPUtils.get(RegisterActivity.this, "AliCid", "");
            HttpTask httpTask = new HttpTask(RegisterActivity.this);
            httpTask.addParam("mobile", phone);
            httpTask.addParam("smsvcode", smsvcode);
            httpTask.addParam("realname", realname);
            httpTask.addParam("password", password);
            httpTask.addParam("password_confirmation", password_confirmation);
            httpTask.addParam("reg_id", reg_id);
            httpTask.addParam("platform", "android");
            // The SMS code is sent only as typed; this request does not depend on the countdown
            // having run.
            httpTask.execute(ResourceConstants.API_USER_REGISTER_URL, "POST", new HttpTaskCallBack() {
                @Override
                public void callBack(HttpResult result) {
                    if (result.code != -1) {
                        // The data is typed as String but is not read; only the code and message
                        // decide the outcome.
                        BaseResult baseResult = JSON.parseObject(result.result, new com.alibaba.fastjson.TypeReference<BaseResult<String>>() {

                        });
                        if (baseResult.getCode().equals("200")) {
                            Toast.makeText(RegisterActivity.this, "注册成功,请登录", Toast.LENGTH_SHORT)
                                    .show();
                            // Finishing returns to the screen that opened this one, which is where
                            // the success toast tells the user to log in.
                            RegisterActivity.this.finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    View.OnClickListener resetSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String mobile = registerPhone.getText().toString();
            // The phone number must be non-empty before a code is requested; no format check is
            // made here.
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            getSmsCode(mobile);
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes registration without sending anything; a running countdown is not cancelled
            // here.
            RegisterActivity.this.finish();
        }
    };
}
