package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.model.Agreementdetail;
import com.pelritor.pluralisticmediation.model.Litigantor;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.netease.nim.uikit.task.model.User;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//线下协议
public class NoMediateProtocolActivity extends BaseActivity implements DownloadFile.Listener {

    private ImageView  noButton;
    private Button yesButton;
    private ImageView  disnoButton;
    private Button  disyesButton;
    private String caseId;
    private String view_url;
    private Button signBtn;

    private String is_agree;
    private String is_sign;
    private CustomProgressDialog progressDialog;
    private LinearLayout root_view;
    private ProgressBar mProgress;
    private WebView mWebView;

    private String sign_url;
    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    private LinearLayout commitLayout;
    private LinearLayout signLayout;
    private String case_agreement_status;
    private boolean isShenpan;

    @Override
    protected void initComponent() {
        // The intent extras are read before initUI and initData, because both use caseId,
        // view_url, sign_url and case_agreement_status. sign_url may be replaced later by the
        // current user's own entry from the detail response.
        caseId=getIntent().getStringExtra("caseId");
        view_url=getIntent().getStringExtra("view_url");
        sign_url=getIntent().getStringExtra("sign_url");
        isShenpan=getIntent().getBooleanExtra("isShenpan",false);
        case_agreement_status=getIntent().getStringExtra("case_agreement_status");
        initUI();
        initData();
    }

    private void initUI() {
        root_view=(LinearLayout) findViewById(R.id.root_view);
        findViewById(R.id.backImageView).setOnClickListener(backImageViewClick);
        mProgress = (ProgressBar)findViewById(R.id.progressBar);
        mWebView = (WebView)findViewById(R.id.mWebView);
        // Building the pager starts the PDF download for view_url, with this activity as the
        // listener. It is only attached to root_view later, in onSuccess through updateLayout.
        // With an empty view_url there is no pager, and root_view keeps its layout content.
        if(!TextUtils.isEmpty(view_url)){
            remotePDFViewPager =
                    new RemotePDFViewPager(this, view_url, this);
            remotePDFViewPager.setId(R.id.pdfViewPager);
        }

        commitLayout=(LinearLayout) findViewById(R.id.commitLayout);
        signLayout=(LinearLayout) findViewById(R.id.signLayout);
        Button refuseBtn=(Button) findViewById(R.id.refuseBtn);
        refuseBtn.setOnClickListener(refuseBtnClick);
        Button agreeBtn=(Button) findViewById(R.id.agreeBtn);
        agreeBtn.setOnClickListener(agreeBtnClick);
        signBtn=(Button) findViewById(R.id.signBtn);
        signBtn.setOnClickListener(signBtnClick);
    }

    /**
     * Only status "3" makes the sign button act. It loads sign_url in the WebView and swaps the
     * WebView in for root_view. For every other status, a tap does nothing.
     */
    View.OnClickListener signBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(case_agreement_status.equals("3")){
                final WebSettings settings = mWebView.getSettings();
                mWebView.getSettings().setJavaScriptEnabled(true);
                settings.setSupportZoom(true);// 是否可以缩放，默认true
                settings.setDomStorageEnabled(true);

                // The progress bar is hidden once the page finishes. Until then it follows the
                // load progress reported by the chrome client.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        mProgress.setVisibility(View.GONE);

                        super.onPageFinished(view, url);
                    }
                });
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        mProgress.setProgress(newProgress);
                        super.onProgressChanged(view, newProgress);
                    }
                });
                // sign_url here is the value from the current user's litigant entry if initData
                // has already run. Otherwise it is the intent extra.
                mWebView.loadUrl(sign_url);
                signBtn.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                root_view.setVisibility(View.GONE);
            }

        }
    };
    //拒绝
    View.OnClickListener   refuseBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The negative button is labelled 确定 and sends the refusal ("2"). The positive button
            // is labelled 取消 and only closes the dialog. Swapping the setters changes which label
            // triggers the request.
            new AlertDialog.Builder(NoMediateProtocolActivity.this).setMessage("是否取消？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answerAgreement("2");
                    dialog.dismiss();
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    };
    //同意
    View.OnClickListener   agreeBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same layout as the refuse dialog: 确定 on the negative button sends "1" (agree), and
            // 取消 only dismisses.
            new AlertDialog.Builder(NoMediateProtocolActivity.this).setMessage("是否同意？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answerAgreement("1");
                    dialog.dismiss();
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    };


    View.OnClickListener backImageViewClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Result code 1100 is returned both on back and after a successful agree or refuse.
            // The caller cannot tell from the code alone whether anything changed.
            setResult(1100);
            finish();
        }
    };

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter opens the downloaded file by the name taken from the URL, not by
        // destinationPath. It must be closed in onDestroy.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        updateLayout();
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    /**
     * Clears root_view and puts the PDF pager in its place, full width, with wrap-content height.
     */
    private void updateLayout() {
        root_view.removeAllViewsInLayout();
        root_view.addView(remotePDFViewPager,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //是否同意
    private void answerAgreement(final String isAgree) {
        // isAgree is "1" for agree and "2" for refuse. It is sent as is_agree and also picks the toast
        // text.
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", caseId);
        task.addParam("is_agree", isAgree);
        task.execute(ResourceConstants.API_CASE_AGREEMENT_AGREE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // code stays "" if the body is not JSON or has no "code" field. Like any other
                // code than "200", it closes the progress dialog and shows the message.
                String code="";
                String message="";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject=new JSONObject(result.result);
                        code=jsonObject.getString("code");
                        message=jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a "200" reply dismisses the progress dialog and finishes the activity
                    // with result 1100.
                    if(code.equals("200")){
                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<String>>() {
                                });
                        if(isAgree.equals("1")){
                            Toast.makeText(NoMediateProtocolActivity.this, "已同意", Toast.LENGTH_SHORT).show();

                        }else if(isAgree.equals("2")){
                            Toast.makeText(NoMediateProtocolActivity.this, "不同意", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                        setResult(1100);
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(NoMediateProtocolActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // result.code -1 is treated as a network failure.
                    progressDialog.dismiss();
                    Toast.makeText(NoMediateProtocolActivity.this,"网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        HttpTask task=new HttpTask(this);
        task.addParam("case_id", caseId);
        task.execute(ResourceConstants.API_CASE_AGREEMENT_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // Empty defaults mean a body without "code" falls to the final else, which shows
                // message. That message may also be "".
                String code = "";
                String message = "";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<Agreementdetail>>() {
                                });
                        Agreementdetail itemagreementdetail = (Agreementdetail) baseResult.getData();
                        // The logged-in user is read from SPUtils under "user". Its id is matched
                        // against each litigant's member_id.
                        String mUserId = SPUtils.getObject(NoMediateProtocolActivity.this, "user", User.class).getId();
                        ArrayList<Litigantor> litigant_list = itemagreementdetail.getLitigant_list();
                        // The loop scans every litigant, so if member_id repeats, the last match
                        // sets is_agree, is_sign and sign_url. If no entry matches, the three
                        // fields keep their earlier values (null for is_agree and is_sign at
                        // first).
                        for (int i = 0; i < litigant_list.size(); i++) {
                            if (litigant_list.get(i).getMember_id().equals(mUserId)) {
                                is_agree=litigant_list.get(i).getIs_agree();
                                is_sign=litigant_list.get(i).getIs_sign();
                                sign_url=litigant_list.get(i).getSign_url();
                            }
                        }
                        //协议状态：1立案并发起征求意见，2调解开始后，各方同意后，3各方同意后协议并且调解其与缔约各方确定后 可签字
                        // ，4调解员签字后待各方签字，5各方签字完成待出具调解书，6各方不同意修改协议
                        if(case_agreement_status.equals("1")||case_agreement_status.equals("2")){
                            // With a null is_agree, neither commitLayout nor signLayout is
                            // changed, so the layout's default visibility stands.
                            if (is_agree!=null){
                                // is_agree "1" is agreed and "2" is refused. Both lock the sign
                                // button in grey with a waiting message. Any other value shows the
                                // agree/refuse buttons instead.
                                if (is_agree.equals("1")) {// 我同意了
                                    //如果多方 显示  “已同意，待调解员发起签署”
                                    signBtn.setText("已同意，待调解员发起签署");
                                    signBtn.setEnabled(false);//按钮不可点击
                                    signBtn.setBackgroundColor(Color.parseColor("#666666"));
                                    commitLayout.setVisibility(View.GONE);
                                    signLayout.setVisibility(View.VISIBLE);
                                }else if(is_agree.equals("2")) {// 我不同意了
                                    //如果多方 显示 “等待调解员修改协议”
                                    signBtn.setText("等待调解员修改协议");
                                    signBtn.setEnabled(false);//按钮不可点击
                                    signBtn.setBackgroundColor(Color.parseColor("#666666"));
                                    commitLayout.setVisibility(View.GONE);
                                    signLayout.setVisibility(View.VISIBLE);
                                }
                                else {// 我未做选择 显示同意 不同意
                                    commitLayout.setVisibility(View.VISIBLE);
                                    signLayout.setVisibility(View.GONE);
                                }
                            }


                        }else if(case_agreement_status.equals("3")){

                            // In status "3", is_sign "0" enables signing, which is then done
                            // through signBtnClick. is_sign "1" shows the signed page straight
                            // away. A null or other value leaves the layouts untouched.
                            if(is_sign!=null){
                                if(is_sign.equals("0")){//确认协议
                                    //显示的是 “签署协议”
                                    signBtn.setText("签署协议");
                                    signBtn.setEnabled(true);//按钮可点击
                                    commitLayout.setVisibility(View.GONE);
                                    signLayout.setVisibility(View.VISIBLE);
                                }else if(is_sign.equals("1")){//已确认协议
                                    // The signed page opens in the WebView with the same settings
                                    // and clients as the sign button uses, and root_view is
                                    // hidden.
                                    final WebSettings settings = mWebView.getSettings();
                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    settings.setSupportZoom(true);// 是否可以缩放，默认true
                                    settings.setDomStorageEnabled(true);

                                    mWebView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                            super.onPageStarted(view, url, favicon);

                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            mProgress.setVisibility(View.GONE);

                                            super.onPageFinished(view, url);
                                        }
                                    });
                                    mWebView.setWebChromeClient(new WebChromeClient() {
                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {
                                            mProgress.setProgress(newProgress);
                                            super.onProgressChanged(view, newProgress);
                                        }
                                    });
                                    mWebView.loadUrl(sign_url);
                                    mWebView.setVisibility(View.VISIBLE);
                                    root_view.setVisibility(View.GONE);

                                    signBtn.setText("已签署协议");
                                    signBtn.setBackgroundColor(Color.parseColor("#666666"));
                                    signBtn.setEnabled(false);//按钮不可点击
                                    commitLayout.setVisibility(View.GONE);
                                    signLayout.setVisibility(View.VISIBLE);
                                }
                            }


                        }else if(case_agreement_status.equals("4")){
                            //确认协议的
                            final WebSettings settings = mWebView.getSettings();
                            mWebView.getSettings().setJavaScriptEnabled(true);
                            settings.setSupportZoom(true);// 是否可以缩放，默认true
                            settings.setDomStorageEnabled(true);

                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);

                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    mProgress.setVisibility(View.GONE);

                                    super.onPageFinished(view, url);
                                }
                            });
                            mWebView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    mProgress.setProgress(newProgress);
                                    super.onProgressChanged(view, newProgress);
                                }
                            });
                            mWebView.loadUrl(sign_url);
                            mWebView.setVisibility(View.VISIBLE);
                            root_view.setVisibility(View.GONE);

                            signBtn.setText("待机构和调解员签署");
                            signBtn.setBackgroundColor(Color.parseColor("#666666"));
                            signBtn.setEnabled(false);//按钮不可点击
                            commitLayout.setVisibility(View.GONE);
                            signLayout.setVisibility(View.VISIBLE);

                        }else if(case_agreement_status.equals("5")){
                           // Status "5" shows only the PDF, and only when isShenpan is set and
                           // view_url is non-empty. Otherwise nothing here changes the screen. A
                           // new pager replaces any from initUI, and its download ends in
                           // onSuccess, which fills root_view.
                           if(isShenpan){
                               if(view_url!=null&&!TextUtils.isEmpty(view_url)){
                                   remotePDFViewPager =
                                           new RemotePDFViewPager(NoMediateProtocolActivity.this, view_url, NoMediateProtocolActivity.this);
                                   remotePDFViewPager.setId(R.id.pdfViewPager);
                                   mWebView.setVisibility(View.GONE);
                                   root_view.setVisibility(View.VISIBLE);

                                   commitLayout.setVisibility(View.GONE);
                                   signLayout.setVisibility(View.GONE);
                               }
                           }

                        }else{
                            // Any other status, such as "6", shows sign_url in the WebView and
                            // hides both button bars.
                            final WebSettings settings = mWebView.getSettings();
                            mWebView.getSettings().setJavaScriptEnabled(true);
                            settings.setSupportZoom(true);// 是否可以缩放，默认true
                            settings.setDomStorageEnabled(true);

                            mWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);

                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    mProgress.setVisibility(View.GONE);

                                    super.onPageFinished(view, url);
                                }
                            });
                            mWebView.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    mProgress.setProgress(newProgress);
                                    super.onProgressChanged(view, newProgress);
                                }
                            });
                            mWebView.loadUrl(sign_url);
                            mWebView.setVisibility(View.VISIBLE);
                            root_view.setVisibility(View.GONE);

                            commitLayout.setVisibility(View.GONE);
                            signLayout.setVisibility(View.GONE);
                            // When isShenpan is set and view_url is present, the PDF pager
                            // replaces the WebView that was just loaded.
                            if(isShenpan){
                                if(view_url!=null&&!TextUtils.isEmpty(view_url)){
                                    remotePDFViewPager =
                                            new RemotePDFViewPager(NoMediateProtocolActivity.this, view_url, NoMediateProtocolActivity.this);
                                    remotePDFViewPager.setId(R.id.pdfViewPager);
                                    mWebView.setVisibility(View.GONE);
                                    root_view.setVisibility(View.VISIBLE);

                                    commitLayout.setVisibility(View.GONE);
                                    signLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else if(code.equals("401")){
                        // A "401" reply is handed to LoginFailure.
                        LoginFailure.loginFailure(NoMediateProtocolActivity.this);
                    }else {
                        Toast.makeText(NoMediateProtocolActivity.this,message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoMediateProtocolActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is null until a PDF download succeeds, so it is only closed if onSuccess ran.
        if (adapter != null) {
            adapter.close();
        }
    }

    /**
     * 自定义确定选择箱
     */
    public class AgreeDialog extends Dialog {

        /**
         * 选择箱构造方法
         * @param context
         */
        public AgreeDialog(Context context) {
            // The dialog stores its buttons in the activity's yesButton and noButton fields. A
            // later AgreeDialog overwrites them, so listeners go to the most recently built
            // dialog.
            super(context, R.style.mydialog);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dialog_second_sure, null);
            yesButton = (Button) view.findViewById(R.id.yesBtn);
            noButton = (ImageView) view.findViewById(R.id.noImageView);
            setContentView(view);
        }

        /**
         * 确定键监听器
         * @param listener
         */
        public void setOnPositiveListener(View.OnClickListener listener) {
            // Valid only after this dialog's constructor has set yesButton.
            yesButton.setOnClickListener(listener);
        }
        /**
         * 取消键监听器
         * @param listener
         */
        public void setOnNegativeListener(View.OnClickListener listener) {
            noButton.setOnClickListener(listener);
        }
    }

    /**
     * 自定义确定选择箱
     */
    public class DisAgreeDialog extends Dialog {

        /**
         * 选择箱构造方法
         * @param context
         */
        public DisAgreeDialog(Context context) {
            // Like AgreeDialog, but it writes disyesButton and disnoButton, with the same
            // last-constructed-wins rule.
            super(context, R.style.mydialog);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dialog_second_sure_disagree, null);
            disyesButton = (Button) view.findViewById(R.id.yesBtn);
            disnoButton = (ImageView) view.findViewById(R.id.noImageView);
            setContentView(view);
        }

        /**
         * 确定键监听器
         * @param listener
         */
        public void setOnPositiveListener(View.OnClickListener listener) {
            disyesButton.setOnClickListener(listener);
        }
        /**
         * 取消键监听器
         * @param listener
         */
        public void setOnNegativeListener(View.OnClickListener listener) {
            disnoButton.setOnClickListener(listener);
        }
    }
    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_no_mediate_protocol;
    }
}
