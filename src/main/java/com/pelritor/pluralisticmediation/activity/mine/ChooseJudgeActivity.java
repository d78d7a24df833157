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
import com.pelritor.pluralisticmediation.adapter.JudgeAdapter;
import com.pelritor.pluralisticmediation.model.Judge;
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
 * Screen that lists members by court id and returns the tapped one to the caller through the
 * activity result.
 */
public class ChooseJudgeActivity extends BaseActivity {
    private PullToRefreshListView personListView;
    private JudgeAdapter personAdapter;
    private String organId;                // 机构ID
    private CustomProgressDialog progressDialog;

    /**
     * page starts at 1 and is reset to 1 on pull-down. With limit 10, page 3 asks for rows 21 to
     * 30.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * "1" means a pull-down, whose response replaces the list. "2" means a pull-up, whose response
     * is appended. It is read in the callback, so it must be set before initData() runs.
     */
    private String upOrDown = "1";

    private ArrayList<Judge> memberList = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void initComponent() {
        // The caller passes the court id under the "id" key. It is sent as court_id.
        organId = getIntent().getStringExtra("id");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        personListView = (PullToRefreshListView) findViewById(R.id.personListView);
        personAdapter = new JudgeAdapter(this, memberList);
        personListView.setAdapter(personAdapter);

        // BOTH enables pull-down to reload and pull-up to load the next page.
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
                // The last-updated label is only shown on the top header, so it is set only on
                // pull-down.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is advanced before the request. An empty reply leaves the list alone, but
                // page stays advanced.
                page++;
                initData();
            }
        });
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header takes list position 0, so data row n sits at position
                // n + 1.
                Judge judge = memberList.get(position - 1);

                Intent intent = new Intent();
                intent.putExtra("id", String.valueOf(judge.getId()));
                intent.putExtra("name", judge.getRealname());
                intent.putExtra("mobile", judge.getMobile());
                // 1301 is the result code the caller checks for a chosen member. The id is sent as
                // a String.
                setResult(1301, intent);
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // A new dialog is shown on every request and dismissed at the end of that request's
        // callback.
        progressDialog = CustomProgressDialog.show(this, "", true, null);
        HttpTask task = new HttpTask(this);
        task.addParam("court_id", organId);
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_JUDGE_LIST_URL, "GET", new HttpTaskCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 means the request itself failed. Any other code means a body
                // arrived and carries its own code.
                if (result.code != -1) {
                    // code stays "" if the body is not JSON or lacks the field. It then falls
                    // through to the message toast with an empty message.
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
                        BaseResult<ArrayList<Judge>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Judge>>>() {
                        });
                        // On refresh the list is cleared before adding, so getData() must not be
                        // null here.
                        if (upOrDown.equals("1")) {
                            ArrayList<Judge> newList = baseResult.getData();
                            memberList.clear();
                            memberList.addAll(newList);
                            personAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<Judge> newList = baseResult.getData();
                            // On load-more, an empty or null page leaves the list unchanged.
                            if (newList != null && newList.size() > 0) {
                                memberList.addAll(newList);
                                personAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (code.equals("401")) { // token过期
                            LoginFailure.loginFailure(ChooseJudgeActivity.this);
                        } else {
                            Toast.makeText(ChooseJudgeActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ChooseJudgeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Both steps run on every outcome, so the spinner and the pull indicator always
                // stop.
                progressDialog.dismiss();
                personListView.onRefreshComplete();
            }
        });
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_judge;
    }
}
