/*
 * Collects a comment for the news item whose id and title arrive in the launching Intent and posts
 * it to the comment-save endpoint. initComponent reads the extras, shows the title and wires the
 * back and submit buttons. A submit click goes through initCommit, which checks the text, shows a
 * progress dialog and starts an HttpTask. The task's callback decodes the reply, shows a toast for
 * the outcome, closes the activity on success and dismisses the dialog at its end.
 */
package com.pelritor.pluralisticmediation.activity.home;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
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
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private CustomProgressDialog progressDialog;
    /**
     * News id from the "id" extra, read in initComponent and sent as the news_id parameter on
     * every submit.
     */
    private String id;
    private EditText commitEditTextView;

    @Override
    protected void initComponent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        TextView newsTitleTextView = (TextView) findViewById(R.id.newsTitleTextView);
        newsTitleTextView.setText(title);

        // Kept as a field because initCommit reads its text on each submit click.
        commitEditTextView = (EditText) findViewById(R.id.commitEditTextView);
        Button commitBtn = (Button) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(commitBtnClick);
    }

    /**
     * Sends the typed comment; empty text only shows a prompt toast and makes no request, so no
     * dialog is opened in that case.
     */
    private void initCommit() {
        String commit = commitEditTextView.getText().toString();
        if (TextUtils.isEmpty(commit)) {
            Toast.makeText(
                    CommentActivity.this,
                    "请填写留言",
                    Toast.LENGTH_SHORT).show();

        } else {
            // Replaced on each submit; the callback below dismisses whatever dialog the field
            // holds when the reply arrives.
            progressDialog = CustomProgressDialog.show(CommentActivity.this, "",
                    true, null);

            HttpTask task = new HttpTask(CommentActivity.this);
            task.addParam("news_id", id);
            task.addParam("content", commit);
            task.execute(
                    ResourceConstants.API_NEWS_COMMENT_SAVE_URL,
                    "POST", new HttpTaskCallBack() {
                        @Override
                        public void callBack(HttpResult result) {
                            // A code of -1 on the HttpResult marks a failed request and gives the
                            // network-error toast without parsing a body.
                            if (result.code == -1) {
                                Toast.makeText(CommentActivity.this, "网络异常",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // An empty body falls through with no toast, leaving only the
                                // dialog dismissal.
                                if (!TextUtils.isEmpty(result.result)) {
                                    try {
                                        JSONObject json = new JSONObject(result.result);
                                        // Both code and message must exist in the body; if either
                                        // is missing, getString throws and the catch below only
                                        // prints the trace, so the user sees no toast.
                                        String code = json.getString("code");
                                        String message = json.getString("message");

                                        if (!TextUtils.isEmpty(code)) {
                                            if (code.equals("200")) {
                                                // The body is parsed a second time with fastjson
                                                // into BaseResult<String> and its code checked
                                                // again, so success needs both checks to read "200".
                                                // Example: {"code":"200","message":"ok"} gives the
                                                // under-review toast and finish(), while
                                                // {"code":"500","message":"x"} shows a toast reading
                                                // x.
                                                BaseResult<String> baseResult = JSON.parseObject(
                                                        result.result,
                                                        new TypeReference<BaseResult<String>>() {
                                                        });

                                                if (baseResult.getCode().equals("200")) {
                                                    Toast.makeText(
                                                            CommentActivity.this,
                                                            "提交成功，正在审核",
                                                            Toast.LENGTH_SHORT).show();
                                                    CommentActivity.this.finish();
                                                } else {
                                                    Toast.makeText(
                                                            CommentActivity.this,
                                                            baseResult.getMessage(),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(CommentActivity.this, message,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                            }

                            //隐藏加载圈
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Field-initialized listener that closes the screen without submitting anything.
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentActivity.this.finish();
        }
    };

    /**
     * Routes submit clicks to initCommit, which does the validation and the request.
     */
    View.OnClickListener commitBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initCommit();
        }
    };

    @Override
    protected int getTintColor() {
        // Hex color parsed to an ARGB int for the base class's tint hook; MoreNewsActivity returns
        // the same value.
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        // initComponent looks up views in this layout by id, so it must contain backImageView,
        // newsTitleTextView, commitEditTextView and commitBtn for those findViewById calls to find
        // them.
        return R.layout.activity_comment;
    }
}
