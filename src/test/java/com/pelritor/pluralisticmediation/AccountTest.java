package com.pelritor.pluralisticmediation;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.task.model.User;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.index.MineFragment;
import com.pelritor.pluralisticmediation.activity.login.ChangePwActivity;
import com.pelritor.pluralisticmediation.activity.login.ForgetPwActivity;
import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.activity.login.RegisterActivity;
import com.pelritor.pluralisticmediation.activity.mine.ApplyMediationPersonActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseAuditActivity;
import com.pelritor.pluralisticmediation.activity.mine.CertificationActivity;
import com.pelritor.pluralisticmediation.activity.mine.DistribCaseutionActivity;
import com.pelritor.pluralisticmediation.activity.mine.InfoActivity;
import com.pelritor.pluralisticmediation.activity.mine.LFLivenessDetectResultActivity;
import com.pelritor.pluralisticmediation.activity.mine.LFLivenessDetectShowActivity;
import com.pelritor.pluralisticmediation.activity.mine.MyMediateActivity;
import com.pelritor.pluralisticmediation.activity.mine.PersonalInfoActivity;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.linkface.liveness.ui.LivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs B1-B9, each from the app's own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MianFrameActivity main;

    @Before
    public void backend() {
        TestBackend.start();
    }

    @After
    public void closeAll() {
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) {
            try {
                c.close();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    // B1
    @Test
    public void loginWithMobileAndPasswordRemembersTheAccount() {
        MineFragment mine = mine();
        assertEquals("请先登录", text(mine.getView(), R.id.userNameTextView));
        LoginActivity login = follow(main, R.id.infoLayout, LoginActivity.class);

        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入登录账号/手机", ShadowToast.getTextOfLatestToast());
        type(login, R.id.usernameEditText, "13800000001");
        type(login, R.id.passwordEditText, "654321");
        login.findViewById(R.id.loginBtn).performClick();
        TestBackend.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.remeberImageView).performClick();
        type(login, R.id.passwordEditText, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        TestBackend.waitFor(login::isFinishing);
        assertEquals(1001, shadowOf(login).getResultCode());
        assertEquals("张明", text(mine.getView(), R.id.userNameTextView));
        assertEquals("13800000001", text(mine.getView(), R.id.mobileTextView));

        LoginActivity again = open(LoginActivity.class, null);
        assertEquals("13800000001", text(again.getWindow().getDecorView(), R.id.usernameEditText));
        assertEquals("123456", text(again.getWindow().getDecorView(), R.id.passwordEditText));
    }

    // B2
    @Test
    public void thirdPartySignInRunsVisitorLogin() {
        int[] buttons = {R.id.ivQQ, R.id.ivWeChat, R.id.ivWeiBo};
        String[] names = {"QQ用户", "Wechat用户", "SinaWeibo用户"};
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            SPUtils.clear(RuntimeEnvironment.getApplication());
            LoginActivity login = follow(mineActivity(), R.id.infoLayout, LoginActivity.class);
            login.findViewById(buttons[i]).performClick();
            TestBackend.waitFor(login::isFinishing);
            assertEquals(MianFrameActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            User user = savedUser();
            assertEquals(names[i], user.getRealname());
            assertNotEquals("", user.getToken());
            ids.add(user.getId());
        }
        assertEquals(3, ids.stream().distinct().count());
    }

    // B3
    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = follow(mineActivity(), R.id.infoLayout, LoginActivity.class);
        RegisterActivity register = follow(login, R.id.resgisterTextView, RegisterActivity.class);
        register.findViewById(R.id.resetSend).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        assertEquals(View.INVISIBLE, register.findViewById(R.id.loadingLayout).getVisibility());
        String mobile = "13900001031";
        type(register, R.id.registerPhoneEditText, mobile);
        register.findViewById(R.id.resetSend).performClick();
        TestBackend.waitFor(() -> text(register.getWindow().getDecorView(), R.id.timeCount).endsWith("s"));
        assertEquals(View.VISIBLE, register.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.INVISIBLE, register.findViewById(R.id.resetSend).getVisibility());

        type(register, R.id.usernameEditText, "钱多");
        type(register, R.id.passwordEditText, "abc123");
        type(register, R.id.registerSurePasswordEditText, "abc124");
        type(register, R.id.smsvcodeEditText, wrong(smsCode(mobile)));
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.registerSurePasswordEditText, "abc123");
        register.findViewById(R.id.registerBtn).performClick();
        TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.smsvcodeEditText, smsCode(mobile));
        register.findViewById(R.id.registerBtn).performClick();
        TestBackend.waitFor(register::isFinishing);
        assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("钱多", loginReply(mobile, "abc123").getJSONObject("data").getString("realname"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(register.getWindow().getDecorView(), R.id.resetSend));
    }

    // B4
    @Test
    public void resetForgottenPasswordThenChangeIt() throws Exception {
        String mobile = "13900001041";
        registerOnBackend(mobile, "孙丽");
        LoginActivity login = follow(mineActivity(), R.id.infoLayout, LoginActivity.class);
        ForgetPwActivity forget = follow(login, R.id.forgetPwTv, ForgetPwActivity.class);
        type(forget, R.id.phoneEditText, mobile);
        forget.findViewById(R.id.resetSend).performClick();
        TestBackend.waitFor(() -> !forget.findViewById(R.id.resetSend).isEnabled());
        type(forget, R.id.smsvcodeEditText, wrong(smsCode(mobile)));
        type(forget, R.id.passwordEditText, "654321");
        type(forget, R.id.surePasswordEditText, "654322");
        forget.findViewById(R.id.resetBtn).performClick();
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.surePasswordEditText, "654321");
        forget.findViewById(R.id.resetBtn).performClick();
        TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.smsvcodeEditText, smsCode(mobile));
        forget.findViewById(R.id.resetBtn).performClick();
        TestBackend.waitFor(forget::isFinishing);
        assertEquals("密码重置成功,请登录", ShadowToast.getTextOfLatestToast());

        type(login, R.id.usernameEditText, mobile);
        type(login, R.id.passwordEditText, "654321");
        login.findViewById(R.id.loginBtn).performClick();
        TestBackend.waitFor(login::isFinishing);

        ChangePwActivity change = follow(mineActivity(), R.id.changePwLayout, ChangePwActivity.class);
        type(change, R.id.oldPasswordEditText, "111111");
        type(change, R.id.passwordEditText, "123456");
        type(change, R.id.surePasswordEditText, "123456");
        change.findViewById(R.id.sureBtn).performClick();
        TestBackend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.oldPasswordEditText, "654321");
        change.findViewById(R.id.sureBtn).performClick();
        TestBackend.waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("200", loginReply(mobile, "123456").getString("code"));
    }

    // B5: the menu rows for each role, and where they lead
    @Test
    public void mineShowsTheRowsOfEachRole() {
        String[] mobiles = {"13800000001", "13800000003", "13800000004", "13800000005"};
        int[][] shown = {{0, 0, 1}, {0, 0, 1}, {1, 0, 1}, {0, 1, 0}}; // case manager, case audit, my mediation
        for (int i = 0; i < mobiles.length; i++) {
            User user = TestBackend.login(mobiles[i]);
            View v = mine().getView();
            assertEquals(user.getRealname(), text(v, R.id.userNameTextView));
            assertEquals(shown[i][0] == 1, v.findViewById(R.id.caseManagerLayout).getVisibility() == View.VISIBLE);
            assertEquals(shown[i][1] == 1, v.findViewById(R.id.caseAuditLayout).getVisibility() == View.VISIBLE);
            assertEquals(shown[i][2] == 1, v.findViewById(R.id.myMediateLayout).getVisibility() == View.VISIBLE);
        }

        TestBackend.login("13800000004");
        View v = mine().getView();
        follow(main, R.id.persionInfoLayout, PersonalInfoActivity.class);
        follow(main, R.id.changePwLayout, ChangePwActivity.class);
        follow(main, R.id.myMediateLayout, MyMediateActivity.class);
        follow(main, R.id.applyMediateLayout, ApplyMediationPersonActivity.class);
        follow(main, R.id.caseManagerLayout, DistribCaseutionActivity.class);
        follow(main, R.id.caseAuditLayout, CaseAuditActivity.class);
        v.findViewById(R.id.certificationLayout).performClick();
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.chatLayout).performClick();
        assertEquals("notice_id", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    // B5: the profile, and logging out
    @Test
    public void infoShowsProfileAndLogsOut() {
        TestBackend.login("13800000005");
        MineFragment mine = mine();
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.caseAuditLayout).getVisibility());
        InfoActivity info = follow(main, R.id.infoLayout, InfoActivity.class);
        View v = info.getWindow().getDecorView();
        assertEquals("陈静", text(v, R.id.realNameTextView));
        assertEquals("13800000005", text(v, R.id.phoneTextView));
        assertEquals("女", text(v, R.id.genderTextView));

        info.findViewById(R.id.logoutBtn).performClick();
        clickItem(ShadowDialog.getLatestDialog(), 0);
        TestBackend.waitFor(info::isFinishing);
        assertNull(savedUser());
        assertEquals("请先登录", text(mine.getView(), R.id.userNameTextView));
        // the site admin's rows go with her
        assertEquals(View.GONE, mine.getView().findViewById(R.id.caseAuditLayout).getVisibility());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.myMediateLayout).getVisibility());
    }

    // B6
    @Test
    public void editProfileWithNewAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        registerOnBackend("13900001061", "冯雪");
        TestBackend.login("13900001061");
        PersonalInfoActivity info = follow(mineActivity(), R.id.persionInfoLayout, PersonalInfoActivity.class);
        ShadowActivity shadow = shadowOf(info);

        // camera, then crop
        info.findViewById(R.id.photoImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_pz).performClick();
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.MainActivity.provider", shot.getAuthority());
        try (OutputStream out = new FileOutputStream(providerFile(shot))) {
            jpeg(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        crop(info);
        TestBackend.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // gallery, then crop
        File picked = new File(info.getExternalCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            jpeg(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowToast.reset();
        info.findViewById(R.id.photoImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_xc).performClick();
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(info);
        TestBackend.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.genderTextView).performClick();
        clickItem(ShadowDialog.getLatestDialog(), 0);
        info.findViewById(R.id.birthDayTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1992, 1, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(info, R.id.minzhuTextView, "汉族");
        type(info, R.id.addressTextView, "北京市东城区");
        info.findViewById(R.id.commitBtn).performClick();
        assertEquals("请输入职业或职务", ShadowToast.getTextOfLatestToast());
        type(info, R.id.jobTextView, "教师");
        info.findViewById(R.id.commitBtn).performClick();
        TestBackend.waitFor(info::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        User user = savedUser();
        assertEquals("男", user.getGender());
        assertEquals("1992-02-02", user.getBirthday());
        assertEquals("汉族", user.getNation());
        assertEquals("教师", user.getJob());
        assertEquals("北京市东城区", user.getAddress());
        assertTrue(user.getAvatar_url().contains("/files/"));
    }

    // B7
    @Test
    public void certifyWithLivenessDetection() throws Exception {
        registerOnBackend("13900001071", "郑伟");
        TestBackend.login("13900001071");
        MineFragment mine = mine();
        assertEquals("(未认证)", text(mine.getView(), R.id.isCertTextView));
        CertificationActivity cert = follow(main, R.id.certificationLayout, CertificationActivity.class);

        cert.findViewById(R.id.nextBtn).performClick();
        assertEquals("\u8bf7\u540c\u610f\u534f\u8bae", ShadowToast.getTextOfLatestToast());
        cert.findViewById(R.id.img3).performClick();
        type(cert, R.id.nameEditText, "郑伟");
        type(cert, R.id.identifyEditText, "11010119900101003");
        cert.findViewById(R.id.nextBtn).performClick();
        assertEquals("\u975e\u6cd5\u8eab\u4efd\u8bc1\u53f7\u7801", ShadowToast.getTextOfLatestToast());
        type(cert, R.id.identifyEditText, "110101199001010035");
        cert.findViewById(R.id.nextBtn).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(cert).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cert.findViewById(R.id.nextBtn).performClick();

        Intent detect = shadowOf(cert).getNextStartedActivity();
        LivenessActivity liveness = open(LivenessActivity.class, detect);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(liveness.isFinishing());
        shadowOf(cert).receiveResult(detect, shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());

        Intent detected = shadowOf(cert).getNextStartedActivity();
        LFLivenessDetectResultActivity result = open(LFLivenessDetectResultActivity.class, detected);
        assertEquals("4p", text(result.getWindow().getDecorView(), R.id.id_tv_main_result_count));
        TestBackend.waitFor(result::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(cert.isFinishing());
        assertEquals("1", savedUser().getIs_cert());
        assertEquals(" （实名认证）", text(mine.getView(), R.id.isCertTextView));

        LFLivenessDetectShowActivity show = follow(result, R.id.id_rlyt_small, LFLivenessDetectShowActivity.class);
        LinearLayout images = show.findViewById(R.id.imageLayout);
        assertEquals(4, images.getChildCount());
        assertNotNull(((ImageView) images.getChildAt(3)).getDrawable());

        TestBackend.answer("/api/linkface/verify_face_app", null); // verifying again while the network drops
        open(LFLivenessDetectResultActivity.class, detected);
        TestBackend.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // B8
    @Test
    public void applyToBeMediatorShowsTheUser() {
        TestBackend.login("13800000001");
        ApplyMediationPersonActivity apply = follow(mineActivity(), R.id.applyMediateLayout, ApplyMediationPersonActivity.class);
        View v = apply.getWindow().getDecorView();
        assertEquals("张明", text(v, R.id.userNameTextView));
        assertEquals("13800000001", text(v, R.id.mobileTextView));
        TestBackend.waitFor(() -> ((ImageView) apply.findViewById(R.id.userLogoImageView)).getDrawable() != null);
    }

    // B9
    @Test
    public void expiredLoginClearsUserAndOpensLogin() {
        Class<?>[] screens = {ChangePwActivity.class, InfoActivity.class};
        int[] rows = {R.id.changePwLayout, R.id.infoLayout};
        int[] buttons = {R.id.sureBtn, R.id.logoutBtn};
        LoginActivity login = follow(mineActivity(), R.id.infoLayout, LoginActivity.class);
        login.findViewById(R.id.remeberImageView).performClick(); // 记住密码
        type(login, R.id.usernameEditText, "13800000002");
        type(login, R.id.passwordEditText, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        TestBackend.waitFor(login::isFinishing);
        for (int i = 0; i < screens.length; i++) {
            TestBackend.login("13800000002");
            TestBackend.call("/api/user/logout", "{}");
            Activity screen = follow(mineActivity(), rows[i], (Class<? extends Activity>) screens[i]);
            if (i == 0) {
                type(screen, R.id.oldPasswordEditText, "123456");
                type(screen, R.id.passwordEditText, "123456");
                type(screen, R.id.surePasswordEditText, "123456");
            }
            screen.findViewById(buttons[i]).performClick();
            if (i == 1) clickItem(ShadowDialog.getLatestDialog(), 0); // 确认退出
            TestBackend.waitFor(() -> "登录失效".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(savedUser());
            assertEquals("请先登录", text(main.getWindow().getDecorView(), R.id.userNameTextView)); // the Mine tab shows a guest
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            View again = open(LoginActivity.class, next).getWindow().getDecorView(); // the remembered account stays
            assertEquals("13800000002", text(again, R.id.usernameEditText));
            assertEquals("123456", text(again, R.id.passwordEditText));
            ShadowToast.reset();
        }
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The app from its main screen, on the "mine" tab. */
    private MineFragment mine() {
        main = open(MianFrameActivity.class, null);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine_id");
        shadowOf(Looper.getMainLooper()).idle();
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine_id");
    }

    private MianFrameActivity mineActivity() {
        mine();
        return main;
    }

    /** Clicks a view and opens the screen it starts. */
    private <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static User savedUser() {
        return SPUtils.getObject(RuntimeEnvironment.getApplication(), "user", User.class);
    }

    private static void clickItem(Dialog dialog, int position) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Plays the crop screen: copies the picked image to the output the app asked for. */
    private static void crop(Activity a) throws Exception {
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Uri from = crop.getData();
        try (InputStream in = new FileInputStream("file".equals(from.getScheme()) ? new File(from.getPath()) : providerFile(from));
             OutputStream o = new FileOutputStream(out.getPath())) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** The file behind a content Uri of the app's FileProvider (its "external" root). */
    private static File providerFile(Uri uri) {
        assertEquals("com.MainActivity.provider", uri.getAuthority());
        assertEquals("external", uri.getPathSegments().get(0));
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    private static Bitmap jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The code the backend sent by SMS (it keeps codes in Store.sms). */
    @SuppressWarnings("unchecked")
    private static String smsCode(String mobile) throws Exception {
        Object store = field(TestBackend.server(), "store");
        synchronized (store) {
            return ((Map<String, String[]>) field(store, "sms")).get(mobile)[0];
        }
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String wrong(String code) {
        return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
    }

    private static JSONObject loginReply(String mobile, String password) {
        return JSON.parseObject(TestBackend.call("/api/user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}"));
    }

    /** An account registered as another device would. */
    private static void registerOnBackend(String mobile, String name) throws Exception {
        TestBackend.call("/api/sms_code/send", "{\"mobile\":\"" + mobile + "\",\"type\":\"register\"}");
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("smsvcode", smsCode(mobile));
        body.put("realname", name);
        body.put("password", "123456");
        body.put("password_confirmation", "123456");
        assertEquals("200", JSON.parseObject(TestBackend.call("/api/user/register", body.toJSONString())).getString("code"));
    }
}
