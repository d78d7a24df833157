package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.util.LFReturnResult;

/**
 * 活体检测结果图片展示：显示 LFLivenessDetectResultActivity 传来的每一张图片
 */
public class LFLivenessDetectShowActivity extends BaseActivity {

    @Override
    protected void initComponent() {
        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        LinearLayout imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
        LFReturnResult returnResult = (LFReturnResult) getIntent().getSerializableExtra("key_detect_image_result");
        if (returnResult != null && returnResult.getImageResults() != null) {
            for (LFLivenessSDK.LFLivenessImageResult imageResult : returnResult.getImageResults()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageResult.image, 0, imageResult.image.length);
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(0, 10, 0, 10);
                imageView.setImageBitmap(bitmap);
                imageLayout.addView(imageView);
            }
        }
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lf_liveness_detect_show;
    }
}
