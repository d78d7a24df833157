/*
 * Shows the signed-in user's profile from the "user" object stored through SPUtils, and handles
 * logout. initComponent copies each stored field into its view only when the field is non-empty,
 * so any empty field keeps the layout's default text. The logout button opens an ExitDialog with a
 * single option. Choosing it calls logout, which calls the logout API. On success it clears local
 * storage except the remember-me entries, sets a result, posts a FirstEvent, signs out of the NIM
 * client and finishes.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Color;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.pelritor.pluralisticmediation.view.dialog.ExitDialog;
import com.netease.nim.uikit.task.model.User;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity {

    private CustomProgressDialog progressDialog;

    @Override
    protected void initComponent() {
        User user = SPUtils.getObject(this, "user", User.class);
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        CircleImageView photoImageView = (CircleImageView) findViewById(R.id.photoImageView);
        TextView realNameTextView = (TextView) findViewById(R.id.realNameTextView);
        TextView phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        TextView cardNoTextView = (TextView) findViewById(R.id.cardNoTextView);
        TextView genderTextView = (TextView) findViewById(R.id.genderTextView);
        TextView minzhuTextView = (TextView) findViewById(R.id.minzhuTextView);
        TextView birthDayTextView = (TextView) findViewById(R.id.birthDayTextView);
        TextView jobTextView = (TextView) findViewById(R.id.jobTextView);
        TextView addressTextView = (TextView) findViewById(R.id.addressTextView);


        String avatar_url = user.getAvatar_url();
        // The avatar is loaded asynchronously by Glide, and only when a URL is present.
        if (!TextUtils.isEmpty(avatar_url)) {
            Glide.with(this)
                    .load(avatar_url)
                    .into(photoImageView);
        }
        String realname = user.getRealname();
        if (!TextUtils.isEmpty(realname)) {
            realNameTextView.setText(realname);
        }
        String mobile = user.getMobile();

        if (!TextUtils.isEmpty(mobile)) {
            phoneTextView.setText(mobile);
        }
        String card_no = user.getCard_no();
        if (!TextUtils.isEmpty(card_no)) {
            cardNoTextView.setText(card_no);
        }
        String gender = user.getGender();
        if (!TextUtils.isEmpty(gender)) {
            genderTextView.setText(gender);
        }
        String nation = user.getNation();
        if (!TextUtils.isEmpty(nation)) {
            minzhuTextView.setText(nation);
        }
        String birthday = user.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            birthDayTextView.setText(birthday);
        }
        String job = user.getJob();
        if (!TextUtils.isEmpty(job)) {
            jobTextView.setText(job);
        }
        String address = user.getAddress();
        if (!TextUtils.isEmpty(address)) {
            addressTextView.setText(address);
        }

        Button logoutBtn = (Button) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(logoutBtnClick);

    }


    // 显示提示ExitDialog
    private ExitDialog showDialog(ExitDialog.SelectDialogListener listener,
                                  List<String> names) {
        // The dialog is always created but shown only while the activity is not finishing, so no
        // window is opened over a closing activity; it is returned either way.
        ExitDialog dialog = new ExitDialog(InfoActivity.this,
                R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    View.OnClickListener logoutBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The list holds the dialog's rows, so "确认退出" sits at position 0.
            java.util.List<String> datas = new ArrayList<String>();
            datas.add("确认退出");

            showDialog(new ExitDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only position 0, the single confirm row, triggers logout; any other position
                    // does nothing.
                    if (position == 0) {
                        logout();
                    }
                }
            }, datas);
        }
    };

    /**
     * Sends a GET to the logout endpoint with no parameters; only a 200 reply changes local state
     * or closes the screen.
     */
    public void logout() {
        HttpTask httpTask = new HttpTask(this);
        httpTask.execute(ResourceConstants.API_USER_LOGOUT_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult httpResult) {
                // A code of -1 skips parsing and goes straight to the network error toast, leaving
                // stored data as it was.
                if (httpResult.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<String> baseResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<String>>() {
                        });

                        //清空存储时保留记住的用户名和密码
                        boolean checkBox = (boolean) SPUtils.get(InfoActivity.this, "CheckBox", false);
                        String userName = (String) SPUtils.get(InfoActivity.this, "userName", "");
                        String password = (String) SPUtils.get(InfoActivity.this, "password", "");
                        // The three remember-me values must be read before clear, which wipes
                        // every key, and written back after it; a user who had ticked the box
                        // still finds the name and password filled in on the next login.
                        SPUtils.clear(InfoActivity.this);
                        SPUtils.put(InfoActivity.this, "CheckBox", checkBox);
                        SPUtils.put(InfoActivity.this, "userName", userName);
                        SPUtils.put(InfoActivity.this, "password", password);

                        // Result code 1001 lets a caller that started this screen for a result
                        // tell that a logout happened.
                        setResult(1001);
                        // Posted on the default EventBus with the text "刷新数据", so subscribers to
                        // FirstEvent can react to the logout.
                        EventBus.getDefault().post(new FirstEvent("刷新数据"));
                        //登出云信账号。
                        NIMClient.getService(AuthService.class).logout();

                        // Finishes only after storage is reset and both sign-outs are issued.
                        finish();
                    } else if (code.equals("401")) {
                        // A 401 reply goes to LoginFailure.loginFailure instead of the local
                        // cleanup above.
                        LoginFailure.loginFailure(InfoActivity.this);
                    } else {
                        // Any other server code shows the server's message and leaves stored data
                        // and the screen as they were.
                        Toast.makeText(InfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        // The tint color value is returned to BaseActivity through this override, like
        // getContentView below.
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_info;
    }

}
