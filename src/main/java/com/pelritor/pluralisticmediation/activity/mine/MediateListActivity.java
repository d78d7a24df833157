/*
 * Lists the mediators of one organisation, named by the organId extra, in a paged pull-to-refresh
 * list, and lets the user assign one of them to the case named by the case_id extra. Paging uses
 * the shared page and upOrDown fields: the pull handlers set them before initData, and its
 * callback reads them to replace or extend memberList. Tapping a row opens a MyDialog
 * confirmation. Confirming posts case_id and the row's member id, and on success the activity ends
 * with result code 1003. Cancelling only closes the dialog.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class MediateListActivity extends BaseActivity{
    /**
     * Organisation whose mediators are listed; sent as organ_id with each page request.
     */
    private String organId;
    /**
     * Case the chosen mediator is assigned to; sent unchanged with the assignment request.
     */
    private String case_id;
    /**
     * Set by the MyDialog constructor and used by its listener setters, so both refer to the
     * buttons of the most recently built dialog.
     */
    private Button positiveButton;
    private Button cancelButton;
    /**
     * Replaced on each row tap; the assignment callback dismisses whichever dialog this field
     * holds when the reply arrives.
     */
    private MyDialog myDialog;
    private CustomProgressDialog progressDialog;
    private PullToRefreshListView personListView;
    private PersonAdapter personAdapter;
    private int page = 1;
    private int limit = 10;
    /**
     * "1" makes the next reply replace memberList and "2" makes it append; read inside the
     * initData callback.
     */
    private String upOrDown = "1";
    /**
     * Changed in place, never reassigned, so the instance passed to PersonAdapter is the one that
     * changes.
     */
    private ArrayList<OrganMember> memberList = new ArrayList<>();

    @Override
    protected void initComponent() {
        // Both extras are read before any request; the initData call at the end of this method
        // loads the first page with them.
        Intent intent = getIntent();
        organId = intent.getStringExtra("organId");
        case_id = intent.getStringExtra("case_id");
        ImageView backImageView = (ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        personListView = (PullToRefreshListView)findViewById(R.id.personListView);
        personAdapter = new PersonAdapter(this,memberList);
        personListView.setAdapter(personAdapter);
        // BOTH turns on the pull-down reload and the pull-up load-more handled by the listener
        // below.
        personListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = personListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        ILoadingLayout endLabels = personListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开加载...");
        personListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the header's last-updated text to the current abbreviated date and time.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                // Page 1 with mode "1" makes the callback clear memberList and refill it from the
                // first page.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page grows before the request and is restored on failure, not on an empty page.
                page++;
                initData();
            }
        });
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A fresh dialog is built for every tap; position is final so the confirm listener
                // can still read the tapped row when it runs.
                myDialog = new MyDialog(MediateListActivity.this);
                myDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the pull-to-refresh header occupies position 0
                        String mediatorId = memberList.get(position-1).getId();
                        // The dialog stays open while the request runs; it is dismissed only when
                        // the assignment succeeds.
                        distributeMediator(mediatorId);
                    }
                });
                myDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the dialog and sends no request.
                        myDialog.dismiss();
                    }
                });
                // Taps outside the dialog do not close it, so the user has to pick one of its two
                // buttons.
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.show();
            }
        });
        // The first page is requested as soon as the views are set up, with page 1 and mode "1".
        initData();
    }
    private void distributeMediator(String mediatorId){
        // Posts the case and the chosen member id; the reply's code and message are read the same
        // way as in initData.
        HttpTask task = new HttpTask(MediateListActivity.this);
        task.addParam("case_id",case_id);
        task.addParam("mediator_id",mediatorId);
        task.execute(ResourceConstants.API_CASE_DISTRIBUTE_MEDIATOR_URL,"POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // -1 marks a network failure; the dialog then stays open, so the user can confirm
                // again or cancel.
                if(result.code!=-1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject= new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On success the dialog is closed and the activity ends with result code 1003,
                    // which reaches the starting screen if it used startActivityForResult.
                    if(code.equals("200")) {
                        BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>(){});
                        Toast.makeText(MediateListActivity.this,"成功指派调解员",Toast.LENGTH_SHORT).show();
                        myDialog.dismiss();
                        setResult(1003);
                        finish();
                    }else if(code.equals("401")){
                        LoginFailure.loginFailure(MediateListActivity.this);
                    }else{
                        Toast.makeText(MediateListActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MediateListActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void initData(){
        progressDialog = CustomProgressDialog.show(this,"",true,null);
        HttpTask task = new HttpTask(MediateListActivity.this);
        // Requests one page of the organisation's mediators, using the page and limit values set
        // by the last pull-down or pull-up.
        task.addParam("organ_id",organId);
        task.addParam("page",page);
        task.addParam("limit",limit);
        task.execute(ResourceConstants.API_MEMBER_MEDIATOR_LIST_URL,"GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if(result.code!=-1) {
                    String code = "";
                    String message = "";
                    // getString throws when the body is not JSON or has no code key; code then
                    // stays "", and the reply lands in the last else branch.
                    try {
                        JSONObject jsonObject= new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(code.equals("200")) {
                        BaseResult<ArrayList<OrganMember>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<OrganMember>>>(){});
                        if(upOrDown.equals("1")){
                            ArrayList<OrganMember> memberLists = baseResult.getData();
                            memberList.clear();
                            // A refresh with null data leaves the list empty.
                            if(memberLists!=null) memberList.addAll(memberLists);
                            personAdapter.notifyDataSetChanged();
                        }else if(upOrDown.equals("2")){
                            ArrayList<OrganMember> memberLists = baseResult.getData();
                            // Load-more appends only a non-empty page, so rows already shown stay
                            // as they are.
                            if(memberLists!=null&&memberLists.size()>0){
                                memberList.addAll(memberLists);
                                personAdapter.notifyDataSetChanged();
                            }
                        }
                    }else if(code.equals("401")){
                        LoginFailure.loginFailure(MediateListActivity.this);
                    }else{
                        // Only load-more raised page before the request, so only it is lowered
                        // again; for example a failed move from page 2 to 3 leaves page at 2.
                        if(upOrDown.equals("2")) page--;
                        Toast.makeText(MediateListActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(upOrDown.equals("2")) page--;
                    Toast.makeText(MediateListActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, so the progress dialog and the pull indicator stop
                // after each reply.
                progressDialog.dismiss();
                personListView.onRefreshComplete();
            }
        });
    }

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without setting result 1003, unlike a successful assignment.
            MediateListActivity.this.finish();
        }
    };

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mediate_list;
    }

    /**
     * Confirmation dialog built from dialog_sure_case with a confirm button and a cancel button.
     * As an inner class it stores those buttons in the activity's fields, so its listener setters
     * work only after the constructor has run.
     */
    public class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context, R.style.mydialog);

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dialog_sure_case, null);
            positiveButton = (Button) view.findViewById(R.id.acceptbtn);
            cancelButton = (Button) view.findViewById(R.id.cancle);
            setContentView(view);
        }

        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        public void setOnNegativeListener(View.OnClickListener listener) {
            cancelButton.setOnClickListener(listener);
        }
    }
}
