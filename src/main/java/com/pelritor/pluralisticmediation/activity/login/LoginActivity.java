/*
 * Signs a user in either with the mobile number and password typed into the form, or through QQ,
 * WeChat or Weibo via ShareSDK. The ShareSDK completion callbacks hop back to the UI thread and
 * call visitorLogin with the platform's user id and name. Both paths post to a login endpoint
 * along with the push id stored under "AliCid", and they handle the response the same way. On code
 * "200" with a user in the data, the user is stored under "user", a FirstEvent is posted on
 * EventBus, result 1001 is set and the screen closes. A "CheckBox" flag kept through SPUtils
 * decides whether the typed credentials are saved on success and refilled when the screen opens.
 */
package com.pelritor.pluralisticmediation.activity.login;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.netease.nim.uikit.task.model.User;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private EditText usernameEditText; // 用户名编辑框
    private EditText passwordEditText; // 密码编辑框
    /**
     * Reassigned by each request in login and visitorLogin, and dismissed as the last step of that
     * request's callback.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Written from the social platform's stored user id inside an onComplete callback and read by
     * the Runnable posted to the UI thread, so visitorLogin receives whatever value the field
     * holds when that Runnable runs.
     */
    private String userId;
    private String nickname;

    /**
     * Returned to BaseActivity as the layout resource for this screen.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    /**
     * Tint colour handed to BaseActivity; RegisterActivity returns the same value.
     */
    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    /**
     * Wires the three social login icons, the register and forgot-password links, the login button
     * and the remember toggle, then restores saved credentials if the remember flag is on.
     */
    @Override
    protected void initComponent() {
        //qq登录
        findViewById(R.id.ivQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If QQ already holds an authorization, removeAccount(true) drops it before
                // showUser, so the account stored from an earlier session is not reused.
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.isClientValid();
                boolean isAuthValid = qq.isAuthValid();
                if (isAuthValid) {
                    qq.removeAccount(true);
                }

                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // The callback is not assumed to run on the main thread, so the id and
                        // name are copied into fields and visitorLogin, which shows a dialog and
                        // reads views, is run through runOnUiThread.
                        userId = platform.getDb().getUserId();
                        nickname = platform.getDb().getUserName();
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first argument becomes the type_id request parameter, which
                                // is how the server tells QQ, WeChat and Weibo users apart.
                                visitorLogin("QQ", userId, nickname);
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        // Errors are only logged; no progress dialog has been shown yet at this
                        // point, so there is nothing to dismiss.
                        Log.e("eee", throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                qq.SSOSetting(false);
                // showUser(null) asks for the signed-in user's own profile; its outcome arrives
                // through the listener set just above, so the listener must be attached first.
                qq.showUser(null);
            }
        });

        //微信登录
        findViewById(R.id.ivWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the QQ handler, except that an existing authorization is kept and
                // authorize() is called before showUser.
                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                wx.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                        userId = platform.getDb().getUserId();
                        nickname = platform.getDb().getUserName();
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visitorLogin("WeChat", userId, nickname);
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.e("eee", throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                });
                wx.SSOSetting(false);
                wx.authorize();
                wx.showUser(null);
            }
        });

        //微博登录
        findViewById(R.id.ivWeiBo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the WeChat handler apart from the platform and the "Weibo" type_id.
                Platform wei = ShareSDK.getPlatform(SinaWeibo.NAME);
                wei.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                        userId = platform.getDb().getUserId();
                        nickname = platform.getDb().getUserName();
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                visitorLogin("Weibo", userId, nickname);
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Log.e("eee", throwable.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                });
                wei.SSOSetting(false);
                wei.authorize();
                wei.showUser(null);
            }
        });

        TextView resgisterTextView = (TextView) findViewById(R.id.resgisterTextView);
        resgisterTextView.setOnClickListener(resgisterTextViewClick);

        TextView forgetPw = (TextView) findViewById(R.id.forgetPwTv);
        forgetPw.setOnClickListener(forgetPwTvClick);
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(loginBtnClick);
        // Tapping flips the stored "CheckBox" flag and swaps the icon to match. Nothing is saved
        // or cleared here; the flag is read only when a login succeeds and when this screen opens.
        final ImageView remeberImageView = (ImageView) findViewById(R.id.remeberImageView);
        remeberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) SPUtils.get(LoginActivity.this, "CheckBox", false)) {
                    remeberImageView.setImageResource(R.mipmap.icon_common_radio);
                    SPUtils.put(LoginActivity.this, "CheckBox", false);
                } else {
                    remeberImageView.setImageResource(R.mipmap.icon_common_radio_select);
                    SPUtils.put(LoginActivity.this, "CheckBox", true);
                }
            }
        });
        // Refills the form from the last successful login saved while the flag was on. If a key
        // was never written, the empty-string defaults leave the fields blank.
        if ((Boolean) SPUtils.get(LoginActivity.this, "CheckBox", false)) {
            String userName = (String) SPUtils.get(LoginActivity.this, "userName", "");
            usernameEditText.setText(userName);
            String password = (String) SPUtils.get(LoginActivity.this, "password", "");
            passwordEditText.setText(password);
            remeberImageView.setImageResource(R.mipmap.icon_common_radio_select);
        }

    }

    /**
     * 账号密码登录
     */
    private void login() {
        // Blank checks stop the flow before any dialog or request. A value holding only spaces has
        // nonzero length, so TextUtils.isEmpty lets it through unchanged.
        final String mobile = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(LoginActivity.this, "请输入登录账号/手机", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The push registration id saved under "AliCid" is sent with the credentials; an empty
        // string is sent if none was stored.
        String reg_id = (String) SPUtils.get(LoginActivity.this, "AliCid", "");
        progressDialog = CustomProgressDialog.show(LoginActivity.this, "", true, null);
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("mobile", mobile);
        httpTask.addParam("password", password);
        httpTask.addParam("reg_id", reg_id);
        httpTask.addParam("platform", "android");
        // An HttpResult code of -1 is treated as a network failure. Otherwise a non-empty body is
        // read with org.json for code and message, and only a "200" is parsed again with fastjson
        // into BaseResult<User>. getString throws JSONException if either key is missing, which is
        // only printed, so no toast appears. The dialog is dismissed after every branch.
        httpTask.execute(ResourceConstants.API_USER_LOGIN_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    if (!TextUtils.isEmpty(result.result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                BaseResult baseResult = JSON.parseObject(result.result, new com.alibaba.fastjson.TypeReference<BaseResult<User>>() {

                                });
                                if (baseResult.getCode().equals("200")) {
                                    // On success, if the remember flag is on, the current contents
                                    // of the form fields are stored. Otherwise the stored name and
                                    // password are blanked, so the next launch refills nothing.
                                    if ((Boolean) SPUtils.get(LoginActivity.this, "CheckBox", false)) {
                                        SPUtils.put(LoginActivity.this, "CheckBox", true);
                                        SPUtils.put(LoginActivity.this, "userName", usernameEditText.getText().toString());
                                        SPUtils.put(LoginActivity.this, "password", passwordEditText.getText().toString());
                                    } else {
                                        SPUtils.put(LoginActivity.this, "CheckBox", false);
                                        SPUtils.put(LoginActivity.this, "userName", "");
                                        SPUtils.put(LoginActivity.this, "password", "");
                                    }
                                    // A null user leaves the screen open with the dialog dismissed
                                    // and no message shown.
                                    User user = (User) baseResult.getData();
                                    if (user != null) {
                                        SPUtils.setObject(LoginActivity.this, "user", user);
                                        EventBus.getDefault().post(new FirstEvent("刷新数据"));
                                        // Result code 1001 is set before finish so that an
                                        // activity that started this one for a result receives it.
                                        setResult(1001);
                                        LoginActivity.this.finish();
                                    }
                                } else {
                                    Toast.makeText(LoginActivity.this, baseResult.getMessage(), Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });

    }

    /**
     * 第三方登录
     */
    private void visitorLogin(String type_Id, String openId, String name) {
        if (name == null) {
            name = "游客";
        }

        String reg_id = (String) SPUtils.get(LoginActivity.this, "AliCid", "");
        progressDialog = CustomProgressDialog.show(LoginActivity.this, "", true, null);
        HttpTask httpTask = new HttpTask(LoginActivity.this);
        httpTask.addParam("type_id", type_Id);
        httpTask.addParam("open_id", openId);
        httpTask.addParam("nickname", name);
        httpTask.addParam("reg_id", reg_id);
        httpTask.addParam("platform", "android");
        httpTask.execute(ResourceConstants.API_VISITOR_LOGIN_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    if (!TextUtils.isEmpty(result.result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // Response handling mirrors login: -1 means network failure, a
                            // non-"200" code shows the server message, and a missing key ends in
                            // the printed JSONException.
                            if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                BaseResult baseResult = JSON.parseObject(result.result, new com.alibaba.fastjson.TypeReference<BaseResult<User>>() {

                                });
                                if (baseResult.getCode().equals("200")) {
                                    // Applies the same remember rule as login, storing or blanking
                                    // whatever the username and password fields hold at this
                                    // moment.
                                    if ((Boolean) SPUtils.get(LoginActivity.this, "CheckBox", false)) {
                                        SPUtils.put(LoginActivity.this, "CheckBox", true);
                                        SPUtils.put(LoginActivity.this, "userName", usernameEditText.getText().toString());
                                        SPUtils.put(LoginActivity.this, "password", passwordEditText.getText().toString());
                                    } else {
                                        SPUtils.put(LoginActivity.this, "CheckBox", false);
                                        SPUtils.put(LoginActivity.this, "userName", "");
                                        SPUtils.put(LoginActivity.this, "password", "");
                                    }
                                    User user = (User) baseResult.getData();

                                    if (user != null) {
                                        SPUtils.setObject(LoginActivity.this, "user", user);
                                        EventBus.getDefault().post(new FirstEvent("刷新数据"));
                                        setResult(1001);
                                        // Unlike login, success here also opens MianFrameActivity
                                        // before this screen finishes.
                                        Intent intent = new Intent(LoginActivity.this, MianFrameActivity.class);
                                        startActivity(intent);
                                        LoginActivity.this.finish();
                                    }
                                } else {
                                    Toast.makeText(LoginActivity.this, baseResult.getMessage(), Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Created when the activity object is constructed, so the listener exists before initComponent
     * attaches it to its view.
     */
    View.OnClickListener forgetPwTvClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, ForgetPwActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Delegates to login(), which does its own field checks on each tap.
     */
    View.OnClickListener loginBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login();
        }
    };

    /**
     * Opens registration on top of this screen; RegisterActivity finishes itself after a
     * successful sign-up, which returns the user here.
     */
    View.OnClickListener resgisterTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        }
    };

}
