/*
 * Hosts a web page: it loads the fixed address UrlConstance.ai into a WebView with JavaScript and
 * DOM storage enabled, keeps every link navigation inside that same WebView, and shows page alerts
 * as native dialogs. The toolbar back button and the hardware back key both step back through the
 * WebView history first and close the activity only when no history is left. onDestroy releases
 * the WebView.
 */
package com.pelritor.pluralisticmediation.activity.index;

import android.annotation.SuppressLint;
import com.pelritor.pluralisticmediation.http.http.UrlConstance;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.util.AndroidBug5497Workaround;

public class WebViewActivity  extends BaseActivity{

    private WebView mWebView;
    @Override
    protected int getContentView() {
        return R.layout.activity_web_view;
    }

    @Override
    protected int getTintColor() {
        // Color handed to BaseActivity through getTintColor.
        return Color.parseColor("#004f99");
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解决键盘遮挡输入框问题
        AndroidBug5497Workaround.assistActivity(this);
        // The handler reads mWebView at click time, so assigning it in the statements below works
        // because no click can arrive before onCreate returns.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack()){
                    mWebView.goBack();
                }else {
                    finish();
                }

            }
        });
        mWebView = findViewById(R.id.wv_web_view);
        //获取WebSettings
        WebSettings webSettings = mWebView.getSettings();
        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //使用默认缓存策略
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        // DOM storage lets pages use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this);
                // The dialog has a single OK button with no listener and cannot be cancelled.
                b.setMessage(message).setPositiveButton("确定", null);
                b.setCancelable(false);
                b.create().show();
                // The JsResult is confirmed at once rather than when OK is tapped, so the page
                // script resumes while the dialog is still showing.
                result.confirm();
                return true;
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
                // Every navigation request is reloaded into this WebView and true is returned, so
                // links never hand off to another app; this overload exists only from API 21.
                view.loadUrl(request.getUrl() + "");
                return true;
            }
        });

        mWebView.loadUrl(UrlConstance.ai);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //改写物理按键-返回的逻辑
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();//返回上一页面
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void initComponent() {

    }


    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that stopped before mWebView was found; the WebView is
        // destroyed before super.onDestroy runs.
        if (mWebView!=null){
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
