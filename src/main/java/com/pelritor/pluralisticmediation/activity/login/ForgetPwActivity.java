package com.pelritor.pluralisticmediation.activity.login;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：用短信验证码重置密码
 */
public class ForgetPwActivity extends BaseActivity {
    private EditText phoneEditText;
    private EditText smsvcodeEditText;
    private EditText passwordEditText;
    private EditText surePasswordEditText;
    private TextView resetSend;
    private TimeCount time;

    @Override
    protected int getContentView() {
        return R.layout.activity_forget_pw;
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        time = new TimeCount(60000, 1000);
        resetSend = (TextView) findViewById(R.id.resetSend);
        resetSend.setOnClickListener(resetSendClick);

        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        smsvcodeEditText = (EditText) findViewById(R.id.smsvcodeEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        surePasswordEditText = (EditText) findViewById(R.id.surePasswordEditText);
        Button resetBtn = (Button) findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(resetBtnClick);
    }

    /**
     * 获取验证码
     */
    private void getSmsCode(String mobile) {
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("mobile", mobile);
        httpTask.addParam("type", "password_reset");
        httpTask.execute(ResourceConstants.API_SMS_CODE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if (code.equals("200")) {
                            time.start();
                        } else {
                            Toast.makeText(ForgetPwActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ForgetPwActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 计时类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetSend.setEnabled(true);
            resetSend.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resetSend.setEnabled(false);
            resetSend.setText((millisUntilFinished / 1000) + "s");
        }
    }

    View.OnClickListener resetBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = phoneEditText.getText().toString();
            String smsvcode = smsvcodeEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String password_confirmation = surePasswordEditText.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(ForgetPwActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(smsvcode)) {
                Toast.makeText(ForgetPwActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(ForgetPwActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password_confirmation)) {
                Toast.makeText(ForgetPwActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!password.equals(password_confirmation)) {
                Toast.makeText(ForgetPwActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }

            HttpTask httpTask = new HttpTask(ForgetPwActivity.this);
            httpTask.addParam("mobile", phone);
            httpTask.addParam("smsvcode", smsvcode);
            httpTask.addParam("password", password);
            httpTask.addParam("password_confirmation", password_confirmation);
            httpTask.execute(ResourceConstants.API_USER_PASSWORD_RESET_URL, "POST", new HttpTaskCallBack() {
                @Override
                public void callBack(HttpResult result) {
                    if (result.code != -1) {
                        BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                        });
                        if (baseResult.getCode().equals("200")) {
                            Toast.makeText(ForgetPwActivity.this, "密码重置成功,请登录", Toast.LENGTH_SHORT).show();
                            ForgetPwActivity.this.finish();
                        } else {
                            Toast.makeText(ForgetPwActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ForgetPwActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    View.OnClickListener resetSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobile = phoneEditText.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(ForgetPwActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            getSmsCode(mobile);
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ForgetPwActivity.this.finish();
        }
    };
}
