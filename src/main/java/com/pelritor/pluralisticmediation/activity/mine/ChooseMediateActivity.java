package com.pelritor.pluralisticmediation.activity.mine;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.PersonAdapter;
import com.pelritor.pluralisticmediation.model.OrganMember;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists mediators of an organ and returns the tapped one to the caller through the
 * activity result.
 */
public class ChooseMediateActivity extends BaseActivity {
    private PullToRefreshListView personListView;
    private PersonAdapter personAdapter;
    private String organId;                     // 机构ID
    private CustomProgressDialog progressDialog;

    /**
     * page starts at 1 and is reset on pull-down. With limit 10, page 2 asks for rows 11 to 20.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * "1" replaces the list and "2" appends to it. The callback reads this field, so it must be
     * set before initData().
     */
    private String upOrDown = "1";

    private ArrayList<OrganMember> memberList = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void initComponent() {
        // This screen reads the organ id from the "organId" extra, not "id". It is sent as
        // organ_id.
        organId = getIntent().getStringExtra("organId");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        personListView = (PullToRefreshListView) findViewById(R.id.personListView);
        personAdapter = new PersonAdapter(this, memberList);
        personListView.setAdapter(personAdapter);

        // BOTH enables pull-down reload and pull-up paging.
        personListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout label_top = personListView.getLoadingLayoutProxy(true, false);
        label_top.setPullLabel("下拉刷新...");
        label_top.setRefreshingLabel("正在载入...");
        label_top.setReleaseLabel("放开刷新...");
        ILoadingLayout label_bottom = personListView.getLoadingLayoutProxy(false, true);
        label_bottom.setPullLabel("上拉加载...");
        label_bottom.setRefreshingLabel("正在载入...");
        label_bottom.setReleaseLabel("放开加载...");
        personListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The time label is refreshed only on pull-down.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is advanced before the request and is not rolled back if the page comes
                // back empty.
                page++;
                initData();
            }
        });
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header, so the data index is position - 1.
                String name = memberList.get(position - 1).getRealname();
                String phone = memberList.get(position - 1).getMobile();
                String userId = memberList.get(position - 1).getId();
                Intent intent = new Intent();
                intent.putExtra("mediateId", userId);
                intent.putExtra("realname", name);
                intent.putExtra("mobile", phone);
                // 1300 tells the caller a mediator was chosen. The extras are "mediateId",
                // "realname" and "mobile".
                setResult(1300, intent);
                finish();
            }
        });
        initData();
    }

    private void initData() {
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask task = new HttpTask(this);
        task.addParam("organ_id", organId);
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_MEMBER_MEDIATOR_LIST_URL, "GET", new HttpTaskCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void callBack(HttpResult result) {
                // -1 signals a transport failure. Any other code means a body to inspect.
                if (result.code != -1) {
                    // An unparsable body leaves code "", which leads to a toast with an empty
                    // message.
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<OrganMember>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<OrganMember>>>() {});
                        if (upOrDown.equals("1")) {
                            ArrayList<OrganMember> newList = baseResult.getData();
                            // A refresh clears first, so a null data field would fail at addAll.
                            memberList.clear();
                            memberList.addAll(newList);
                            personAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<OrganMember> newList = baseResult.getData();
                            // A load-more with no rows keeps the current list as it is.
                            if (newList != null && newList.size() > 0) {
                                memberList.addAll(newList);
                                personAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (code.equals("401")) { // token过期
                            LoginFailure.loginFailure(ChooseMediateActivity.this);
                        } else {
                            Toast.makeText(ChooseMediateActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ChooseMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                // These run for every outcome so the dialog and refresh indicator never stay open.
                progressDialog.dismiss();
                personListView.onRefreshComplete();
            }
        });
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Going back sets 1200, unlike a selection, which sets 1300. This lets the caller tell
            // a cancel from a choice.
            setResult(1200);
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_mediate;
    }
}
