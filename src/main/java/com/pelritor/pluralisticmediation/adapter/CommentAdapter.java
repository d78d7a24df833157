/*
 * Shows news comments as rows with avatar, author name, text, and a like icon with its count, and
 * lets the user toggle a like. getView binds each NewsComment into a recycled or newly inflated
 * row and attaches a click listener to the like icon. A click calls commit with the comment id and
 * the opposite of the like state seen at bind time. commit sends the request through HttpTask, and
 * on a "200" reply it posts a FirstEvent on the default EventBus. The row's icon and count are not
 * changed in this class.
 */
package com.pelritor.pluralisticmediation.adapter;

import android.app.Activity;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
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
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.model.NewsComment;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.ZQImageViewRoundOval;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NewsComment> commentList;

    /**
     * Reassigned on every getView call to the holder of the row being bound; it keeps no per-row
     * state between calls.
     */
    private ConsultViewHolder consultViewHolder;

    /**
     * The context must be an Activity, because of the cast. It is also used later for Glide,
     * SPUtils, HttpTask and toasts.
     */
    public CommentAdapter(Context context, ArrayList<NewsComment> commentList) {
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.commentList = commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item_list, null);
            consultViewHolder = new ConsultViewHolder();
            consultViewHolder.photoImageView = convertView.findViewById(R.id.photoImageView);
            consultViewHolder.nameTextView = convertView.findViewById(R.id.nameTextView);
            consultViewHolder.commentTextView = convertView.findViewById(R.id.commentTextView);
            consultViewHolder.priseImageView = convertView.findViewById(R.id.priseImageView);
            consultViewHolder.priseNumTextView = convertView.findViewById(R.id.priseNumTextView);

            convertView.setTag(consultViewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            consultViewHolder = (ConsultViewHolder) convertView.getTag();
        }
        String member_avatar_url = commentList.get(position).getMember_avatar_url();
        // No placeholder or error image is set, so the image shown before or after a failed load
        // depends on Glide's defaults.
        Glide.with(context).load(member_avatar_url).into(consultViewHolder.photoImageView);

        String member_name = commentList.get(position).getMember_name();
        consultViewHolder.nameTextView.setText(member_name);

        String content = commentList.get(position).getContent();
        consultViewHolder.commentTextView.setText(content);

        // "0" means not liked, and any other value counts as liked, both for the icon and for the
        // toggle below. For example, "1" shows icon_article_good_select, and a click then sends
        // status "0". The variable is final so the listener can capture the bind-time value.
        final String is_like = commentList.get(position).getIs_like();
        if (is_like.equals("0")) {
            consultViewHolder.priseImageView.setImageResource(R.mipmap.icon_article_good);
        } else {
            consultViewHolder.priseImageView.setImageResource(R.mipmap.icon_article_good_select);
        }

        String like_count = commentList.get(position).getLike_count();
        consultViewHolder.priseNumTextView.setText(like_count);

        // Each bind replaces the previous listener, so a recycled row acts on its current
        // position. The id is read from the list when the click happens, while the like state
        // comes from bind time.
        consultViewHolder.priseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = commentList.get(position).getId();
                if (is_like.equals("0")) {
                    commit(id, "1");
                } else {
                    commit(id, "0");
                }
            }
        });
        return convertView;
    }

    static public class ConsultViewHolder {
        public ZQImageViewRoundOval photoImageView;
        public TextView nameTextView;
        public TextView commentTextView;
        public ImageView priseImageView;
        public TextView priseNumTextView;
    }

    /**
     * 发送点赞
     */
    private void commit(String id, String status) {
        // The stored "AliCid" preference, with an empty string as its default, is sent as reg_id
        // along with the comment id, platform and the requested status.
        String AliCid = (String) SPUtils.get(context, "AliCid", "");
        HttpTask httpTask = new HttpTask(context);
        httpTask.addParam("id", id);
        httpTask.addParam("reg_id", AliCid);
        httpTask.addParam("platform", "android");
        httpTask.addParam("status", status);
        httpTask.execute(ResourceConstants.API_NEWS_COMMRNT_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 means the request itself failed and shows the network-error toast.
                // Any other code goes on to parse the body, and an empty body does nothing.
                if (result.code != -1) {
                    if (!TextUtils.isEmpty(result.result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            // org.json getString throws JSONException when "code" or "message" is
                            // missing. Both calls therefore require the keys, and a missing key
                            // ends in the catch below, where the error is only printed.
                            String code = jsonObject.getString("code");
                            jsonObject.getString("message");

                            // Bodies with any code other than "200" are ignored without a message.
                            // A "200" body is parsed a second time with fastjson into
                            // BaseResult<String>, so its code and message can be read.
                            if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                BaseResult baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                                });
                                if (baseResult.getCode().equals("200")) {
                                    // The event carrying "刷新" is the only effect of a successful
                                    // like toggle in this class.
                                    EventBus.getDefault().post(new FirstEvent("刷新"));
                                } else {
                                    Toast.makeText(context, baseResult.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
