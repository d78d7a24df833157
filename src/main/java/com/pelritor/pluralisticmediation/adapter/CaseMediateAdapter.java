/*
 * Shows CasePerson records as rows of mediators, each with an avatar, the name plus tag name, a
 * phone number, a call-status badge and an audit-status label. Each bind wires three taps. The
 * phone icon opens the dialer. The call badge sends the person's id to the case-person call
 * endpoint through HttpTask. The audit label posts a FirstEvent carrying the person's id on the
 * default EventBus. After a successful call request the adapter posts a FirstEvent with a fixed
 * refresh text for subscribers; it never changes personList itself. Child views are cached in a
 * NewsViewHolder kept in each row's tag.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.Manifest;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.model.CasePerson;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 调解人员适配器
 */
public class CaseMediateAdapter extends BaseAdapter {
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call.
     */
    private NewsViewHolder newsViewHolder;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CasePerson> personList;

    /**
     * The context is cast to Activity to get the inflater, and is kept for Glide, the dial intent,
     * HttpTask and toasts.
     */
    public CaseMediateAdapter(Context context, ArrayList<CasePerson> personList) {
        inflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.personList = personList;
    }

    @Override
    public int getCount() {
        return personList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup viewGroup) {


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.case_person_listview_item,null);

            newsViewHolder = new NewsViewHolder();

            // Beyond the views the other person adapters cache, this holder also keeps the
            // audit-status label.
            newsViewHolder.titleImageView = (CircleImageView) convertView.findViewById(R.id.titleImageView);
            newsViewHolder.realnameTextView = (TextView) convertView.findViewById(R.id.realnameTextView);
            newsViewHolder.phoneTextView = (TextView) convertView.findViewById(R.id.phoneTextView);
            newsViewHolder.phoneImageView = (ImageView) convertView.findViewById(R.id.phoneImageView);
            newsViewHolder.callTextView = (TextView) convertView.findViewById(R.id.callTextView);
            newsViewHolder.shenHeTextView = (TextView) convertView.findViewById(R.id.shenHeTextView);

            convertView.setTag(newsViewHolder);

            AutoUtils.autoSize(convertView);
        } else {
            newsViewHolder = (NewsViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, so a recycled row's handlers use this row's
        // position and not one it showed earlier.
        newsViewHolder.shenHeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read from personList at tap time, at the position captured when the
                // row was bound.
                String id = personList.get(position).getId();
                EventBus.getDefault().post(new FirstEvent(id));
            }
        });


            String avatar_url = personList.get(position).getAvatar_url();

        // With an empty url, Glide's clear cancels any load still pending for this recycled view
        // before the default avatar is set, so a late image cannot replace it.
        if (!TextUtils.isEmpty(avatar_url)){
            Glide.with(context)
                    .load(avatar_url)
                    .into(newsViewHolder.titleImageView);
        } else {
            Glide.with(context).clear(newsViewHolder.titleImageView);
            newsViewHolder.titleImageView.setImageResource(R.mipmap.icon_yhtx);
        }
        String name = personList.get(position).getName();
        if (!TextUtils.isEmpty(name)){
            // Adds the tag name in parentheses; name "X" with tag "Y" shows "X(Y)".
            newsViewHolder.realnameTextView.setText(name+"("+personList.get(position).getTag_name()+")");
        } else {
            newsViewHolder.realnameTextView.setText("");
        }

        // 联系电话
        final String mobile = personList.get(position).getMobile();
        if (!TextUtils.isEmpty(mobile)){
            newsViewHolder.phoneTextView.setText(mobile);
        } else {
            newsViewHolder.phoneTextView.setText("");
        }

        String is_call = personList.get(position).getIs_call();
        // A null or empty is_call leaves the badge as it was; "0" gives the uncalled text, colour
        // and background, and any other value gives the called style.
        if (!TextUtils.isEmpty(is_call)) {
            if (is_call.equals("0")){
                newsViewHolder.callTextView.setText("未召集");
                newsViewHolder.callTextView.setTextColor(Color.parseColor("#ff4c66"));
                newsViewHolder.callTextView.setBackgroundResource(R.drawable.dialog_uncall_bg);
            } else{
                newsViewHolder.callTextView.setText("已召集");
                newsViewHolder.callTextView.setTextColor(Color.parseColor("#004f99"));
                newsViewHolder.callTextView.setBackgroundResource(R.drawable.dialog_call_bg);
            }
        }


        String audit_status = personList.get(position).getAudit_status();
        // Statuses "0", "2" and "3" each show the label with their own text; any other status
        // hides it with GONE, so it takes no space in the row.
        if (audit_status.equals("0") || audit_status.equals("2") || audit_status.equals("3")){
            newsViewHolder.shenHeTextView.setVisibility(View.VISIBLE);
            if (audit_status.equals("0")){
                newsViewHolder.shenHeTextView.setText("待上传资料");
            } else if (audit_status.equals("2")){
                newsViewHolder.shenHeTextView.setText("审核不通过");
            } else if (audit_status.equals("3")){
                newsViewHolder.shenHeTextView.setText("审核中");
            }
        }else {
            newsViewHolder.shenHeTextView.setVisibility(View.GONE);
            newsViewHolder.shenHeTextView.setText("");
        }


        // Builds an ACTION_DIAL intent, so the first condition of the permission test is false and
        // the dialer opens with the number filled in; CALL_PHONE is only checked for an action
        // that places the call directly. An empty mobile opens the dialer with no number.
        newsViewHolder.phoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打电话
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobile));
                //注：只有直接拨打才需要 android.Manifest.permission.CALL_PHONE 权限，打开拨号界面不需要
                if (!Intent.ACTION_DIAL.equals(intent.getAction()) && ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(intent);

            }
        });

        // Tapping the badge sends a call request whatever the current is_call value shows.
        newsViewHolder.callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 召集调解员
                String id = personList.get(position).getId();
                callPerson(id);
            }
        });




        return convertView;
    }

    //召集调解人员
    private void callPerson(String id){
        // Each request gets a new HttpTask that sends the id as a POST parameter, and the outcome
        // arrives in callBack.
        HttpTask task = new HttpTask(context);
        task.addParam("id",id);
        task.execute(ResourceConstants.API_CASE_PERSON_CALL_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 from HttpTask is treated as a network failure, and the body is not
                // parsed.
                if(result.code == -1){
                    Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
                }else{
                    // The body is parsed as BaseResult<String>; "200" toasts success and posts the
                    // refresh event, "401" goes to LoginFailure, and any other code shows the
                    // server's message.
                    BaseResult<String> baseResult = JSON.parseObject(result.result,new TypeReference<BaseResult<String>>(){});
                    if (baseResult.getCode().equals("200")){
                        Toast.makeText(context,"召集成功",Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new FirstEvent("刷新人员列表"));
                    }else if (baseResult.getCode().equals("401")){
                        LoginFailure.loginFailure(context);
                    }else {
                        Toast.makeText(context,baseResult.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Caches one row's child views, including the audit label that has a click listener.
     */
    public static class NewsViewHolder {
        public CircleImageView titleImageView; // 头像
        public TextView realnameTextView; // 姓名
        public TextView phoneTextView; // 手机
        public ImageView phoneImageView; // 打电话
        public TextView callTextView; // 召集调解员
        public TextView shenHeTextView;
    }
}
