package com.pelritor.pluralisticmediation.activity.chat.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;

/**
 * 图片预览：显示 extra "path" 的图片，确定后把 path 和是否原图 (isOri) 返回给调用者
 */
public class WatchImageViewActivity extends BaseActivity {
    private String path;
    private CheckBox oriCheckBox;

    @Override
    protected void initComponent() {
        path = getIntent().getStringExtra("path");
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        Glide.with(this).load(path).into(imageView);
        oriCheckBox = (CheckBox) findViewById(R.id.oriCheckBox);
        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(sendBtnClick);
    }

    View.OnClickListener sendBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("isOri", oriCheckBox.isChecked());
            setResult(RESULT_OK, intent);
            finish();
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
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_watch_image_view;
    }
}
