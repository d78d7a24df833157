// Stand-in for the LinkFace liveness SDK's detection screen (com.linkface.liveness.ui.LivenessActivity).
// It uses no camera: it shows the requested actions, "detects" at once and finishes with RESULT_OK.
// Reads: "com.linkface.liveness.motionSequence" (actions separated by spaces), "outType"
// ("multiImg" gives one image per action, otherwise one image), "key_detect_image_result" and
// "key_detect_proto_buf_result" (booleans). Returns extra "key_detect_result": an LFReturnResult
// whose image results (if asked for) are small JPEGs; the first JPEG also becomes the
// LFProtoBufUtil data (if asked for).
package com.linkface.liveness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.util.LFProtoBufUtil;
import com.linkface.liveness.util.LFReturnResult;

import java.io.ByteArrayOutputStream;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sequence = getIntent().getStringExtra("com.linkface.liveness.motionSequence");
        final String[] actions = TextUtils.isEmpty(sequence) ? new String[]{"BLINK"} : sequence.trim().split(" +");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("请正对屏幕，依次完成动作：" + TextUtils.join(" ", actions));
        setContentView(textView);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    detect(actions);
                }
            }
        });
    }

    private void detect(String[] actions) {
        Intent intent = getIntent();
        int count = "multiImg".equals(intent.getStringExtra("outType")) ? actions.length : 1;
        LFLivenessSDK.LFLivenessImageResult[] images = new LFLivenessSDK.LFLivenessImageResult[count];
        for (int i = 0; i < count; i++) {
            images[i] = new LFLivenessSDK.LFLivenessImageResult(drawImage(i, actions[i]));
        }
        LFReturnResult result = new LFReturnResult();
        if (intent.getBooleanExtra("key_detect_image_result", false)) {
            result.setImageResults(images);
        }
        if (intent.getBooleanExtra("key_detect_proto_buf_result", false)) {
            LFProtoBufUtil.setProtoBuf(images[0].image);
        }
        Intent data = new Intent();
        data.putExtra("key_detect_result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A small JPEG: a face-coloured oval on a light background, with the action's name. */
    private byte[] drawImage(int index, String action) {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(205, 225, 245));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(240, 200 - index * 15, 160));
        canvas.drawOval(25, 20, 95, 120, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        canvas.drawText(action, 10, 148, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
