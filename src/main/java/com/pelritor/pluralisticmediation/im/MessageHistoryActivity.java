package com.pelritor.pluralisticmediation.im;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.HistoryAdapter;
import com.pelritor.pluralisticmediation.http.http.HttpUtils;
import com.pelritor.pluralisticmediation.model.HistoryList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Read-only history of a chat room: every message of the room, without an input.
 */
public class MessageHistoryActivity extends BaseActivity {

    private HistoryAdapter adapter;

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("room_id", sessionId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_message_history;
    }

    @Override
    protected void initComponent() {
        RecyclerView recyclerView = findViewById(R.id.historyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        // Empty times: the whole history of the room.
        HttpUtils.INSTANCE.getApi().getHistory(getIntent().getStringExtra("room_id"), "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HistoryList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(HistoryList list) {
                        if (list.getCode() == 200) {
                            adapter.addData(list.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("网络异常");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
