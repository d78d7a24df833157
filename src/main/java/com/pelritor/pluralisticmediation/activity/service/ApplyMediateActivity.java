/*
 * Collects a mediation application and posts it to the server as a new case. At start the screen
 * loads the mediation categories. It fetches the dispute types for the chosen category when asked,
 * and on submit it maps each chosen name back to its id. The applicant kind in typeId decides
 * which fields and image uploads are required. An image goes from camera or gallery to a preview
 * screen and then to upload, and the returned file id is stored in yyzz or wtdls according to tag.
 * Opposing parties are added through MyDialog into two parallel lists that BuildTaskAdapter shows.
 * MyDialog, EmailDialog and ShowNotification store their views in activity fields that the button
 * handlers read later.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.app.Activity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.chat.ui.FileUtil;
import com.pelritor.pluralisticmediation.activity.chat.ui.WatchImageViewActivity;
import com.pelritor.pluralisticmediation.model.CaseCategory;
import com.pelritor.pluralisticmediation.model.Compose;
import com.pelritor.pluralisticmediation.model.Defendant;
import com.pelritor.pluralisticmediation.model.FileInfo;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.util.FastJsonUtil;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.pelritor.pluralisticmediation.view.SelectCertificateDialog;
import com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogCancelListener;
import com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogListener;
import com.netease.nim.uikit.task.model.User;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMediateActivity extends BaseActivity {
    private ImageView personalImg, companyImg, negativeButton, negativeImageView, frImg, otherImg;
    private LinearLayout applyNameLayout, jobNameLayout, nameLayout, phoneLayout, companyNameLayout, addressLayout, loadDownLayout, yyzzLayout, personNameLayout, companyLauout;
    private RelativeLayout line1, line2, line3, line4, line5, line6, line7, line8, companyLine;
    private TextView addPersonTextView, chooseMediateTextView, jiuFengTypeTextView, chooseOrganTextView;
    private BuildTaskAdapter buildTaskAdapter;
    private Button positiveButton, acceptButton;
    private PassViewHolder viewHolder;
    private ListView buildTaskLv;
    /**
     * Applicant kind, sent as type_id with the case. personalImgClick sets "1" and companyImgClick
     * sets "2". addCase applies the organization checks and reads the organization text fields
     * only when this is "2".
     */
    private String typeId = "1";  //1:个人  2:单位
    /**
     * Empty for an individual applicant. For typeId "2" it is "1" or "2", set by frImg or
     * otherImg. The value "2" also makes addCase require wtdls.
     */
    private String corporationId = "";
    /**
     * Kind of the opposing party being entered in MyDialog, kept apart from typeId. It is reset to
     * "1" each time the add dialog opens, and it decides whether the company field is required and
     * stored.
     */
    private String type_id = "1"; //1:个人  2:单位
    /**
     * Holds each added party as a JSON string, index-aligned with defendantModel because both are
     * appended together and removed by the same position. addCase checks this list's size, but it
     * sends defendantModel, and the adapter displays defendantModel.
     */
    private ArrayList<String> defendants = new ArrayList<>();
    private ArrayList<Defendant> defendantModel = new ArrayList<>();
    /**
     * Mediation categories filled by initMediateType. Selected category text is turned back into
     * an id by finding its name in this list, so the first entry with a matching name wins.
     */
    private ArrayList<CaseCategory> categoryList = new ArrayList<>();
    /**
     * Dispute types for the most recently fetched category. Each successful initJiuFeng response
     * clears and refills it, so it always matches the last dispute dialog shown.
     */
    private ArrayList<CaseCategory> jiuFengList = new ArrayList<>();
    private ArrayList<Compose> composeList = new ArrayList<>();
    private String companyOutName = "";
    private String personName = "";
    private String addressOut = "";
    /**
     * Sent as intention_organ_id and intention_mediator_id. They are filled from the launch intent
     * or from a chooser result, and personId becomes "" when only an organization is picked.
     */
    private String organId = "";
    private String personId = "";
    private CustomProgressDialog progressDialog;
    private EmailDialog emailDialog;
    private EditText addressEditText, contentEditText, summaryEditText, companyNameEditText, personNameEditText, emailEditText, companyEditText, nameEditText, phoneEditText;

    /******************************图片**********************************/
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * The request codes differ so that the switch in onActivityResult can tell camera, gallery,
     * file and preview results apart. The organization chooser is started with request code 0 and
     * is recognised by its result code instead.
     */
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;

    /**
     * Where the camera is told to write its photo. It is set just before the camera launches and
     * read back when the capture result arrives.
     */
    private Uri fileUri;
    private ImageView wtdlsTmageView, yyzzImageView;
    /**
     * Either "yyzz" or "wtdls", set by the tapped image view before PictureDialog opens. It
     * survives the camera or gallery trip, the preview and the upload round trip. uploadFiles then
     * reads it to choose the slot, and any value other than "yyzz" goes to wtdls.
     */
    private String tag = "";
    /**
     * Server file ids returned by uploadFiles; an empty string means nothing has been uploaded.
     * Switching between personal and company clears both, and choosing frImg clears wtdls.
     */
    private String yyzz = "";
    private String wtdls = "";


    @Override
    protected int getContentView() {
        return R.layout.activity_apply_mediate;
    }

    @Override
    protected void initComponent() {

        // The notice blocks outside-touch cancelling, so only its button, which dismisses it,
        // closes it. setOnPositiveListener works only after construction, because the constructor
        // is what assigns acceptButton.
        final ShowNotification myDialog = new ShowNotification(ApplyMediateActivity.this);
        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        // The stored user is read under the key "user". When it is null, or either realname or
        // mobile is empty, the three text views keep their layout text. Otherwise the combined
        // view shows "realname(mobile)".
        User user = SPUtils.getObject(this, "user", null);
        /******************************返回**********************************/
        ImageView backImageView = findViewById(R.id.back);
        backImageView.setOnClickListener(backImageViewClick);
        /******************************弹框增加**********************************/
        ImageView addDiaglogImageView = findViewById(R.id.AddDiaglogImageView);
        addDiaglogImageView.setOnClickListener(addDiaglogImageViewClick);
        addPersonTextView = findViewById(R.id.addPersonTextView);
        /************************lv************************/
        buildTaskLv = findViewById(R.id.buildtask_lv);
        buildTaskAdapter = new BuildTaskAdapter();
        buildTaskLv.setAdapter(buildTaskAdapter);
        /******************************布局申请类型**********************************/
        personalImg = findViewById(R.id.personalImg);
        personalImg.setOnClickListener(personalImgClick);
        companyImg = findViewById(R.id.companyImg);
        companyImg.setOnClickListener(companyImgClick);
        frImg = findViewById(R.id.frImg);
        frImg.setOnClickListener(frImgClick);
        otherImg = findViewById(R.id.otherImg);
        otherImg.setOnClickListener(otherImgClick);

        applyNameLayout = findViewById(R.id.applyNameLayout);
        line1 = findViewById(R.id.line1);
        jobNameLayout = findViewById(R.id.jobNameLayout);
        line2 = findViewById(R.id.line2);
        nameLayout = findViewById(R.id.nameLayout);
        line3 = findViewById(R.id.line3);
        phoneLayout = findViewById(R.id.phoneLayout);
        line4 = findViewById(R.id.line4);
        loadDownLayout = findViewById(R.id.loadDownLayout);
        line7 = findViewById(R.id.line7);
        companyNameLayout = findViewById(R.id.companyNameLayout);
        line5 = findViewById(R.id.line5);
        addressLayout = findViewById(R.id.addressLayout);
        line6 = findViewById(R.id.line6);
        yyzzLayout = findViewById(R.id.yyzzLayout);
        companyNameEditText = findViewById(R.id.companyNameEditText);
        addressEditText = findViewById(R.id.addressEditText);
        personNameLayout = findViewById(R.id.personNameLayout);
        personNameEditText = findViewById(R.id.personNameEditText);
        line8 = findViewById(R.id.line8);

        /******************************营业执照和委托代理书上传**********************************/
        yyzzImageView = findViewById(R.id.yyzzImageView);
        yyzzImageView.setOnClickListener(yyzzImageViewClick);
        wtdlsTmageView = findViewById(R.id.wtdlsTmageView);
        wtdlsTmageView.setOnClickListener(wtdlsTmageViewClick);
        TextView nameAndPhoneTextView = findViewById(R.id.nameAndPhoneTextView);
        TextView nameTextView = findViewById(R.id.nameTextView);
        TextView phoneTextView = findViewById(R.id.phoneTextView);
        if (user != null) {
            String realname = user.getRealname();
            String mobile = user.getMobile();
            if (!TextUtils.isEmpty(realname) && !TextUtils.isEmpty(mobile)) {
                nameTextView.setText(realname);
                phoneTextView.setText(mobile);
                nameAndPhoneTextView.setText(realname + "(" + mobile + ")");
            }
        }
        /******************************调解类型、纠纷类型**********************************/
        chooseMediateTextView = findViewById(R.id.chooseMediateTextView);
        jiuFengTypeTextView = findViewById(R.id.jiuFengTypeTextView);
        chooseOrganTextView = findViewById(R.id.chooseOrganTextView);
        String chooseName = getIntent().getStringExtra("chooseName");
        chooseOrganTextView.setText(chooseName);
        // A mediator picked on PersonalDetailActivity comes with the organ and mediator ids.
        if (getIntent().hasExtra("personId")) {
            // Both ids arrive together; without the "personId" extra, organId and personId stay
            // empty until the chooser returns a result.
            organId = getIntent().getStringExtra("id");
            personId = getIntent().getStringExtra("personId");
        }
        RelativeLayout chooseMediateTypeLayout = findViewById(R.id.chooseMediateTypeLayout);
        chooseMediateTypeLayout.setOnClickListener(chooseMediateTypeLayoutClick);
        /************************纠纷类型************************/
        RelativeLayout jiufengLayout = findViewById(R.id.jiufengLayout);
        jiufengLayout.setOnClickListener(jiufengLayoutClick);
        /*****************************选择机构调解员***********************************/
        RelativeLayout chooseOrganLayout = findViewById(R.id.chooseOrganLayout);
        chooseOrganLayout.setOnClickListener(chooseOrganLayoutClick);
        TextView downLoadTemplateTextView = findViewById(R.id.downLoadTemplateTextView);
        downLoadTemplateTextView.setOnClickListener(downLoadTemplateTextViewClick);

        // The request runs asynchronously, so categoryList stays empty until the callback fills
        // it. Until then the category dialog lists nothing.
        initMediateType();
        summaryEditText = findViewById(R.id.summaryEditText);
        contentEditText = findViewById(R.id.contentEditText);
        /******************************提交**********************************/
        Button btnCommit = findViewById(R.id.btnCommit);
        btnCommit.setOnClickListener(commitBtnClick);
    }

    View.OnClickListener yyzzImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records which slot the coming upload belongs to before the picture dialog opens.
            // onActivityResult and uploadFiles read it later.
            tag = "yyzz";
            PictureDialog dialog = new PictureDialog(ApplyMediateActivity.this, R.style.transparentFrameWindowStyle);
            if (!ApplyMediateActivity.this.isFinishing())
                dialog.show();
        }
    };
    View.OnClickListener wtdlsTmageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same as the yyzz handler, but it targets the wtdls slot and wtdlsTmageView.
            tag = "wtdls";
            PictureDialog dialog = new PictureDialog(ApplyMediateActivity.this, R.style.transparentFrameWindowStyle);
            if (!ApplyMediateActivity.this.isFinishing())
                dialog.show();
        }
    };

    View.OnClickListener downLoadTemplateTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new dialog is built on every tap. Its constructor reassigns emailEditText and
            // positiveButton, so sendEmail always reads the box of the dialog currently shown.
            emailDialog = new EmailDialog(ApplyMediateActivity.this);
            emailDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail();
                }
            });
            emailDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailDialog.dismiss();
                }
            });
            emailDialog.setCanceledOnTouchOutside(false);
            emailDialog.show();
        }
    };
    /********************************发送邮件*************************************/
    private void sendEmail() {
        // Posts the typed address to the template endpoint. An empty field stops here with a
        // prompt and sends no request.
        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(ApplyMediateActivity.this, "请您填写邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("email", email);
        String url = ResourceConstants.API_DOWNLOAD_AUTH_TEMPLATE_URL;
        httpTask.execute(url, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A result code of -1 marks a failed request and shows a network-error toast. A
                // body code of "200" shows success and closes the dialog. "401" hands over to
                // LoginFailure, and any other code shows the server message while leaving the
                // dialog open for another try.
                if (result.code != -1) {
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(ApplyMediateActivity.this, "邮件发送成功", Toast.LENGTH_SHORT).show();
                        emailDialog.dismiss();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(ApplyMediateActivity.this);
                    } else {
                        Toast.makeText(ApplyMediateActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApplyMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /********************************添加案件*************************************/
    View.OnClickListener commitBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addCase();
        }
    };

    private void addCase() {
        // Checks run in a fixed order and stop at the first failure with a prompt. First come the
        // organization uploads: wtdls is needed only when corporationId is "2", and yyzz whenever
        // typeId is "2". Then come mediation type, dispute type, the organization text fields,
        // summary, content, and at least one opposing party.
        if (typeId.equals("2")) {
            if (corporationId.equals("2")) {
                if (TextUtils.isEmpty(wtdls)){
                    Toast.makeText(ApplyMediateActivity.this, "请上传委托代理书", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (TextUtils.isEmpty(yyzz)) {
                Toast.makeText(ApplyMediateActivity.this, "请上传营业执照", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String mediateTypeName = chooseMediateTextView.getText().toString();
        if (TextUtils.isEmpty(mediateTypeName)) {
            Toast.makeText(ApplyMediateActivity.this, "请选择调解类型", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> mediateList = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            mediateList.add(categoryList.get(i).getName());
        }
        // Maps the displayed mediation name back to its id through categoryList. For example, if
        // categoryList holds names [A, B] and the view shows B, the index is 1 and that entry's id
        // is sent.
        int categoryIndex = mediateList.indexOf(mediateTypeName);
        String category_id = categoryList.get(categoryIndex).getId();

        String disputeTypeName = jiuFengTypeTextView.getText().toString();
        if (TextUtils.isEmpty(disputeTypeName)) {
            Toast.makeText(ApplyMediateActivity.this, "请选择纠纷类型", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> jiuFengTypeList = new ArrayList<>();
        for (int i = 0; i < jiuFengList.size(); i++) {
            jiuFengTypeList.add(jiuFengList.get(i).getName());
        }
        // The same lookup against jiuFengList. jiuFengList holds the dispute types of the last
        // category fetched, which is the list the displayed dispute name was picked from.
        int disputeIndex = jiuFengTypeList.indexOf(disputeTypeName);
        String dispute_id = jiuFengList.get(disputeIndex).getId();
        if (typeId.equals("2")) {
            // These three values are read into fields only for an organization applicant. They are
            // sent as company, legal_person and address.
            companyOutName = companyNameEditText.getText().toString();
            if (TextUtils.isEmpty(companyOutName)) {
                Toast.makeText(ApplyMediateActivity.this, "请填写企业名称", Toast.LENGTH_SHORT).show();
                return;
            }
            personName = personNameEditText.getText().toString();
            if (TextUtils.isEmpty(personName)) {
                Toast.makeText(ApplyMediateActivity.this, "请填写法人姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            addressOut = addressEditText.getText().toString();
            if (TextUtils.isEmpty(addressOut)) {
                Toast.makeText(ApplyMediateActivity.this, "请填写地址", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String summary = summaryEditText.getText().toString();
        if (TextUtils.isEmpty(summary)) {
            Toast.makeText(ApplyMediateActivity.this, "请填写简要类型", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(ApplyMediateActivity.this, "请填写申诉事项", Toast.LENGTH_SHORT).show();
            return;
        }
        if (defendants.size() == 0) {
            Toast.makeText(ApplyMediateActivity.this, "请填写对方信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is shown before the request starts. The callback dismisses it after
        // every outcome, including a network failure.
        progressDialog = CustomProgressDialog.show(ApplyMediateActivity.this, "", false, null);
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("type_id", typeId);
        httpTask.addParam("corporation", corporationId);
        httpTask.addParam("picture_id", wtdls);
        httpTask.addParam("company", companyOutName);
        httpTask.addParam("license_id", yyzz);
        httpTask.addParam("legal_person", personName);
        httpTask.addParam("address", addressOut);
        httpTask.addParam("category_id", category_id);
        httpTask.addParam("dispute_id", dispute_id);
        httpTask.addParam("summary", summary);
        httpTask.addParam("content", content);
        // The list of Defendant objects is passed as a parameter. The JSON strings in defendants
        // are not sent.
        httpTask.addParam("defendant", defendantModel);
        httpTask.addParam("intention_organ_id", organId);
        httpTask.addParam("intention_mediator_id", personId);
        String url= ResourceConstants.API_CASE_ADD_URL;
        httpTask.execute(url, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(ApplyMediateActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // Closes the screen only on success. On failure the form stays filled so
                        // the user can resubmit.
                        finish();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(ApplyMediateActivity.this);
                    } else {
                        Toast.makeText(ApplyMediateActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApplyMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }


    /*****************************选择机构调解员***********************************/
    View.OnClickListener chooseOrganLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ChooseOrganActivity reports back with result code 1001. The check at the end of
            // onActivityResult handles that, whatever the request code.
            Intent intent = new Intent(ApplyMediateActivity.this, ChooseOrganActivity.class);
            startActivityForResult(intent, 0);
        }
    };
    /************************纠纷类型************************/
    View.OnClickListener jiufengLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A dispute type can only be chosen under a mediation type. The dispute list is
            // fetched again on every tap, using the id of the currently displayed mediation type.
            String mediateTypeName = chooseMediateTextView.getText().toString();
            if (TextUtils.isEmpty(mediateTypeName)) {
                Toast.makeText(ApplyMediateActivity.this, "请先选择调解类型", Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<String> mediateList = new ArrayList<>();
            for (int i = 0; i < categoryList.size(); i++) {
                mediateList.add(categoryList.get(i).getName());
            }
            int index = mediateList.indexOf(mediateTypeName);
            String category_id = categoryList.get(index).getId();
            initJiuFeng(category_id);
        }
    };
    /*****************************调解类型***********************************/
    View.OnClickListener chooseMediateTypeLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the choice list from the category names already loaded. The listener is
            // attached after show(), which still works because it only runs when an item is
            // tapped.
            final SelectCertificateDialog selectCertificateDialog = new SelectCertificateDialog(ApplyMediateActivity.this, "调解类型");
            ArrayList<String> mediateList = new ArrayList<>();
            for (int i = 0; i < categoryList.size(); i++) {
                mediateList.add(categoryList.get(i).getName());
            }
            selectCertificateDialog.initChooiceItems(mediateList);
            selectCertificateDialog.show();
            selectCertificateDialog.setItemSelectListener(new SelectCertificateDialog.OnItemSelectListener() {
                @Override
                public void onClick(String certificate) {
                    // a dispute type belongs to its mediation type, so another mediation type clears it
                    if (!certificate.equals(chooseMediateTextView.getText().toString())) jiuFengTypeTextView.setText("");
                    chooseMediateTextView.setText(certificate);
                }
            });
        }
    };


    /******************************申请类型**********************************/
    View.OnClickListener frImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the first organization option, which needs no wtdls. It drops any uploaded
            // wtdls, resets its image to the add icon, and hides the download layout that goes
            // with that upload.
            corporationId = "1";
            wtdls = "";
            wtdlsTmageView.setImageResource(R.mipmap.image_add_sel);
            frImg.setImageResource(R.mipmap.icon_common_radio_select);
            otherImg.setImageResource(R.mipmap.icon_common_radio);
            loadDownLayout.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
        }
    };
    View.OnClickListener otherImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the second organization option and shows the download layout. addCase then
            // also requires wtdls.
            corporationId = "2";
            frImg.setImageResource(R.mipmap.icon_common_radio);
            otherImg.setImageResource(R.mipmap.icon_common_radio_select);
            loadDownLayout.setVisibility(View.VISIBLE);
            line7.setVisibility(View.VISIBLE);
        }
    };
    /******************************申请类型**********************************/
    View.OnClickListener personalImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to an individual applicant. It resets every organization value
            // (corporationId, yyzz, wtdls, the three text fields and both upload images) so that
            // nothing from an earlier company entry shows on screen. Then it swaps which layouts
            // are visible.
            typeId = "1";
            corporationId = "";
            yyzz = "";
            wtdls = "";
            yyzzImageView.setImageResource(R.mipmap.image_add_sel);
            wtdlsTmageView.setImageResource(R.mipmap.image_add_sel);
            companyNameEditText.setText("");
            addressEditText.setText("");
            personNameEditText.setText("");
            personNameLayout.setVisibility(View.GONE);
            line8.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            line6.setVisibility(View.GONE);
            personalImg.setImageResource(R.mipmap.icon_common_radio_select);
            companyImg.setImageResource(R.mipmap.icon_common_radio);
            applyNameLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            jobNameLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            loadDownLayout.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            yyzzLayout.setVisibility(View.GONE);
        }
    };
    View.OnClickListener companyImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to an organization applicant with corporationId defaulting to "1". To
            // match, it sets the frImg radio to selected and otherImg to unselected, and hides the
            // download layout until otherImg is chosen. Upload ids and text fields are cleared as
            // in the personal handler.
            typeId = "2";
            corporationId = "1";
            yyzz = "";
            wtdls = "";
            yyzzImageView.setImageResource(R.mipmap.image_add_sel);
            wtdlsTmageView.setImageResource(R.mipmap.image_add_sel);
            personNameEditText.setText("");
            companyNameEditText.setText("");
            addressEditText.setText("");
            personNameLayout.setVisibility(View.VISIBLE);
            line8.setVisibility(View.VISIBLE);
            companyNameLayout.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            line6.setVisibility(View.VISIBLE);
            frImg.setImageResource(R.mipmap.icon_common_radio_select);
            otherImg.setImageResource(R.mipmap.icon_common_radio);
            personalImg.setImageResource(R.mipmap.icon_common_radio);
            companyImg.setImageResource(R.mipmap.icon_common_radio_select);
            applyNameLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            jobNameLayout.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            loadDownLayout.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            yyzzLayout.setVisibility(View.VISIBLE);
        }
    };

    /********************************初始化纠纷*************************************/
    private void initJiuFeng(String pid) {
        // Fetches the dispute types under category pid. On success it replaces jiuFengList and
        // opens a choice dialog, and the chosen name is written to jiuFengTypeTextView.
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("pid", pid);
        String url = ResourceConstants.API_CASE_CATEGORY_LIST_URL;
        httpTask.execute(url, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        // The code is read with org.json before the typed parse. If the body fails
                        // to parse, code stays "" and nothing is shown; any code other than "200"
                        // is likewise ignored without a message.
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<CaseCategory>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseCategory>>>() {
                        });
                        ArrayList<CaseCategory> categoriesList = baseResult.getData();
                        // Clearing first keeps jiuFengList equal to this response only, so
                        // addCase's index lookup matches the names just offered.
                        jiuFengList.clear();
                        jiuFengList.addAll(categoriesList);
                        final SelectCertificateDialog selectCertificateDialog = new SelectCertificateDialog(ApplyMediateActivity.this, "纠纷类型");
                        ArrayList<String> mediateTypeList = new ArrayList<>();
                        for (int i = 0; i < jiuFengList.size(); i++) {
                            mediateTypeList.add(jiuFengList.get(i).getName());
                        }
                        selectCertificateDialog.initChooiceItems(mediateTypeList);
                        selectCertificateDialog.show();
                        selectCertificateDialog.setItemSelectListener(new SelectCertificateDialog.OnItemSelectListener() {
                            @Override
                            public void onClick(String certificate) {
                                jiuFengTypeTextView.setText(certificate);
                            }
                        });

                    }
                } else {
                    Toast.makeText(ApplyMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /********************************初始化调解类型*************************************/
    private void initMediateType() {
        // The same category endpoint is called without a pid parameter. On a "200" response it
        // replaces categoryList; on any other code it leaves the list unchanged without a message.
        HttpTask httpTask = new HttpTask(this);
        String url = ResourceConstants.API_CASE_CATEGORY_LIST_URL;
        httpTask.execute(url, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<CaseCategory>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<CaseCategory>>>() {
                        });
                        ArrayList<CaseCategory> categoriesList = baseResult.getData();
                        categoryList.clear();
                        categoryList.addAll(categoriesList);
                    }
                } else {
                    Toast.makeText(ApplyMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /********************************弹框增加*************************************/
    View.OnClickListener addDiaglogImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts each new party as kind "1". This matters because type_id keeps whatever the
            // previous dialog set.
            type_id = "1";
            final MyDialog myDialog = new MyDialog(ApplyMediateActivity.this);
            myDialog.setOnPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The company field is read every time but checked and stored only when
                    // type_id is "2". The phone check requires exactly 11 characters and tests
                    // only the length, not the content.
                    String company = companyEditText.getText().toString();
                    if (type_id.equals("2")) {
                        if (TextUtils.isEmpty(company)) {
                            Toast.makeText(ApplyMediateActivity.this, "请输入对方企业名称", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    String name = nameEditText.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(ApplyMediateActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String phone = phoneEditText.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(ApplyMediateActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (phone.length() != 11) {
                        Toast.makeText(ApplyMediateActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Defendant defendant = new Defendant();
                    if (type_id.equals("2")) {
                        defendant.setCompany(company);
                    }
                    defendant.setType_id(type_id);
                    defendant.setName(name);
                    defendant.setMobile(phone);
                    // Appends to both lists in one step so that their indexes stay aligned for the
                    // remove button in BuildTaskAdapter.
                    defendants.add(FastJsonUtil.toJson(defendant));
                    defendantModel.add(defendant);
                    myDialog.dismiss();
                    buildTaskAdapter.notifyDataSetChanged();
                    // The list's height must be recalculated after the data changes, because this
                    // method fixes the height to the sum of the rows.
                    setListViewHeightBasedOnChildren(buildTaskLv);
                }
            });

            myDialog.setOnNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();

                }
            });
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();

        }
    };
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 重新设置listview的高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(final ListView listView) {
        // Sets the ListView's height to the full height of all its rows, so it can sit inside
        // another scrolling layout without scrolling itself. A null adapter leaves the height
        // unchanged.
        ListAdapter listAdapt = listView.getAdapter();
        if (listAdapt == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapt.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each measurement
            // instead of reusing one.
            View listItem = listAdapt.getView(i, null, listView);
            // A measure spec of 0 means UNSPECIFIED with size 0, so each row reports the height it
            // wants.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider heights are counted between rows only, hence count minus one. For example, three
        // rows of 100 px, a 2 px divider and 10 px padding at top and bottom give 300 + 2*2 + 10 +
        // 10 = 324.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapt.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /***************
     * 上传图片 开始 ****************************************************
     ***************/
    public class PictureDialog extends Dialog implements View.OnClickListener {
        /**
         * Bottom sheet offering camera or gallery. Its clicks call the enclosing activity's
         * startActivityForResult, so the results come back to onActivityResult. mActivity supplies
         * the display height used to place the window.
         */
        private Activity mActivity;
        private SelectDialogListener mListener;
        private SelectDialogCancelListener mCancelListener;


        /**
         * The only constructor this file calls. It lets a touch outside the sheet cancel it.
         */
        public PictureDialog(Activity context, int theme) {
            super(context, theme);
            this.mActivity = context;
            this.setCanceledOnTouchOutside(true);

        }

        public PictureDialog(Activity context, int theme,
                             SelectDialogListener listener, SelectDialogCancelListener cancelListener) {
            super(context, theme);
            this.mActivity = context;
            this.mListener = listener;
            this.mCancelListener = cancelListener;
            this.setCanceledOnTouchOutside(false);

        }


        public PictureDialog(Activity context, int theme,
                             SelectDialogListener listener, List<String> items, String title) {
            super(context, theme);
            this.mActivity = context;
            this.mListener = listener;
            this.setCanceledOnTouchOutside(true);

        }

        public PictureDialog(Activity context, int theme,
                             SelectDialogListener listener, SelectDialogCancelListener cancelListener, List<String> items, String title) {
            super(context, theme);
            this.mActivity = context;
            this.mListener = listener;
            this.mCancelListener = cancelListener;
            this.setCanceledOnTouchOutside(true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates the sheet, sets the top, bottom and single-item backgrounds on its three
            // buttons, and routes all three to onClick.
            View dialogView = getLayoutInflater().inflate(R.layout.picture_popup, null);
            TextView takePicItem = dialogView.findViewById(R.id.dialog_item_pz);
            takePicItem.setOnClickListener(this);
            takePicItem.setBackgroundResource(R.drawable.select_dialog_item_bg_top);

            TextView choosePicItem = dialogView.findViewById(R.id.dialog_item_xc);
            choosePicItem.setOnClickListener(this);
            choosePicItem.setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);

            Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(this);
            cancelBtn.setBackgroundResource(R.drawable.dialog_item_bg_only);
            setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The window is made full width and as tall as its content. Its vertical offset is set
            // to the display height, which pushes the sheet toward the bottom edge, and the menu
            // animation style is applied.
            Window dialogWindow = getWindow();
            dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            onWindowAttributesChanged(lp);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.dialog_item_pz: {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is started only if some app can handle the capture intent.
                    // Otherwise the sheet just closes.
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        File cameraFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
                        if (cameraFile != null) {
                            fileUri = Uri.fromFile(cameraFile);
                        }
                        // EXTRA_OUTPUT makes the camera write the full photo to fileUri. The
                        // capture result is then read from that path rather than from the returned
                        // intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                    this.dismiss();
                    break;
                }
                case R.id.dialog_item_xc: {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The gallery branch dismisses and returns directly. The dismiss after the
                    // switch covers the camera branch, the cancel button and any other view.
                    startActivityForResult(intent, IMAGE_STORE);
                    this.dismiss();
                    return;
                }
                default:
                    break;
            }
            this.dismiss();

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                // A capture result carries no data of its own, so the photo is read back from the
                // fileUri set before launch.
                if (resultCode == Activity.RESULT_OK && fileUri != null) {
                    showImagePreview(fileUri.getPath());
                }
                break;
            case IMAGE_STORE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Resolves the gallery content URI to a file path. If that yields null,
                    // showImagePreview ignores it.
                    showImagePreview(FileUtil.getFilePath(this, data.getData()));
                }
                break;
            case FILE_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    sendFile(FileUtil.getFilePath(this, data.getData()));
                }
                break;
            case IMAGE_PREVIEW:
                if (resultCode == Activity.RESULT_OK) {
                    // The preview returns the path it confirmed. Only a file that exists, is not
                    // empty and is within the size limit is uploaded; otherwise a toast explains
                    // why nothing was sent.
                    boolean isOri = data.getBooleanExtra("isOri", false);
                    String path = data.getStringExtra("path");
                    final File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        // 10 MB
                        if (file.length() > 10485760L) {
                            Toast.makeText(this, "文件过大，发送失败", Toast.LENGTH_SHORT).show();
                        } else {

                            uploadFiles(path);
                        }
                    } else {
                        Toast.makeText(this, "文件不存在，发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        if (resultCode == 1001) {
            // This local tag is the chooser's extra, either "organ" or "person". It is separate
            // from the tag field used for uploads.
            String tag = data.getStringExtra("tag");
            if (tag.equals("organ")) {
                organId = data.getStringExtra("id");
                // Picking only an organization clears any mediator chosen earlier, so the two
                // intention ids cannot disagree.
                personId = "";
                String name = data.getStringExtra("name");
                chooseOrganTextView.setText(name);
            } else if (tag.equals("person")) {
                organId = data.getStringExtra("id");
                personId = data.getStringExtra("personId");
                String name = data.getStringExtra("name");
                chooseOrganTextView.setText(name);
            }
        }
    }

    //上传文件
    public void uploadFiles(final String path) {
        // Uploads the image at path and stores the returned file id in the slot named by the field
        // tag. A local thumbnail of the same file then replaces the add icon. The progress dialog
        // opened here is closed in the callback after every outcome.
        progressDialog = CustomProgressDialog.show(ApplyMediateActivity.this, "上传文件中", true, null);
        HttpTask httpTask = new HttpTask(ApplyMediateActivity.this);
        httpTask.addParam("file", path);
        String url = ResourceConstants.API_UP_IMAGEVIEW_URL;
        httpTask.execute(url, "POST_IMAGE", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<FileInfo> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<FileInfo>>() {
                    });
                    // On a "200" response the id and thumbnail are stored. Any other response,
                    // including a network failure, leaves both slots unchanged and shows no
                    // message.
                    if (baseResult != null) {
                        if (baseResult.getCode().equals("200")) {
                            FileInfo data = baseResult.getData();
                            if (tag.equals("yyzz")) {
                                yyzz = data.getId();
                                // The thumbnail is built from the local file, not downloaded. If
                                // getThumb returns null, the view's image is cleared.
                                Bitmap imageThumbnail = getThumb(path);
                                yyzzImageView.setImageBitmap(imageThumbnail);
                            } else {
                                wtdls = data.getId();
                                Bitmap imageThumbnail = getThumb(path);
                                wtdlsTmageView.setImageBitmap(imageThumbnail);
                            }
                            Toast.makeText(ApplyMediateActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                progressDialog.dismiss();
            }
        });

    }

    private void showImagePreview(String path) {
        // A null path, as when a gallery URI cannot be resolved, starts nothing.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(this, WatchImageViewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);

    }

    private void sendFile(String filePath) {
        if (filePath == null) {
            return;
        }
        final File file = new File(filePath);
        if (file.exists()) {
            // 10 MB
            if (file.length() > 10485760L) {
                Toast.makeText(this, "文件过大，发送失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "文件不存在，发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches one row's views so that a recycled row is filled without repeated findViewById calls.
     */
    public static class PassViewHolder {

        public TextView titleNameTextView, phoneTextView;
        public ImageView removeImg;

    }


    /**
     * 建立任务的适配器
     */
    public class BuildTaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows defendantModel, the list of parties added through MyDialog.
            return defendantModel.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; nothing in the shown code reads items through this
            // method.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates and sets up a new one.
            // It then fills the name, with the company in parentheses when one is present, and the
            // phone from defendantModel at this position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_interview, null);
                viewHolder = new PassViewHolder();
                viewHolder.titleNameTextView = convertView.findViewById(R.id.titleNameTextView);
                viewHolder.phoneTextView = convertView.findViewById(R.id.phoneTextView);
                viewHolder.removeImg = convertView.findViewById(R.id.removeImg);
                // The remove listener is attached once, when the row is created. Because it reads
                // the position from the button's tag, a recycled row removes the party it is
                // showing now, not the one it was first built for.
                viewHolder.removeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the row's current position, set on the button each time the row is bound
                        int position = (Integer) v.getTag();
                        defendantModel.remove(position);
                        // The bounds check keeps the removal from throwing if the two lists ever
                        // differ in length.
                        if (position < defendants.size()) {
                            defendants.remove(position);
                        }
                        buildTaskAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(buildTaskLv);
                    }
                });
                convertView.setTag(viewHolder);
                AutoUtils.autoSize(convertView);
            } else {
                viewHolder = (PassViewHolder) convertView.getTag();
            }
            String name = defendantModel.get(position).getName();
            String company = defendantModel.get(position).getCompany();
            String mobile = defendantModel.get(position).getMobile();
            if (!TextUtils.isEmpty(company)) {
                viewHolder.titleNameTextView.setText(name + "(" + company + ")");
            } else {
                viewHolder.titleNameTextView.setText(name);
            }
            viewHolder.phoneTextView.setText(mobile);
            // Refreshed on every bind, because a recycled row may now stand at a different
            // position.
            viewHolder.removeImg.setTag(position);
            return convertView;
        }


    }

    public class MyDialog extends Dialog {
        /**
         * These image views and the two listeners below share names with the activity's. Inside
         * MyDialog the names refer to the dialog's own members, which change type_id rather than
         * typeId.
         */
        private ImageView personalImg, companyImg;

        /**
         * Inflates the add-party form and stores its input fields in activity fields. The positive
         * handler in addDiaglogImageViewClick reads those fields, so this dialog must exist before
         * that handler runs.
         */
        public MyDialog(Context context) {
            super(context, R.style.mydialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_case, null);
            // positiveButton is shared with EmailDialog, so it belongs to whichever dialog was
            // constructed last.
            positiveButton = (Button) view.findViewById(R.id.acceptbtn);
            personalImg = (ImageView) view.findViewById(R.id.personalImg);
            personalImg.setOnClickListener(personalImgClick);
            companyImg = (ImageView) view.findViewById(R.id.companyImg);
            companyImg.setOnClickListener(companyImgClick);
            companyLauout = (LinearLayout) view.findViewById(R.id.companyLauout);
            companyLine = (RelativeLayout) view.findViewById(R.id.companyLine);
            companyEditText = (EditText) view.findViewById(R.id.companyEditText);
            nameEditText = (EditText) view.findViewById(R.id.nameEditText);
            phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);

            negativeButton = (ImageView) view.findViewById(R.id.refusebtn);
            setContentView(view);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        public void setOnNegativeListener(View.OnClickListener listener) {
            negativeButton.setOnClickListener(listener);
        }

        View.OnClickListener personalImgClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the party as an individual and hides the company row, so its company text
                // is neither required nor stored.
                type_id = "1";
                personalImg.setImageResource(R.mipmap.icon_common_radio_select);
                companyImg.setImageResource(R.mipmap.icon_common_radio);
                companyLauout.setVisibility(View.GONE);
                companyLine.setVisibility(View.GONE);
            }
        };
        View.OnClickListener companyImgClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the party as an organization and shows the company row, which then becomes
                // a required field.
                type_id = "2";
                personalImg.setImageResource(R.mipmap.icon_common_radio);
                companyImg.setImageResource(R.mipmap.icon_common_radio_select);
                companyLauout.setVisibility(View.VISIBLE);
                companyLine.setVisibility(View.VISIBLE);
            }
        };
    }

    public class ShowNotification extends Dialog {
        /**
         * Notice dialog shown when the screen starts. The constructor assigns acceptButton, which
         * setOnPositiveListener then wires.
         */
        public ShowNotification(Context context) {
            super(context, R.style.mydialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_notification, null);
            acceptButton = (Button) view.findViewById(R.id.acceptbtn);
            setContentView(view);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            acceptButton.setOnClickListener(listener);
        }

    }

    public class EmailDialog extends Dialog {
        /**
         * Email prompt for the template download. It stores its input in emailEditText, read by
         * sendEmail, and its buttons in positiveButton and negativeImageView.
         */
        public EmailDialog(Context context) {
            super(context, R.style.mydialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_send_email, null);
            emailEditText = (EditText) view.findViewById(R.id.emailEditText);
            positiveButton = (Button) view.findViewById(R.id.acceptbtn);
            negativeImageView = (ImageView) view.findViewById(R.id.refusebtn);
            setContentView(view);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        public void setOnNegativeListener(View.OnClickListener listener) {
            negativeImageView.setOnClickListener(listener);
        }

    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    /**
     * 生成缩略图
     */
    private Bitmap getThumb(String filepath) {

        // Decodes a thumbnail in two passes. The first pass reads only the image bounds, which
        // gives a power-of-two sample size with the longer side near 198 px. The second pass
        // decodes at that size and rotates the result to match the EXIF orientation.
        int THUMBNAIL_SIZE = 198;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels. The bitmap returned here is therefore not used.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
        int actualWidth = opts.outWidth;
        int actualHeight = opts.outHeight;
        int desiredWidth = 0;
        int desiredHeight = 0;
        // 得到图片被压缩后大小
        if (actualWidth > actualHeight) {
            // Scales the longer side to 198 px and the shorter side in proportion. For example,
            // 4000x3000 gives 198x148, because 3000*198/4000 = 148 in integer division.
            desiredWidth = THUMBNAIL_SIZE;
            desiredHeight = actualHeight * THUMBNAIL_SIZE / actualWidth;
        } else {
            desiredHeight = THUMBNAIL_SIZE;
            desiredWidth = actualWidth * THUMBNAIL_SIZE / actualHeight;
        }
        // Doubles the sample size while both halves, divided by it, still exceed the target. For
        // 4000x3000 against 198x148 the halves are 2000 and 1500, and the size rises 1 → 2 → 4 → 8
        // → 16. It stops at 16 because 1500/16 = 93 is not above 148, so about 250x187 is decoded.
        int inSampleSize = 1;
        if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
            final int halfHeight = actualHeight / 2;
            final int halfWidth = actualWidth / 2;
            while ((halfHeight / inSampleSize) > desiredHeight && (halfWidth / inSampleSize) > desiredWidth) {
                inSampleSize *= 2;
            }
        }
        try {
            opts.inSampleSize = inSampleSize;
            // The second pass must turn bounds-only mode off, otherwise no pixels would be
            // decoded.
            opts.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            bitmap = BitmapFactory.decodeFile(filepath, opts);
            ExifInterface exif = new ExifInterface(filepath);
            // Only the 90 and 180 degree EXIF values add a rotation. Every other orientation value
            // leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                default:
            }
            // Creates the final bitmap with the rotation applied; with filtering on, the rotated
            // pixels are smoothed.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            // If the EXIF data cannot be read, there is no thumbnail, and the caller then sets a
            // null image.
            return null;
        }
        return bitmap;

    }
}
