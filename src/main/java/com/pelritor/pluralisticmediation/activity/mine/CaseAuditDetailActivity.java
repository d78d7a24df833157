/*
 * Shows one case for review, loads it by the "id" intent extra, and lets the reviewer either
 * reject it with a reason or send it on to a second screen. initComponent binds the views, chooses
 * which action bar to show from the "status" extra, and then starts two separate requests: the
 * case detail fills the text fields, and the person list fills the adapter-backed ListView.
 * Rejection goes through MyDialog, whose constructor stores its reason box and confirm button in
 * outer fields that caseBack reads later. A successful rejection and a 1003 result from the second
 * screen both end with setResult(1000) and finish.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.CasePersonAuditAdapter;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.model.CasePerson;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseAuditDetailActivity extends BaseActivity{
    private TextView mediateTypeTextView;
    private TextView jiuFengTypeTextView;//纠纷类型
    private TextView shenSuDianTextView;
    private TextView timeTextView;
    private TextView mediateorTextView;
    private TextView orgAndMediatorTextView;
    private TextView mediateProgressTextView;
    private TextView mediateTimeTextView;
    /**
     * Case id from the launching intent. It is sent as "case_id" to the person-list and rejection
     * calls, as "id" to the detail call, and forwarded to the next screen.
     */
    private String id;
    private ListView caseLv;
    private CasePersonAuditAdapter casePersonAdapter;
    /**
     * Same list instance the adapter holds. It is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing current data.
     */
    private ArrayList<CasePerson> casePersons=new ArrayList<CasePerson>();
    private CustomProgressDialog progressDialog;
    private LinearLayout dealLayout;
    private Button positiveButton;
    private LinearLayout cancleLayout;
    /**
     * Assigned by MyDialog's constructor, so it stays null until the reject button has opened a
     * dialog at least once.
     */
    private EditText backReasonEditText;
    /**
     * Latest dialog. Each reject click builds a new one, which also rebinds backReasonEditText and
     * positiveButton to the new dialog's views.
     */
    private MyDialog myDialog;


    @Override
    protected void initComponent() {
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        String status=intent.getStringExtra("status");
        ImageView backImageView=(ImageView)findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);

        mediateTypeTextView=(TextView) findViewById(R.id.mediateTypeTextView);
        jiuFengTypeTextView=(TextView) findViewById(R.id.jiuFengTypeTextView);
        shenSuDianTextView=(TextView) findViewById(R.id.shenSuDianTextView);
        timeTextView=(TextView) findViewById(R.id.timeTextView);
        mediateorTextView=(TextView) findViewById(R.id.mediateorTextView);
        orgAndMediatorTextView=(TextView) findViewById(R.id.orgAndMediatorTextView);
        mediateProgressTextView=(TextView) findViewById(R.id.mediateProgressTextView);
        mediateTimeTextView=(TextView) findViewById(R.id.mediateTimeTextView);

        caseLv=(ListView)findViewById(R.id.caseLv);
        casePersonAdapter=new CasePersonAuditAdapter(CaseAuditDetailActivity.this,casePersons);
        caseLv.setAdapter(casePersonAdapter);

        dealLayout=(LinearLayout)findViewById(R.id.dealLayout);
        cancleLayout=(LinearLayout)findViewById(R.id.cancelLayout);
        Button backUpBtn=(Button)findViewById(R.id.backUpBtn);
        backUpBtn.setOnClickListener(backUpBtnClick);
        Button nextToBtn=(Button)findViewById(R.id.nextToBtn);
        nextToBtn.setOnClickListener(nextToBtnClick);

        // Only "applying" shows the reject/forward bar. "mediating" hides it and shows the cancel
        // layout, and any other status just hides the bar, leaving the cancel layout as the layout
        // file defines it.
        if(status.equals("applying")){
            dealLayout.setVisibility(View.VISIBLE);
        }
        else if(status.equals("mediating")){
            dealLayout.setVisibility(View.GONE);
            cancleLayout.setVisibility(View.VISIBLE);
        }else{
            dealLayout.setVisibility(View.GONE);
        }

        // Both requests run independently. Only initData shows the progress dialog, so the person
        // list may arrive before or after the dialog closes.
        initData();
        initCase();
    }

    View.OnClickListener backUpBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog has to be constructed before setOnPositiveListener, because the
            // constructor is what assigns positiveButton.
            myDialog=new MyDialog(CaseAuditDetailActivity.this);
            myDialog.setOnPositiveListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    caseBack();

                }
            });
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
        }
    };
    View.OnClickListener nextToBtnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Intent intent=new Intent(CaseAuditDetailActivity.this,ChooseAuditOrgActivity.class);
            intent.putExtra("id",id);
            // Request code 0 is never checked; onActivityResult reacts only to the result code.
            startActivityForResult(intent,0);
        }
    };
    private void caseBack(){
        // Reads the reason typed into the dialog that is currently shown. An empty reason stops
        // here with a toast, and the dialog stays open.
        String reason=backReasonEditText.getText().toString();
        if(TextUtils.isEmpty(reason)){
            Toast.makeText(CaseAuditDetailActivity.this,"请输入返回原原因",Toast.LENGTH_SHORT).show();
            return;
        }

        HttpTask httpTask=new HttpTask(CaseAuditDetailActivity.this);
        httpTask.addParam("case_id",id);
        httpTask.addParam("remark",reason);
        httpTask.execute(ResourceConstants.API_CASE_AUDIT_FAILED_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                // A code of -1 from HttpTask is handled as a network failure. Any other value
                // means a body arrived, and the code and message are parsed from it.
                if(httpResult.code!=-1){
                    String code="";
                    String meeage="";
                    try {
                        JSONObject jsonObject=new JSONObject(httpResult.result);
                        code=jsonObject.getString("code");
                        meeage=jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On "200" the dialog is dismissed before finish so it doesn't outlive the
                    // activity, and the caller receives result code 1000.
                    if(code.equals("200")){
                       BaseResult baseResult=JSON.parseObject(httpResult.result,new TypeReference<BaseResult<String>>(){

                       });
                        Toast.makeText(CaseAuditDetailActivity.this,"审核不通过",Toast.LENGTH_SHORT).show();
                        myDialog.dismiss();
                        setResult(1000);
                        finish();
                    }else if(code.equals("401")){
                        myDialog.dismiss();
                        LoginFailure.loginFailure(CaseAuditDetailActivity.this);
                    }else{
                        Toast.makeText(CaseAuditDetailActivity.this,meeage,Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(CaseAuditDetailActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }
            });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a plain back press on the next screen, leaves this
        // screen open.
        if(resultCode==1003){
            setResult(1000);
            finish();
        }
    }

    private void initCase(){
        HttpTask httpTask=new HttpTask(CaseAuditDetailActivity.this);
        httpTask.addParam("case_id",id);
        httpTask.execute(ResourceConstants.API_CASE_PERSON_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if(httpResult.code!=-1){
                    String code="";
                    String message="";
                    try {
                        JSONObject jsonObject=new JSONObject(httpResult.result);
                        code=jsonObject.getString("code");
                        message=jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(code.equals("200")){
                       // The data is parsed a second time with fastjson into a typed BaseResult;
                       // the org.json pass above only reads code and message.
                       BaseResult baseResult= JSON.parseObject(httpResult.result,new TypeReference<BaseResult<ArrayList<CasePerson>>>(){});
                        ArrayList<CasePerson> persons=(ArrayList<CasePerson>)baseResult.getData();
                        casePersons.clear();
                        // Copies into the shared list instead of reassigning it, because the
                        // adapter was built with that list.
                        casePersons.addAll(persons);
                        casePersonAdapter.notifyDataSetChanged();
                        // Runs after notifyDataSetChanged, so the height loop measures the new
                        // rows.
                        setListViewHeightBasedOnChildren(caseLv);

                    }else if(code.equals("401")){
                        LoginFailure.loginFailure(CaseAuditDetailActivity.this);
                    }else{
                        Toast.makeText(CaseAuditDetailActivity.this,message,Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(CaseAuditDetailActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Fixes the ListView's height to the sum of its rows, so every row fits in the list's own
     * height. Each row is built with getView and measured with measure(0, 0), meaning unspecified
     * width and height. Dividers, vertical padding and a fixed 100 px are then added. Example: 3
     * rows of 50 px, 2 px dividers and 10 px padding top and bottom give 150 + 4 + 20 + 100 = 274.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With zero rows the divider term becomes minus one divider height, so the result is
        // padding plus 100 minus the divider.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+listView.getPaddingTop()+listView.getPaddingBottom()+100;
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private void initData(){
        // Shown before the request is sent and dismissed at the end of the callback.
        progressDialog= CustomProgressDialog.show(CaseAuditDetailActivity.this, "", true, null);
        HttpTask httpTask=new HttpTask(CaseAuditDetailActivity.this);
        httpTask.addParam("id",id);
        httpTask.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult httpResult) {
                if(httpResult.code!=-1){
                    String code="";
                    String message="";
                    try {
                        JSONObject jsonObject=new JSONObject(httpResult.result);
                        code=jsonObject.getString("code");
                        message=jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(code.equals("200")){
                        BaseResult baseResult= JSON.parseObject(httpResult.result,new TypeReference<BaseResult<CaseList>>(){});
                        CaseList caseList=(CaseList)baseResult.getData();
                        // Each field is set only when its value is non-empty, so a blank value
                        // keeps the text from the layout.
                        String category_name=caseList.getCategory_name();//categoryName:调解类型
                        if(!TextUtils.isEmpty(category_name)){
                        mediateTypeTextView.setText(category_name);}
                        String dispute_name=caseList.getDispute_name();//disputeName:纠纷类型
                        if(!TextUtils.isEmpty(dispute_name)){
                        jiuFengTypeTextView.setText(dispute_name);
                        }
                        String content=caseList.getContent();//content:纠纷详情
                        if(!TextUtils.isEmpty(content)){
                        shenSuDianTextView.setText(content);
                        }
                        String created_at=caseList.getCreated_at();//createdAt:创建时间
                        if(!TextUtils.isEmpty(created_at)){
                        timeTextView.setText(created_at);
                        }
                        String mediator_name=caseList.getMediator_name();//mediatorName:调解员
                        if(!TextUtils.isEmpty(mediator_name)){
                        mediateorTextView.setText(mediator_name);
                        }
                        String node_name=caseList.getNode_name();//nodeName:调解进度
                        if(!TextUtils.isEmpty(node_name)){
                        mediateProgressTextView.setText(node_name);
                        }
                        String mediate_at=caseList.getMediate_at();// mediateAt:调解时间
                        if(!TextUtils.isEmpty(mediate_at)){
                        mediateTimeTextView.setText(mediate_at);
                        }
                        String intention_organ_name=caseList.getIntention_organ_name();
                        String intention_mediator_name=caseList.getIntention_mediator_name();
                        // Organ and mediator names are joined with two spaces and set with no
                        // emptiness check, unlike the fields above.
                        orgAndMediatorTextView.setText(intention_organ_name+"  "+intention_mediator_name);
                    }else if(code.equals("401")){
                        LoginFailure.loginFailure(CaseAuditDetailActivity.this);
                    }else{
                        Toast.makeText(CaseAuditDetailActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(CaseAuditDetailActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                }
                // Sits outside every branch, so the spinner closes after success, server errors
                // and network failures alike.
                progressDialog.dismiss();
            }
        });

    }
    /**
     * Finishes without setResult, so the caller gets the default RESULT_CANCELED.
     */
    View.OnClickListener backImageViewClick=new View.OnClickListener() {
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
        return R.layout.activity_case_audit_detail;
    }

    /**
     * Dialog for entering a rejection reason. Its constructor writes its views into the activity's
     * backReasonEditText and positiveButton fields, which is how caseBack and
     * setOnPositiveListener reach them. The close icon only dismisses it, and the confirm button
     * does nothing until setOnPositiveListener is called.
     */
    public class MyDialog extends Dialog{
        public MyDialog(Context context) {
            super(context, R.style.mydialog);
            View view= LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_audit_case,null);
            backReasonEditText=(EditText)view.findViewById(R.id.backReasonEditText);
            positiveButton=(Button)view.findViewById(R.id.acceptbtn);
            ImageView cancelImageView=(ImageView)view.findViewById(R.id.cancelImageView);
            cancelImageView.setOnClickListener(negativeButtonClick);
            this.setContentView(view);

        }
        View.OnClickListener negativeButtonClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.this.dismiss();
            }
        };

        /**
         * Works through the shared positiveButton field, which always points at the button of the
         * most recently constructed dialog.
         */
        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }
    }
}
