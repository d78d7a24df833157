/*
 * Builds the 我的 tab. It shows the saved user's avatar, name, phone and certification state, and
 * sends each menu row to its screen, or to LoginActivity for guests. The root view is inflated
 * once and reused, so initUI and its EventBus registration run only on the first onCreateView.
 * initSetData rereads the user and shows or hides rows by role flags. It runs after initUI, on a
 * "刷新数据" FirstEvent, and when a screen started for a result returns code 1001. The click listeners
 * read the user field at click time, so they follow the latest refresh.
 */
package com.pelritor.pluralisticmediation.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.login.ChangePwActivity;
import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.activity.mine.ApplyMediationPersonActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseAuditActivity;
import com.pelritor.pluralisticmediation.activity.mine.CertificationActivity;
import com.pelritor.pluralisticmediation.activity.mine.DistribCaseutionActivity;
import com.pelritor.pluralisticmediation.activity.mine.InfoActivity;
import com.pelritor.pluralisticmediation.activity.mine.MyMediateActivity;
import com.pelritor.pluralisticmediation.activity.mine.PersonalInfoActivity;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.netease.nim.uikit.task.model.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 我的
public class MineFragment extends Fragment {

    /**
     * Kept only so that onCreateView can inflate the cached view.
     */
    private LayoutInflater mInflater;
    /**
     * Cached root view that outlives each onCreateView, so a later call returns the same view
     * instead of inflating a new one.
     */
    private View view;
    private RelativeLayout caseManagerLayout;
    private TextView userNameTextView,mobileTextView,isCertTextView;
    private CircleImageView userLogoImageView;
    /**
     * No login check is made here; the row is visible only when is_site_admin is "1".
     */
    RelativeLayout.OnClickListener caseAuditLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(),CaseAuditActivity.class);
            startActivity(intent);
        }
    };
    /**
     * The row is visible only to organ leaders. Like most rows here, it is started for a result so
     * that a 1001 reply refreshes the page.
     */
    RelativeLayout.OnClickListener caseManagerLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (user != null){
                intent = new Intent(getContext(),DistribCaseutionActivity.class);
            }else{
                intent = new Intent(getContext(), LoginActivity.class);
            }
            startActivityForResult(intent,0);
        }
    };
    /**
     * A user whose is_cert is "0" goes to certification; any other value only shows an "已认证"
     * toast.
     */
    RelativeLayout.OnClickListener certificationLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user != null){
                if (user.getIs_cert().equals("0")) {
                    Intent intent = new Intent(getContext(),CertificationActivity.class);
                    startActivityForResult(intent,0);
                }else{
                    Toast.makeText(getContext(),"已认证",Toast.LENGTH_SHORT).show();
                }
            }else{
                Intent intent = new Intent(getContext(),LoginActivity.class);
                startActivityForResult(intent,0);
            }
        }
    };
    RelativeLayout.OnClickListener applyMediateLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (user != null){
                intent = new Intent(getContext(),ApplyMediationPersonActivity.class);
            }else{
                intent = new Intent(getContext(),LoginActivity.class);
            }
            startActivityForResult(intent,0);
        }
    };
    /**
     * Users who are not certified get a toast and are sent to certification first. startActivity
     * is used here, so returning from these screens never reaches onActivityResult.
     */
    RelativeLayout.OnClickListener myMediateLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (user != null){
                if (user.getIs_cert().equals("0")) {
                    Toast.makeText(getActivity(), "您尚未实名认证,请先实名认证", Toast.LENGTH_SHORT).show();
                    intent = new Intent(getContext(), CertificationActivity.class);
                }else{
                    intent = new Intent(getContext(),MyMediateActivity.class);
                }
            }else{
                intent = new Intent(getContext(),LoginActivity.class);
            }
            startActivity(intent);
        }
    };
    /**
     * The password, personal-info and info rows below follow the same rule: they open their screen
     * when a user exists and LoginActivity otherwise, each for a result with request code 0.
     */
    RelativeLayout.OnClickListener changePwLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (user != null){
                intent = new Intent(getContext(),ChangePwActivity.class);
            }else{
                intent = new Intent(getContext(),LoginActivity.class);
            }
            startActivityForResult(intent,0);
        }
    };
    RelativeLayout.OnClickListener persionInfoLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (user != null){
                intent = new Intent(getContext(),PersonalInfoActivity.class);
            }else{
                intent = new Intent(getContext(),LoginActivity.class);
            }
            startActivityForResult(intent,0);
        }
    };
    RelativeLayout.OnClickListener infoLayoutClick = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            if (user != null){
                intent = new Intent(getContext(),InfoActivity.class);
            }else{
                intent = new Intent(getContext(),LoginActivity.class);
            }
            startActivityForResult(intent,0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflation and initUI happen only the first time; later calls reuse the cached view.
        if (null == view) {
            view = mInflater.inflate(
                    R.layout.fragment_mine,
                    container, false);
            initUI();
        }
        // The cached view may still be attached to the container from an earlier creation.
        // Detaching it avoids the IllegalStateException Android throws when a view that already
        // has a parent is added again. Note that removeAllViews clears every child of that parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return view;
    }

    /**
     * Rows whose visibility depends on the user's role, kept as fields so that initSetData can
     * toggle them on every refresh.
     */
    private RelativeLayout caseLinesLayout,caseAuditLayout,mediateLineLayout,auditLinesLayout,myMediateLayout,chatLayout;
    private void initUI() {
        // Registered here and not in onCreateView, because initUI runs once per fragment instance;
        // onDestroy unregisters it.
        EventBus.getDefault().register(MineFragment.this);
        //信息
        RelativeLayout infoLayout = (RelativeLayout)view.findViewById(R.id.infoLayout);
        infoLayout.setOnClickListener(infoLayoutClick);
        userLogoImageView = (CircleImageView)view.findViewById(R.id.userLogoImageView);
        isCertTextView = (TextView)view.findViewById(R.id.isCertTextView);
        userNameTextView = (TextView)view.findViewById(R.id.userNameTextView);
        mobileTextView = (TextView)view.findViewById(R.id.mobileTextView);
        //个人信息
        RelativeLayout persionInfoLayout = (RelativeLayout)view.findViewById(R.id.persionInfoLayout);
        persionInfoLayout.setOnClickListener(persionInfoLayoutClick);
        //修改密码
        RelativeLayout changePwLayout = (RelativeLayout)view.findViewById(R.id.changePwLayout);
        changePwLayout.setOnClickListener(changePwLayoutClick);
        //我的调解
        myMediateLayout = (RelativeLayout)view.findViewById(R.id.myMediateLayout);
        myMediateLayout.setOnClickListener(myMediateLayoutClick);
        //申请调解员
        RelativeLayout applyMediateLayout = (RelativeLayout)view.findViewById(R.id.applyMediateLayout);
        applyMediateLayout.setOnClickListener(applyMediateLayoutClick);
        //实名认证
        RelativeLayout certificationLayout = (RelativeLayout)view.findViewById(R.id.certificationLayout);
        certificationLayout.setOnClickListener(certificationLayoutClick);
        caseLinesLayout = (RelativeLayout)view.findViewById(R.id.caseLinesLayout);
        //案件管理
        caseManagerLayout = (RelativeLayout)view.findViewById(R.id.caseManagerLayout);
        caseManagerLayout.setOnClickListener(caseManagerLayoutClick);
        auditLinesLayout = (RelativeLayout)view.findViewById(R.id.auditLinesLayout);
        mediateLineLayout = (RelativeLayout)view.findViewById(R.id.mediateLineLayout);
        //交流圈
        chatLayout = (RelativeLayout)view.findViewById(R.id.chatLayout);
        //案件审核
        caseAuditLayout = (RelativeLayout)view.findViewById(R.id.caseAuditLayout);
        caseAuditLayout.setOnClickListener(caseAuditLayoutClick);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host activity to its 消息中心 tab through the static tab host.
                MianFrameActivity.setCurrent(2);
            }
        });
        // Must run after every view lookup above, because initSetData writes to those views.
        initSetData();
    }

    private void initSetData(){
        // Rereads the saved user on every call, so a login or profile change saved elsewhere
        // appears after a refresh.
        user = SPUtils.getObject(getContext(),"user",null);
        if (user != null){
            String avatar_url = user.getAvatar_url();
            String real_name = user.getRealname();
            String mobile = user.getMobile();
            String is_cert = user.getIs_cert(); //是否实名认证
            // Empty fields leave the view unchanged. For example, a user with no avatar keeps the
            // default icon set by the guest branch.
            if (!TextUtils.isEmpty(avatar_url))
                Glide.with(getContext()).load(avatar_url).into(userLogoImageView);
            if (!TextUtils.isEmpty(real_name))
                userNameTextView.setText(real_name);
            if (!TextUtils.isEmpty(mobile))
                mobileTextView.setText(mobile);
            isCertTextView.setVisibility(View.VISIBLE);
            // Only "0" counts as not certified; any other value shows the certified label.
            if (is_cert.equals("0")) //未认证
                isCertTextView.setText("(未认证)");
            else
                isCertTextView.setText(" （实名认证）");
            String is_mediator = user.getIs_mediator(); //是否是调解员
            String is_organ_leader = user.getIs_organ_leader(); //是否是调解室负责人
            // A leader flag of "1" shows the case-management row and its divider line; any other
            // value hides both.
            if (is_organ_leader.equals("1")){
                caseLinesLayout.setVisibility(View.VISIBLE);
                caseManagerLayout.setVisibility(View.VISIBLE);
            }else{
                caseLinesLayout.setVisibility(View.GONE);
                caseManagerLayout.setVisibility(View.GONE);
            }
            String is_site_admin = user.getIs_site_admin(); //是否是超级管理员
            // A site admin sees case audit but not 我的调解. For example, a user with both flags set
            // to "1" sees case management and audit, but not 我的调解.
            if (is_site_admin.equals("1")){
                caseAuditLayout.setVisibility(View.VISIBLE);
                auditLinesLayout.setVisibility(View.VISIBLE);
                myMediateLayout.setVisibility(View.GONE);
            }else{
                caseAuditLayout.setVisibility(View.GONE);
                auditLinesLayout.setVisibility(View.GONE);
                myMediateLayout.setVisibility(View.VISIBLE);
            }
        }else{//游客
            // The guest state resets every user-specific view, so stale data from a previous login
            // does not stay on screen.
            userNameTextView.setText("请先登录");
            mobileTextView.setText("");
            userLogoImageView.setImageResource(R.mipmap.icon_yhtx);
            isCertTextView.setVisibility(View.GONE);
            caseLinesLayout.setVisibility(View.GONE);
            caseManagerLayout.setVisibility(View.GONE);
            caseAuditLayout.setVisibility(View.GONE);
            auditLinesLayout.setVisibility(View.GONE);
            myMediateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null for guests. It is set only by initSetData, so the click listeners act on the user from
     * the last refresh.
     */
    private User user;

    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        // Only the "刷新数据" message reloads the page; it is delivered on the posting thread because
        // no threadMode is given.
        if(event.getMsg().equals("刷新数据")){
            initSetData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is cached across view recreations, so unregistering is tied to onDestroy, the
        // end of the fragment, rather than to its view.
        EventBus.getDefault().unregister(MineFragment.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 refreshes the page, whatever the request code; every start above
        // uses request code 0.
        if (resultCode==1001){
            initSetData();
        }
    }
}
