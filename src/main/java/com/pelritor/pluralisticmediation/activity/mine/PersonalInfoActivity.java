/*
 * Shows and edits the signed-in user's profile. initComponent fills the fields from the User
 * stored under the "user" key, the gender dialog and the date picker fill their fields, and the
 * commit button posts the profile. Tapping the photo opens the inner PictureDialog, which starts
 * the camera or the gallery. onActivityResult sends either result through a square crop into
 * cropFile, shows the cropped bitmap and uploads the file. The upload callback stores the returned
 * id in imageId, which postProfile later sends as avatar_id, so a new picture only reaches the
 * profile if its upload succeeds before commit.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Activity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.chat.ui.WatchImageViewActivity;
import com.pelritor.pluralisticmediation.model.FileInfo;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.util.PhotoUtils;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.pelritor.pluralisticmediation.view.SelectCertificateDialog;
import com.pelritor.pluralisticmediation.view.timepicker.TimePickerShow;
import com.netease.nim.uikit.task.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends BaseActivity {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Camera output target, set in PictureDialog.onClick and read back as the crop source in the
     * CODE_CAMERA_REQUEST branch; it holds a file Uri below API 24 and a FileProvider content Uri
     * from 24 on.
     */
    private Uri imageUri;
    /**
     * Always points at cropFile; it is set just before each crop is started and read back when
     * CODE_RESULT_REQUEST arrives.
     */
    private Uri cropImageUri;
    /**
     * Request codes for the camera, gallery and crop results; onActivityResult switches on them,
     * so the three values must stay distinct.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    private static final int FILE_CODE = 300;
    private static final int IMAGE_STORE = 200;
    private static final int IMAGE_PREVIEW = 400;

    private TextView realNameTextView;
    private TextView phoneTextView;
    private TextView cardNoTextView;
    private TextView genderTextView;
    private TextView birthDayTextView;
    private TextView minzhuTextView;
    private TextView jobTextView;
    private TextView addressTextView;
    private ImageView photoImageView;
    private TimePickerShow timePickerShow;
    /**
     * The two choices the gender dialog offers; the chosen string is what postProfile sends as
     * gender.
     */
    private ArrayList<String> sexList = new ArrayList<>();
    private CustomProgressDialog progressDialog;

    /**
     * Avatar id sent as avatar_id on commit. It starts empty, is taken from the stored user when
     * that has one, and is replaced after each successful upload, so an empty string is sent if
     * neither happened.
     */
    private String imageId = "";
    private String avatar_url = "";
    @Override
    protected void initComponent() {
        // Read from the same "user" key that postProfile writes after a successful submit, so
        // reopening the screen shows the saved values; when nothing is stored the user is null and
        // every field keeps its layout default.
        User user = SPUtils.getObject(this, "user", User.class);
        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        realNameTextView = findViewById(R.id.realNameTextView);
        phoneTextView = findViewById(R.id.phoneTextView);
        cardNoTextView = findViewById(R.id.cardNoTextView);

        timePickerShow = new TimePickerShow(this);

        sexList.add("男");
        sexList.add("女");
        genderTextView = findViewById(R.id.genderTextView);
        genderTextView.setOnClickListener(genderTextViewClick);

        birthDayTextView = findViewById(R.id.birthDayTextView);
        birthDayTextView.setOnClickListener(birthDayTextViewClick);

        minzhuTextView = findViewById(R.id.minzhuTextView);
        jobTextView = findViewById(R.id.jobTextView);
        addressTextView = findViewById(R.id.addressTextView);

        photoImageView = findViewById(R.id.photoImageView);
        photoImageView.setOnClickListener(photoImageViewClick);

        Button commitBtn = findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(commitBtnClick);

        // Each field is only overwritten when the stored value is non-empty, so a missing value
        // leaves the layout's default text in place.
        if(user != null){
            String realName = user.getRealname();
            if(!TextUtils.isEmpty(realName)) {
                realNameTextView.setText(realName);
            }
            String phone = user.getMobile();
            if(!TextUtils.isEmpty(phone)) {
                phoneTextView.setText(phone);
            }
            String cardNo = user.getCard_no();
            if(!TextUtils.isEmpty(cardNo)) {
                cardNoTextView.setText(cardNo);
            }
            String sex = user.getGender();
            if(!TextUtils.isEmpty(sex)) {
                genderTextView.setText(sex);
            }
            String minzhu = user.getNation();
            if(!TextUtils.isEmpty(minzhu)) {
                minzhuTextView.setText(minzhu);
            }
            String birthday = user.getBirthday();
            if(!TextUtils.isEmpty(birthday)) {
                birthDayTextView.setText(birthday);
            }
            String job = user.getJob();
            if(!TextUtils.isEmpty(job)) {
                jobTextView.setText(job);
            }
            String address = user.getAddress();
            if(!TextUtils.isEmpty(address)) {
                addressTextView.setText(address);
            }
            String imgId = user.getAvatar_id();
            if(!TextUtils.isEmpty(imgId)) {
                imageId = imgId;
            }
            // Only used to show the current avatar; a freshly cropped picture later replaces what
            // Glide loaded here.
            avatar_url = user.getAvatar_url();
            if(!TextUtils.isEmpty(avatar_url)) {
                Glide.with(this).load(avatar_url).into(photoImageView);
            }
        }
    }
    //上传个人信息
    View.OnClickListener commitBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            postProfile();
        }
    };
    /**
     * Validates gender, birthday, nation, job and address in that order and stops at the first
     * empty one with its own toast, so with gender and job both empty only the gender prompt
     * appears. Real name, phone and card number are shown but never sent.
     */
    private void postProfile(){
        String gender = genderTextView.getText().toString();
        if(TextUtils.isEmpty(gender)){
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        String birthDay = birthDayTextView.getText().toString();
        if(TextUtils.isEmpty(birthDay)){
            Toast.makeText(this, "请选择出生年月", Toast.LENGTH_SHORT).show();
            return;
        }
        String nation = minzhuTextView.getText().toString();
        if(TextUtils.isEmpty(nation)){
            Toast.makeText(this, "请填写民族", Toast.LENGTH_SHORT).show();
            return;
        }
        String job = jobTextView.getText().toString();
        if(TextUtils.isEmpty(job)){
            Toast.makeText(this, "请输入职业或职务", Toast.LENGTH_SHORT).show();
            return;
        }
        String address = addressTextView.getText().toString();
        if(TextUtils.isEmpty(address)){
            Toast.makeText(this, "请输入单位或住址", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("avatar_id", imageId);
        httpTask.addParam("gender", gender);
        httpTask.addParam("birthday", birthDay);
        httpTask.addParam("nation", nation);
        httpTask.addParam("job", job);
        httpTask.addParam("address", address);

        // A code of -1 is reported as a network error; otherwise the body's code picks the branch:
        // "200" saves the returned user and closes, "401" hands over to LoginFailure, anything
        // else shows the server message.
        httpTask.execute(ResourceConstants.API_USER_PROFILE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if(httpResult.code != -1){
                    BaseResult<User> baseResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<User>>() {});
                    if(baseResult.getCode().equals("200")){
                        User user = baseResult.getData();
                        if(user != null){
                            // The returned user replaces the stored one, so other screens that
                            // read "user" see the new profile.
                            SPUtils.setObject(PersonalInfoActivity.this, "user", user);
                        }
                        Toast.makeText(PersonalInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // Result code 1001 tells the caller the profile was saved before this
                        // screen closes.
                        setResult(1001);
                        finish();
                    }else if(baseResult.getCode().equals("401")){
                        LoginFailure.loginFailure(PersonalInfoActivity.this);
                    }else{
                        Toast.makeText(PersonalInfoActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(PersonalInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //点击图片
    View.OnClickListener photoImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PictureDialog pictureDialog = new PictureDialog(PersonalInfoActivity.this, R.style.transparentFrameWindowStyle);
            // A dialog needs a live activity window, so it is only shown while the activity is not
            // finishing.
            if (!isFinishing()) {
                pictureDialog.show();
            }
        }
    };

    /**
     * Opens WatchImageViewActivity with the path as the "path" extra and expects a result under
     * IMAGE_PREVIEW; a null path does nothing.
     */
    private void showImagePreview(String path){
        if(path == null){
            return;
        }
        Intent intent = new Intent(this, WatchImageViewActivity.class);
        intent.putExtra("path", path);
        this.startActivityForResult(intent, IMAGE_PREVIEW);
    }


    /**
     * Toasts when the file is missing or larger than 10 * 1024 * 1024 = 10,485,760 bytes; a null
     * name returns at once.
     */
    private void sendFile(String fileName){
        if(fileName == null){
            return;
        }
        File file = new File(fileName);
        if(file.exists()){
            if(file.length() > 10*1024*1024){
                Toast.makeText(this, "文件过大，发送失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "文件不存在，发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    View.OnClickListener birthDayTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view is handed to the picker, and postProfile later reads the birthday from this
            // view's text.
            timePickerShow.timePickerAlertDialog3(birthDayTextView);
        }
    };

    View.OnClickListener genderTextViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new dialog and a fresh copy of sexList are built on each tap; the selected key is
            // written into genderTextView, which postProfile reads on commit.
            SelectCertificateDialog selectCertificateDialog = new SelectCertificateDialog(PersonalInfoActivity.this, "选择性别");
            ArrayList<String> list = new ArrayList<>();
            for(int i = 0; i < sexList.size(); i++){
                list.add(sexList.get(i));
            }
            selectCertificateDialog.initChooiceItems(list);
            selectCertificateDialog.show();
            selectCertificateDialog.setItemSelectListener(new SelectCertificateDialog.OnItemSelectListener() {
                @Override
                public void onClick(String key) {
                    genderTextView.setText(key);
                }
            });
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PersonalInfoActivity.this.finish();
        }
    };

    /**
     * Bottom sheet with take-photo, album and cancel entries. As an inner class its onClick
     * reaches the activity's imageUri, cameraFile and request codes directly, so the results come
     * back to the activity's onActivityResult. The list and themeString arguments of the longer
     * constructors are not stored.
     */
    public class PictureDialog extends Dialog implements View.OnClickListener {
        private com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogListener mListener;
        private com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogCancelListener mCancelListener;
        private Activity mActivity;

        public PictureDialog(Activity activity, int theme, com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogListener listener, List<String> list, String themeString) {
            super(activity, theme);
            mActivity = activity;
            mListener = listener;
            setCanceledOnTouchOutside(true);
        }

        public PictureDialog(Activity activity, int theme, com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogListener listener, com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogCancelListener cancelListener, List<String> list, String themeString) {
            super(activity, theme);
            mActivity = activity;
            mListener = listener;
            mCancelListener = cancelListener;
            setCanceledOnTouchOutside(true);
        }

        /**
         * Unlike the other constructors, this one keeps the dialog open when the user touches
         * outside it.
         */
        public PictureDialog(Activity activity, int theme, com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogListener listener, com.pelritor.pluralisticmediation.view.dialog.PictureDialog.SelectDialogCancelListener cancelListener) {
            super(activity, theme);
            mActivity = activity;
            mListener = listener;
            mCancelListener = cancelListener;
            setCanceledOnTouchOutside(false);
        }

        public PictureDialog(Activity activity, int theme) {
            super(activity, theme);
            mActivity = activity;
            setCanceledOnTouchOutside(true);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The top and bottom entries get separate rounded backgrounds, and the cancel button
            // its own single-item background, so the sheet looks like grouped menu items.
            View view = this.getLayoutInflater().inflate(
                    R.layout.picture_popup, null);
            TextView paizhaoTextView = view.findViewById(R.id.dialog_item_pz);
            paizhaoTextView.setOnClickListener(this);
            paizhaoTextView.setBackgroundResource(R.drawable.select_dialog_item_bg_top);

            TextView xiangceTextView = view.findViewById(R.id.dialog_item_xc);
            xiangceTextView.setOnClickListener(this);
            xiangceTextView.setBackgroundResource(R.drawable.select_dialog_item_bg_buttom);

            //设置取消按钮
            Button btnCancel = view.findViewById(R.id.cancelBtn);
            btnCancel.setOnClickListener(this);
            btnCancel.setBackgroundResource(R.drawable.dialog_item_bg_only);

            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The window is made full width and shifted down by the display height, which moves
            // the sheet to the bottom of the screen; onWindowAttributesChanged then applies these
            // attributes.
            Window window = this.getWindow();
            // 设置显示动画
            window.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 设置显示位置
            this.onWindowAttributesChanged(wl);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_item_pz: //拍照
                    // cameraFile lives on external storage, so the camera is only started when
                    // that storage is mounted.
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(cameraFile);

                        //通过FileProvider创建一个content类型的Uri
                        if (Build.VERSION.SDK_INT >= 24) {
                            imageUri = FileProvider.getUriForFile(PersonalInfoActivity.this, "com.MainActivity.provider", cameraFile);
                        }
                        PhotoUtils.takePicture(PersonalInfoActivity.this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                        Log.e("asd", "设备没有SD卡");
                    }
                    // Every branch dismisses the sheet, whether or not an intent was started.
                    dismiss();
                    break;
                case R.id.dialog_item_xc: //相册
                    PhotoUtils.openPic(PersonalInfoActivity.this, CODE_GALLERY_REQUEST);
                    dismiss();
                    break;
                case R.id.cancelBtn: //取消
                    dismiss();
                    break;

                default:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Both names are fixed when the activity object is built and reused for every capture and crop
     * on this screen, so each new photo or crop overwrites the file from the last one.
     */
    private File cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");


    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_info;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop result falls through and leaves the current avatar
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap;
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    // The picked Uri is turned into a file path by PhotoUtils.getPath, then from
                    // API 24 wrapped again by FileProvider so the crop app can read it.
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(cropFile);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= 24) {
                            newUri = FileProvider.getUriForFile(PersonalInfoActivity.this, "com.MainActivity.provider", new File(newUri.getPath()));
                        }
                        // The crop is locked to a 1:1 aspect and a 480 x 480 output. It is written
                        // to cropFile, and CODE_RESULT_REQUEST then reads it back.
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case CODE_CAMERA_REQUEST:
                    // The camera wrote its photo to imageUri, which becomes the crop input;
                    // storage was already checked in the dialog before the camera started.
                    cropImageUri = Uri.fromFile(cropFile);
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, CODE_RESULT_REQUEST);
                    break;

                case CODE_RESULT_REQUEST:
                    // Reads back the crop written to cropImageUri; if decoding gives null, nothing
                    // is shown and nothing is uploaded.
                    bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    String fileName = cropFile.getPath();
                    if (bitmap != null) {
                        showImages(bitmap);
                        // The upload sends the file path of cropFile, not the bitmap in memory.
                        uploadFiles(fileName);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    private void showImages(Bitmap bitmap) {
        photoImageView.setImageBitmap(bitmap);
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state counts as no card.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * Shows a progress dialog, posts the file with method "POST_IMAGE", and on a "200" body keeps
     * the returned id in imageId and redraws the photo from the file on disk. The progress dialog
     * is dismissed on every outcome, and a failed upload leaves imageId unchanged.
     */
    public void uploadFiles(final String path) {
        progressDialog = CustomProgressDialog.show(this, "上传文件中", true, null);
        HttpTask httpTask = new HttpTask(this);
        httpTask.addParam("file", path);
        httpTask.execute(ResourceConstants.API_UP_IMAGEVIEW_URL, "POST_IMAGE", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if(httpResult.code != -1){
                    BaseResult<FileInfo> baseResult = JSON.parseObject(httpResult.result, new TypeReference<BaseResult<FileInfo>>() {});
                    if(baseResult != null && baseResult.getCode().equals("200")){
                        FileInfo fileInfo = baseResult.getData();
                        imageId = fileInfo.getId();
                        Bitmap bitmap = getThumb(path);
                        photoImageView.setImageBitmap(bitmap);
                        Toast.makeText(PersonalInfoActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                    }
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Decodes a small preview of the file at url in two passes: the first reads only the bounds,
     * the second decodes at a power-of-two reduction and then applies the EXIF rotation.
     */
    private Bitmap getThumb(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(url, options); // 此时返回bitmap为null
        int height = options.outHeight;
        int width = options.outWidth;
        // The 198 x 198 box is shrunk to the image's aspect ratio. For 1000 x 500, width wins and
        // reqHeight becomes 500 * 198 / 1000 = 99 with reqWidth 198; for a 480 x 480 crop both
        // stay 198.
        int reqHeight = 198;
        int reqWidth = 198;

        if (width > height) {
            reqHeight = (height * reqWidth) / width;
        } else {
            reqWidth = (width * reqHeight) / height;
        }
        int inSampleSize = 1;

        // inSampleSize doubles while both halved sides divided by it still exceed the targets, so
        // the decoded image never ends up smaller than the box. For 480 x 480 the halves are 240,
        // 240 > 198 gives 2, then 120 stops it, decoding at 240 x 240; for 1000 x 500 it reaches 4
        // and decodes at 250 x 125.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        try {
            int w = 0;
            int h = 0;

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            bitmap = BitmapFactory.decodeFile(url, options);
            // Only the 90 and 180 degree EXIF orientations change the matrix; every other value
            // leaves it as identity, so createBitmap returns an unrotated copy.
            ExifInterface exif = new ExifInterface(url);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
            }
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }
}
