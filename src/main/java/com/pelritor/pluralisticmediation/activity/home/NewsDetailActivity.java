package com.pelritor.pluralisticmediation.activity.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.CommentAdapter;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.model.NewsComment;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news item or case: its content, a like, the comments (CommentActivity writes one) and, for
 * legal documents (isLaw), a download sent to an e-mail address. isShowHead shows the mediator's
 * avatar (extra avatar) above a case.
 */
public class NewsDetailActivity extends BaseActivity {
    private String id;
    private String newsTitle = "";
    private String is_like = "0";
    private TextView newsTitleTextView, timeTextView, likeNumTextView;
    private ImageView likeImageView;
    private WebView contentWebView;
    private LinearLayout commentLayout;
    private ArrayList<NewsComment> commentList = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private CustomProgressDialog progressDialog;
    private EmailDialog emailDialog;
    private EditText emailEditText;

    @Override
    protected void initComponent() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        boolean isShowHead = intent.getBooleanExtra("isShowHead", false);
        boolean isLaw = intent.getBooleanExtra("isLaw", false);

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(intent.getStringExtra("title"));

        View headLayout = findViewById(R.id.headLayout);
        if (isShowHead) {
            headLayout.setVisibility(View.VISIBLE);
            CircleImageView avatarImageView = (CircleImageView) findViewById(R.id.avatarImageView);
            Glide.with(this).load(intent.getStringExtra("avatar")).into(avatarImageView);
        } else {
            headLayout.setVisibility(View.GONE);
        }

        newsTitleTextView = (TextView) findViewById(R.id.newsTitleTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        contentWebView = (WebView) findViewById(R.id.contentWebView);
        likeImageView = (ImageView) findViewById(R.id.likeImageView);
        likeImageView.setOnClickListener(likeImageViewClick);
        likeNumTextView = (TextView) findViewById(R.id.likeNumTextView);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentAdapter = new CommentAdapter(this, commentList);

        View commentBtn = findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(commentBtnClick);

        View downloadBtn = findViewById(R.id.downloadBtn);
        downloadBtn.setVisibility(isLaw ? View.VISIBLE : View.GONE);
        downloadBtn.setOnClickListener(downloadBtnClick);

        // CommentAdapter posts "刷新" after a comment like; the comments are then reloaded.
        EventBus.getDefault().register(this);
        initData();
        initComment();
    }

    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        if (event.getMsg().equals("刷新")) {
            initComment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 资讯详情
     */
    private void initData() {
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);
        task.execute(ResourceConstants.API_NEWS_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject json = new JSONObject(result.result);
                        code = json.getString("code");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        com.alibaba.fastjson.JSONObject data = JSON.parseObject(result.result).getJSONObject("data");
                        newsTitle = data.getString("title");
                        newsTitleTextView.setText(newsTitle);
                        timeTextView.setText(data.getString("created_at"));
                        String content = data.getString("content");
                        contentWebView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
                        is_like = data.getString("is_like");
                        likeImageView.setImageResource("1".equals(is_like) ? R.mipmap.icon_article_good_select : R.mipmap.icon_article_good);
                        likeNumTextView.setText(data.getString("like_count"));
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(NewsDetailActivity.this);
                    } else {
                        Toast.makeText(NewsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewsDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 评论列表
     */
    private void initComment() {
        HttpTask task = new HttpTask(this);
        task.addParam("news_id", id);
        task.execute(ResourceConstants.API_NEWS_COMMENT_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject json = new JSONObject(result.result);
                        code = json.getString("code");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<NewsComment>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<NewsComment>>>() {
                                });
                        commentList.clear();
                        commentList.addAll(baseResult.getData());
                        // The comments sit below the content in one scrolling column, so each row
                        // is added as a view rather than through a ListView.
                        commentLayout.removeAllViews();
                        for (int i = 0; i < commentList.size(); i++) {
                            commentLayout.addView(commentAdapter.getView(i, null, commentLayout));
                        }
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(NewsDetailActivity.this);
                    } else {
                        Toast.makeText(NewsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewsDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 新闻点赞，"1" 点赞，"0" 取消
     */
    private void like() {
        String AliCid = (String) SPUtils.get(this, "AliCid", "");
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);
        task.addParam("reg_id", AliCid);
        task.addParam("platform", "android");
        task.addParam("status", "1".equals(is_like) ? "0" : "1");
        task.execute(ResourceConstants.API_NEWS_LIKE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (baseResult.getCode().equals("200")) {
                        initData();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(NewsDetailActivity.this);
                    } else {
                        Toast.makeText(NewsDetailActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewsDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 法律文书下载，发送到邮箱
     */
    private void download() {
        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "请您填写邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);
        task.addParam("email", email);
        task.execute(ResourceConstants.API_DOWNLOAD_LAW, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(NewsDetailActivity.this, "邮件发送成功", Toast.LENGTH_SHORT).show();
                        emailDialog.dismiss();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(NewsDetailActivity.this);
                    } else {
                        Toast.makeText(NewsDetailActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewsDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public class EmailDialog extends Dialog {
        private Button positiveButton;
        private ImageView negativeImageView;

        public EmailDialog(Context context) {
            super(context, R.style.mydialog);
            View myview = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_send_email, null);
            emailEditText = (EditText) myview.findViewById(R.id.emailEditText);
            positiveButton = (Button) myview.findViewById(R.id.acceptbtn);
            negativeImageView = (ImageView) myview.findViewById(R.id.refusebtn);
            setContentView(myview);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        public void setOnNegativeListener(View.OnClickListener listener) {
            negativeImageView.setOnClickListener(listener);
        }
    }

    View.OnClickListener downloadBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            emailDialog = new EmailDialog(NewsDetailActivity.this);
            emailDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    download();
                }
            });
            emailDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emailDialog.dismiss();
                }
            });
            emailDialog.setCanceledOnTouchOutside(false);
            emailDialog.show();
        }
    };

    View.OnClickListener likeImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            like();
        }
    };

    View.OnClickListener commentBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewsDetailActivity.this, CommentActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", newsTitle);
            startActivity(intent);
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewsDetailActivity.this.finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_news_detail;
    }
}
