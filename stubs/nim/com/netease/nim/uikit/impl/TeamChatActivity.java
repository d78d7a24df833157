// Stand-in for the NetEase NIM UI kit's team-chat screen: lists a room's text messages and sends
// text. There is no IM server: messages are kept by the app's backend, read from
// /api/im/msg_list, written with /api/im/save_msg_log and marked read with /api/im/read_msg
// (all keyed by room_id). While the chat is open it asks for the room's messages every few seconds,
// so what the other side writes shows as the IM service would push it.
package com.netease.nim.uikit.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class TeamChatActivity extends Activity {

    private String roomId;
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private EditText input;
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            handler.postDelayed(this, 3000);
        }
    };

    public static void start(Context context, String roomId, String title, boolean mute) {
        Intent intent = new Intent(context, TeamChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("title", title);
        intent.putExtra("mute", mute);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getIntent().getStringExtra("room_id");
        boolean mute = getIntent().getBooleanExtra("mute", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.rgb(0x21, 0x96, 0xF3));
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(this);
        input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        if (mute) {
            input.setHint("禁言中");
            input.setEnabled(false);
            send.setEnabled(false);
        }
        inputBar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        root.addView(inputBar);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(poll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(poll);
    }

    private void sendText() {
        String body = input.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        HttpTask task = new HttpTask(this);
        task.addParam("room_id", roomId);
        task.addParam("body", body);
        task.execute(ResourceConstants.API_IM_SEND_MSG_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                JSONObject object = check(result);
                if (object != null) {
                    input.setText("");
                    loadMessages();
                }
            }
        });
    }

    private void loadMessages() {
        HttpTask task = new HttpTask(this);
        task.addParam("room_id", roomId);
        task.execute(ResourceConstants.API_IM_MSG_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                JSONObject object = check(result);
                if (object == null) {
                    return;
                }
                JSONArray data = object.optJSONArray("data");
                int before = rows.size();
                rows.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject msg = data.optJSONObject(i);
                    String tag = msg.optString("tag_name");
                    rows.add(msg.optString("member_name") + (tag.isEmpty() ? "" : "(" + tag + ")") + "  "
                            + msg.optString("send_time") + "\n" + msg.optString("body"));
                }
                adapter.notifyDataSetChanged();
                if (rows.size() != before) {
                    listView.setSelection(rows.size() - 1);
                    markRead(data.optJSONObject(data.length() - 1).optString("id"));
                }
            }
        });
    }

    /** An open session has seen the room's messages: its unread count goes to 0. */
    private void markRead(String lastId) {
        HttpTask task = new HttpTask(this);
        task.addParam("room_id", roomId);
        task.addParam("last_id", lastId);
        task.execute(ResourceConstants.API_IM_READ_MSG_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
            }
        });
    }

    /** The app's answer checks: the answer on "200", else 401 -> login again, else its message. */
    private JSONObject check(HttpResult result) {
        if (result.code == -1 || result.result == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return null;
        }
        String code = "";
        String message = "";
        JSONObject object = null;
        try {
            object = new JSONObject(result.result);
            code = object.getString("code");
            message = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code.equals("200")) {
            return object;
        } else if (code.equals("401")) {
            LoginFailure.loginFailure(this);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
