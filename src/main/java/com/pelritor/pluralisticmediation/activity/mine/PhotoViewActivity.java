/*
 * Shows one image full screen: initComponent loads the address passed in the "imgUrl" extra into
 * the image view with Glide, and the back arrow closes the screen.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;

public class PhotoViewActivity extends BaseActivity {

    private ImageView iv;

    @Override
    protected void initComponent() {
        Intent intent = getIntent();
        // Glide loads whatever this extra holds, so the caller must pass a loadable image address
        // under "imgUrl".
        String imgUrl = intent.getStringExtra("imgUrl");
        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        iv = findViewById(R.id.iv);
        Glide.with(this).load(imgUrl).into(iv);
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PhotoViewActivity.this.finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_photo_view;
    }
}
