/*
 * Shows the stored user's avatar, real name and mobile number beside a reason field and a commit
 * button, and closes on back. initComponent reads the user saved under "user" and fills each view
 * only when its value is non-empty.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.netease.nim.uikit.task.model.User;

public class ApplyMediationPersonActivity extends BaseActivity {
    /**
     * Kept as a field rather than a local so it can be reached outside initComponent.
     */
    private EditText inputreasonEd;

    @Override
    protected void initComponent() {
        ImageView back = (ImageView) findViewById(R.id.backImageView);
        back.setOnClickListener(backImageViewClick);

        // A user must already be stored under "user", since its getters are called below without a
        // null check.
        User user = SPUtils.getObject(this, "user", null);
        CircleImageView userLogoImageView = (CircleImageView) findViewById(R.id.userLogoImageView);
        TextView userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        TextView mobileTextView = (TextView) findViewById(R.id.mobileTextView);
        inputreasonEd = (EditText) findViewById(R.id.inputreasonEd);
        Button commitBtn = (Button) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(commitBtnClick);

        String avatar_url = user.getAvatar_url();
        // Empty values leave the view as the layout defines it instead of clearing it.
        if (!TextUtils.isEmpty(avatar_url)) {
            Glide.with(this).load(avatar_url)
                    .into(userLogoImageView);
        }
        String realname = user.getRealname();
        if (!TextUtils.isEmpty(realname)) {
            userNameTextView.setText(realname);
        }
        String mobile = user.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mobileTextView.setText(mobile);
        }
    }

    View.OnClickListener commitBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        // Tint supplied to BaseActivity as an ARGB int parsed from the hex string.
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        // Layout resource this screen supplies to BaseActivity.
        return R.layout.activity_apply_mediation_person;
    }

}
