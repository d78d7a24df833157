package com.pelritor.pluralisticmediation.activity.login;

import android.graphics.Color;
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
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

/**
 * 修改密码：原密码和两次新密码
 */
public class ChangePwActivity extends BaseActivity {
    private EditText oldPasswordEditText;
    private EditText passwordEditText;
    private EditText surePasswordEditText;

    @Override
    protected int getContentView() {
        return R.layout.activity_change_pw;
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        surePasswordEditText = (EditText) findViewById(R.id.surePasswordEditText);
        Button sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(sureBtnClick);
    }

    View.OnClickListener sureBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String old_password = oldPasswordEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            String password_confirmation = surePasswordEditText.getText().toString();

            if (TextUtils.isEmpty(old_password)) {
                Toast.makeText(ChangePwActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(ChangePwActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password_confirmation)) {
                Toast.makeText(ChangePwActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!password.equals(password_confirmation)) {
                Toast.makeText(ChangePwActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }

            HttpTask httpTask = new HttpTask(ChangePwActivity.this);
            httpTask.addParam("old_password", old_password);
            httpTask.addParam("password", password);
            httpTask.addParam("password_confirmation", password_confirmation);
            httpTask.execute(ResourceConstants.API_USER_PASSWORD_URL, "POST", new HttpTaskCallBack() {
                @Override
                public void callBack(HttpResult result) {
                    if (result.code != -1) {
                        BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                        });
                        if (baseResult.getCode().equals("200")) {
                            Toast.makeText(ChangePwActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            ChangePwActivity.this.finish();
                        } else if (baseResult.getCode().equals("401")) {
                            LoginFailure.loginFailure(ChangePwActivity.this);
                        } else {
                            Toast.makeText(ChangePwActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChangePwActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangePwActivity.this.finish();
        }
    };
}
