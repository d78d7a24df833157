/*
 * Shows and edits the mediation agreement for one case, then moves it through saving, sending and
 * online signing. initComponent reads a case id, a manager flag, an agreement status and a signing
 * URL from the launching intent, wires the views, picks the visible panel from the status, fills
 * the copy-count options and requests the stored agreement. The initData response fills the form
 * fields and a litigant list that two adapters share. save posts the form, while startSign and
 * mediateSign post sign requests chosen by the status. Any non-empty status other than 0 to 4
 * turns the screen into a web view that loads the signing URL.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Bitmap;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.LitigantAdapter;
import com.pelritor.pluralisticmediation.adapter.SignAdapter;
import com.pelritor.pluralisticmediation.model.Agreementdetail;
import com.pelritor.pluralisticmediation.model.Litigantor;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.pelritor.pluralisticmediation.view.SelectCertificateDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediateProtocolActivity extends BaseActivity {
    private TextView contact_prefixTextView;

    private EditText contact_dateEditText;

    private EditText contact_serial_noEditText;

    private ListView dsrListView;
    private LitigantAdapter litigantAdapter;
    private SignAdapter signAdapter;

    private EditText contentEditText;

    private EditText protocolEditText;

    private EditText methodEditView;

    private TextView whatTextView;

    /**
     * Radio-style images for the two agreement types; their click handlers set type_id and swap
     * which icon shows as selected.
     */
    private ImageView kouTouProtocolImg;

    private ImageView mediateProtocolImg;
    /**
     * Agreement type posted by save. It starts at "1", the two radio images set it to "1" or "2",
     * and initData replaces it with any non-empty type_id the server returns.
     */
    private String type_id = "1";
    private ListView signListView;

    private TextView setTextView;

    private String caseId;
    /**
     * The single list behind both LitigantAdapter and SignAdapter, so initData clears and refills
     * it in place; giving this field a new list object would leave both adapters on the old one.
     */
    private ArrayList<Litigantor> litigantorList = new ArrayList<>();
    /**
     * Copy-count choices "2" through "9" for the whatTextView picker, filled by setData.
     */
    private ArrayList<String> itemsList = new ArrayList<>();
    /**
     * Created only by save and dismissed at the end of its request callback.
     */
    private CustomProgressDialog progressDialog;

    private LinearLayout commitLayout;

    private LinearLayout signLayout;
    /**
     * Read once in initComponent to pick the visible panels, and again on every sign button press
     * to choose between startSign and mediateSign.
     */
    private String case_agreement_status;
    private WebView mWebView;
    private ScrollView mScrollView;
    private String view_url;
    /**
     * Loaded into the web view for non-empty statuses outside 0 to 4, and again after a successful
     * mediator sign request.
     */
    private String sign_url;
    private boolean isManger;

    /**
     * This class never calls setContentView; the layout comes only from this override.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_mediate_protocol;
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected void initComponent() {
        // Every extra is read before any view is set up; caseId is sent as case_id by every
        // request in this class, and a missing extra stays null.
        caseId = getIntent().getStringExtra("caseId");
        isManger = getIntent().getBooleanExtra("isManger", false);
        case_agreement_status = getIntent().getStringExtra("case_agreement_status");
        view_url = getIntent().getStringExtra("view_url");
        sign_url = getIntent().getStringExtra("sign_url");
        ImageView backImageView = (ImageView) findViewById(R.id.userBackImageView);
        backImageView.setOnClickListener(backImageViewClick);
        kouTouProtocolImg = (ImageView) findViewById(R.id.kouTouProtocolImg);
        kouTouProtocolImg.setOnClickListener(kouTouProtocolImgClick);
        mediateProtocolImg = (ImageView) findViewById(R.id.mediateProtocolImg);
        mediateProtocolImg.setOnClickListener(mediateProtocolImgClick);

        contact_prefixTextView = (TextView) findViewById(R.id.contact_prefixTextView);
        contact_dateEditText = (EditText) findViewById(R.id.contact_dateEditText);
        contact_serial_noEditText = (EditText) findViewById(R.id.contact_serial_noEditText);
        dsrListView = (ListView) findViewById(R.id.dsrListView);
        // Both list views are bound to the same litigantorList, so the one pair of notify calls in
        // initData refreshes both.
        litigantAdapter = new LitigantAdapter(this, litigantorList);
        dsrListView.setAdapter(litigantAdapter);

        signListView = (ListView) findViewById(R.id.signListView);
        signAdapter = new SignAdapter(this, litigantorList);
        signListView.setAdapter(signAdapter);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        protocolEditText = (EditText) findViewById(R.id.protocolEditText);
        methodEditView = (EditText) findViewById(R.id.methodEditView);
        whatTextView = (TextView) findViewById(R.id.whatTextView);
        whatTextView.setOnClickListener(whatTextViewClick);
        setTextView = (TextView) findViewById(R.id.setTextView);
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(saveBtnClick);
        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(sendBtnClick);

        Button signBtn = (Button) findViewById(R.id.signBtn);
        signBtn.setOnClickListener(signBtnClick);
        commitLayout = (LinearLayout) findViewById(R.id.commitLayout);
        signLayout = (LinearLayout) findViewById(R.id.signLayout);
        mWebView = (WebView) findViewById(R.id.mWebView);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);

        // Read-only mode shows the form scroll view, hides both button panels and detaches the
        // radio listeners so type_id cannot change. Each text field is then locked three ways:
        // focus, enabled state and key listener. The status block below runs afterwards, so for
        // statuses 0 to 4 it makes one button panel visible again.
        if (isManger) {
            mWebView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            commitLayout.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);
            mediateProtocolImg.setOnClickListener(null);
            kouTouProtocolImg.setOnClickListener(null);
            contact_dateEditText.setFocusable(false);
            contact_dateEditText.setEnabled(false);
            contact_dateEditText.setKeyListener(null);
            contact_serial_noEditText.setFocusable(false);
            contact_serial_noEditText.setEnabled(false);
            contact_serial_noEditText.setKeyListener(null);
            contentEditText.setFocusable(false);
            contentEditText.setEnabled(false);
            contentEditText.setKeyListener(null);
            protocolEditText.setFocusable(false);
            protocolEditText.setEnabled(false);
            protocolEditText.setKeyListener(null);
            methodEditView.setFocusable(false);
            methodEditView.setEnabled(false);
            methodEditView.setKeyListener(null);
        }

        // An empty or missing status skips this whole block and leaves the layout defaults and any
        // read-only changes in place. Statuses 0 and 1 show the save and send panel; 2, 3 and 4
        // show the sign panel with different button states; any other non-empty value loads the
        // signing page.
        if (!TextUtils.isEmpty(case_agreement_status)) {
            if (case_agreement_status.equals("0") || case_agreement_status.equals("1")) {
                commitLayout.setVisibility(View.VISIBLE);
                signLayout.setVisibility(View.GONE);
            } else if (case_agreement_status.equals("2")) {
                // Status 2 labels the button as starting online signing, and signBtnClick maps
                // this status to startSign.
                signBtn.setText("发起在线签署");
                commitLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.VISIBLE);
            } else if (case_agreement_status.equals("3")) {
                // Status 3 disables and greys the button, with text saying the parties are still
                // to sign; signBtnClick has no branch for this status in any case.
                signBtn.setEnabled(false);
                signBtn.setBackgroundColor(Color.parseColor("#666666"));
                signBtn.setText("等待当事人签署");
                commitLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.VISIBLE);
            } else if (case_agreement_status.equals("4")) {
                // Status 4 labels the button as the parties having signed and the mediator seal
                // now being requested; a press calls mediateSign.
                signBtn.setEnabled(true);
                signBtn.setText("当事人已签署，发起调解员签章");
                commitLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.VISIBLE);
            } else if (case_agreement_status.equals("5")) {
                // Status 5 and the final else branch set up the web view the same way: JavaScript,
                // zoom and DOM storage enabled, pass-through clients, sign_url loaded, and the web
                // view shown in place of the form and both panels.
                WebSettings mWebSettings = mWebView.getSettings();
                // 使能JavaScript
                mWebSettings.setJavaScriptEnabled(true);
                // 使能手势控制WebView缩放
                mWebSettings.setSupportZoom(true);
                // 启用DOM存储
                mWebSettings.setDomStorageEnabled(true);
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                mWebView.loadUrl(sign_url);
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }
                });
                mWebView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                commitLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
            } else {
                // Fallback for any other non-empty status, with the same web view setup as status
                // 5.
                WebSettings mWebSettings = mWebView.getSettings();
                // 使能JavaScript
                mWebSettings.setJavaScriptEnabled(true);
                // 使能手势控制WebView缩放
                mWebSettings.setSupportZoom(true);
                // 启用DOM存储
                mWebSettings.setDomStorageEnabled(true);
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                mWebView.loadUrl(sign_url);
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                    }
                });
                mWebView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                commitLayout.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
            }
        }

        // setData fills the picker options before any click can open the dialog. initData starts
        // an asynchronous request whose callback fills the fields later.
        setData();
        initData();
    }

    /**
     * Posts case_id to the mediator-sign endpoint. On code 200 it shows a toast telling the user
     * to open the agreement again to sign, then turns this screen into the signing web view. Any
     * other code shows the server message, and result code -1 shows a network error instead.
     */
    private void mediateSign() {
        HttpTask task = new HttpTask(MediateProtocolActivity.this);
        task.addParam("case_id", caseId);
        task.execute(ResourceConstants.API_CASE_MEDIATOR_SIGN_URL, "POST", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {

                // HttpTask reports a transport failure as code -1; any other value means a body
                // arrived in result.result, and the body is checked for the server's own code.
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        // A body that is not JSON, or lacks one of these keys, raises a
                        // JSONException that is only printed. When parsing fails, code stays "",
                        // so the else branch shows msg, which may be empty.
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        toast("发起签章成功，请重新进入调解协议进行签章");
                        WebSettings mWebSettings = mWebView.getSettings();
                        // 使能JavaScript
                        mWebSettings.setJavaScriptEnabled(true);
                        // 使能手势控制WebView缩放
                        mWebSettings.setSupportZoom(true);
                        // 启用DOM存储
                        mWebSettings.setDomStorageEnabled(true);
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }
                        });
                        mWebView.loadUrl(sign_url);
                        mWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                                super.onProgressChanged(view, newProgress);
                            }
                        });
                        mWebView.setVisibility(View.VISIBLE);
                        mScrollView.setVisibility(View.GONE);
                        commitLayout.setVisibility(View.GONE);
                        signLayout.setVisibility(View.GONE);
                    } else {
                        toast(msg);
                    }
                } else {
                    Toast.makeText(MediateProtocolActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Dispatch rests only on the status from the intent, which nothing in this class changes: "2"
     * starts signing, "4" requests the mediator seal, and any other value does nothing.
     */
    View.OnClickListener signBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (case_agreement_status.equals("2")) {
                startSign();
            } else if (case_agreement_status.equals("4")) {
                mediateSign();
            }
        }
    };

    /**
     * Posts case_id to the start-sign endpoint. On code 200 it shows a toast, sets result code
     * 1100 and closes; otherwise it shows the server message or a network error and stays open.
     */
    private void startSign() {
        HttpTask task = new HttpTask(MediateProtocolActivity.this);
        task.addParam("case_id", caseId);
        task.execute(ResourceConstants.API_CASE_START_SIGN_URL, "POST", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {

                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        // Same parsing as mediateSign, so a failed parse leaves code empty and the
                        // else branch shows msg.
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        Toast.makeText(MediateProtocolActivity.this, "已发起签署", Toast.LENGTH_SHORT).show();
                        setResult(1100);
                        finish();
                    } else {
                        toast(msg);
                    }
                } else {
                    Toast.makeText(MediateProtocolActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends eight count options. It is called once, from initComponent; each further call would
     * append another eight.
     */
    private void setData() {
        itemsList.add("2");
        itemsList.add("3");
        itemsList.add("4");
        itemsList.add("5");
        itemsList.add("6");
        itemsList.add("7");
        itemsList.add("8");
        itemsList.add("9");
    }

    /**
     * Opens a picker over itemsList with a title asking for the number of copies. The chosen
     * string goes into whatTextView, which save later reads and posts as contract_num.
     */
    View.OnClickListener whatTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectCertificateDialog dialog = new SelectCertificateDialog(MediateProtocolActivity.this, itemsList, "", "请选择份数");
            dialog.show();
            dialog.setItemSelectListener(new SelectCertificateDialog.OnItemSelectListener() {
                @Override
                public void onClick(String contract_num) {
                    whatTextView.setText(contract_num);
                }
            });
        }
    };

    /**
     * Send runs the same save path with status "1".
     */
    View.OnClickListener sendBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 调解协议发送
            save("1");
        }
    };

    /**
     * Save runs the save path with status "0"; only the posted status and the success toast differ
     * from send.
     */
    View.OnClickListener saveBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 调解协议保存
            save("0");
        }
    };

    /**
     * Checks six fields in a fixed order and stops at the first empty one with a toast naming it.
     * For example, an empty serial number is reported even if the content is empty too. Only when
     * all six are filled does it show the progress dialog and post every field, plus type_id and
     * the given status.
     */
    private void save(final String status) {
        String contractDate = contact_dateEditText.getText().toString();
        if (TextUtils.isEmpty(contractDate)) {
            Toast.makeText(this, "请填写合同编号年份", Toast.LENGTH_SHORT).show();
            return;
        }

        String contractSerial = contact_serial_noEditText.getText().toString();
        if (TextUtils.isEmpty(contractSerial)) {
            Toast.makeText(this, "请填写合同序列号", Toast.LENGTH_SHORT).show();
            return;
        }

        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写纠纷主要事实，争议事项", Toast.LENGTH_SHORT).show();
            return;
        }

        String protocol = protocolEditText.getText().toString();
        if (TextUtils.isEmpty(protocol)) {
            Toast.makeText(this, "请填写经调解，资源达成如下协议", Toast.LENGTH_SHORT).show();
            return;
        }

        String method = methodEditView.getText().toString();
        if (TextUtils.isEmpty(method)) {
            Toast.makeText(this, "请填写履行方式、时限", Toast.LENGTH_SHORT).show();
            return;
        }

        // The count comes from the picker's text, so it stays empty until the user picks one or
        // initData fills it.
        String num = whatTextView.getText().toString();
        if (TextUtils.isEmpty(num)) {
            Toast.makeText(this, "请填写份数", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is dismissed at the end of the callback on every path, including a network
        // failure.
        progressDialog = CustomProgressDialog.show(MediateProtocolActivity.this, "", true, null);
        HttpTask task = new HttpTask(MediateProtocolActivity.this);
        task.addParam("case_id", caseId);
        task.addParam("type_id", type_id);
        task.addParam("contract_date", contractDate);
        task.addParam("contract_serial_no", contractSerial);
        task.addParam("content", content);
        task.addParam("protocol", protocol);
        task.addParam("method", method);
        task.addParam("contract_num", num);
        task.addParam("status", status);
        task.execute(ResourceConstants.API_CASE_AGREEMENT_SAVE_URL, "POST", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {

                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On 200 the body is also parsed by fastjson into BaseResult<String>. The
                    // toast then depends on status, "0" for saved and "1" for saved and sent, and
                    // the activity finishes with result code 1100.
                    if (code.equals("200")) {
                        BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                        });

                        if (status.equals("0")) {
                            Toast.makeText(MediateProtocolActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("1")) {
                            Toast.makeText(MediateProtocolActivity.this, "保存并发送成功", Toast.LENGTH_SHORT).show();
                        }
                        setResult(1100);
                        finish();
                    } else {
                        toast(msg);
                    }
                } else {
                    Toast.makeText(MediateProtocolActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Choosing the second agreement type sets type_id to "2", shows setTextView and swaps the two
     * radio icons.
     */
    View.OnClickListener kouTouProtocolImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            type_id = "2";
            setTextView.setVisibility(View.VISIBLE);
            kouTouProtocolImg.setImageResource(R.mipmap.icon_common_radio_select);
            mediateProtocolImg.setImageResource(R.mipmap.icon_common_radio);
        }
    };

    /**
     * Mirror of the handler above for type "1", which also hides setTextView again.
     */
    View.OnClickListener mediateProtocolImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            type_id = "1";
            setTextView.setVisibility(View.GONE);
            mediateProtocolImg.setImageResource(R.mipmap.icon_common_radio_select);
            kouTouProtocolImg.setImageResource(R.mipmap.icon_common_radio);
        }
    };

    /**
     * Back always reports result code 1100 before finishing, the same code that save and startSign
     * set on success.
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(1100);
            finish();
        }
    };

    /**
     * Fetches the stored agreement for caseId with a GET. On 200 each field is written only when
     * the server value is non-empty, so blank values leave the current view text as it is. Code
     * 401 is handed to LoginFailure, and other codes show the server message.
     */
    private void initData() {
        HttpTask task = new HttpTask(MediateProtocolActivity.this);
        task.addParam("case_id", caseId);
        task.execute(ResourceConstants.API_CASE_AGREEMENT_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {

                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {
                        BaseResult<Agreementdetail> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<Agreementdetail>>() {
                        });

                        Agreementdetail agreementdetail = baseResult.getData();

                        // Any non-empty type_id is kept and later posted by save, but only "1" and
                        // "2" update the radio icons and setTextView; any other value leaves them
                        // as they were.
                        String typeId = agreementdetail.getType_id();
                        if (!TextUtils.isEmpty(typeId)) {
                            type_id = typeId;
                            if (type_id.equals("1")) {
                                mediateProtocolImg.setImageResource(R.mipmap.icon_common_radio_select);
                                kouTouProtocolImg.setImageResource(R.mipmap.icon_common_radio);
                                setTextView.setVisibility(View.GONE);
                            } else if (type_id.equals("2")) {
                                kouTouProtocolImg.setImageResource(R.mipmap.icon_common_radio_select);
                                mediateProtocolImg.setImageResource(R.mipmap.icon_common_radio);
                                setTextView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The prefix is for display only; save never reads or posts it.
                        String contractFrefix = agreementdetail.getContract_prefix();
                        if (!TextUtils.isEmpty(contractFrefix)) {
                            contact_prefixTextView.setText(contractFrefix);
                        }

                        String contractDate = agreementdetail.getContract_date();
                        if (!TextUtils.isEmpty(contractDate)) {
                            contact_dateEditText.setText(contractDate);
                        }

                        String contractSerial = agreementdetail.getContract_serial_no();
                        if (!TextUtils.isEmpty(contractSerial)) {
                            contact_serial_noEditText.setText(contractSerial);
                        }

                        // The shared list is cleared and refilled in place and both adapters are
                        // notified. Only then are the list heights recomputed, because the
                        // measuring reads each row through the adapter.
                        ArrayList<Litigantor> litigantors = agreementdetail.getLitigant_list();
                        litigantorList.clear();
                        litigantorList.addAll(litigantors);
                        litigantAdapter.notifyDataSetChanged();
                        signAdapter.notifyDataSetChanged();

                        setListViewHeightBasedOnChildren(dsrListView);
                        setListViewHeightBasedOnChildren(signListView);


                        String content = agreementdetail.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            contentEditText.setText(content);
                        }

                        String protocol = agreementdetail.getProtocol();
                        if (!TextUtils.isEmpty(protocol)) {
                            protocolEditText.setText(protocol);
                        }

                        String method = agreementdetail.getMethod();
                        if (!TextUtils.isEmpty(method)) {
                            methodEditView.setText(method);
                        }

                        // The count is set only when it is non-empty, so a stored agreement
                        // without a count still needs a pick from the dialog before save will go
                        // ahead.
                        String num = agreementdetail.getContract_num();
                        if (!TextUtils.isEmpty(num)) {
                            whatTextView.setText(num);
                        }
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(MediateProtocolActivity.this);
                    } else {
                        Toast.makeText(MediateProtocolActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediateProtocolActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets a list view's layout height so all its rows fit at once. Each row is built through the
     * adapter with no recycled view and measured, the heights are summed, and the dividers between
     * rows plus the top and bottom padding are added. For example, three rows of 100 px with a 2
     * px divider and 10 px padding on each side give 300 + 2×2 + 20 = 324. With no rows the
     * divider term is one divider negative: 0 − 2 + 20 = 18.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list view with no adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an unspecified spec for both axes, so a row is measured with no
            // width limit, and text that would wrap at the real width may measure shorter.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // Changes the height on the existing layout params object and sets it back on the view,
        // which requests a new layout at that height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
