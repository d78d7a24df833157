/*
 * Shows one mediator's profile and their mediation cases. The mediator id comes from the launching
 * intent, then two independent requests run: HttpTask fetches the profile, and an RxJava stream
 * from HttpUtils fetches page 1 of up to 15 case items. The profile callback fills the avatar,
 * name, specialty, organ and summary views. It also stores realname, organId and avatar_url in
 * fields that the apply button and the case-item click read later, so those taps pass nulls if
 * made before the profile response arrives. The apply button sends logged-in users to
 * ApplyMediateActivity and everyone else to LoginActivity.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Intent;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.graphics.Color;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.home.NewsDetailActivity;
import com.pelritor.pluralisticmediation.activity.login.LoginActivity;
import com.pelritor.pluralisticmediation.adapter.CaseListAdapter;
import com.pelritor.pluralisticmediation.http.http.HttpUtils;
import com.pelritor.pluralisticmediation.model.NewsList;
import com.pelritor.pluralisticmediation.model.OrganMember;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.task.util.SPUtils;
import com.pelritor.pluralisticmediation.view.CircleImageView;
import com.netease.nim.uikit.task.model.User;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailActivity extends BaseActivity {
    private TextView request;  //调停申请
    private LinearLayout empty;
    private CircleImageView titleImageView;
    private TextView realnameTextView;
    private TextView likeTextView;
    private TextView organTextView;
    private TextView personDetailTextView;
    private RecyclerView caseList;
    /**
     * Mediator id from the "id" extra. It is the "id" parameter of the detail request, the first
     * argument of newsList, the "personId" extra for the application screen and the "userId" extra
     * for case details.
     */
    private String id;
    private String realname;
    private String organId;
    /**
     * Set only by the profile callback, then forwarded as the "avatar" extra when a case is
     * opened.
     */
    private String avatar_url;
    private CaseListAdapter adapter;

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_personal_detail;
    }
    @Override
    protected void initComponent() {
        // Read before initUI and initData, because both use it; a missing extra leaves it null and
        // both requests go out with a null id.
        id = getIntent().getStringExtra("id");

        ImageView backImageView = (ImageView) findViewById(R.id.back);
        backImageView.setOnClickListener(backImageViewClick);
        // initUI must run first: the request callbacks in initData write into the views and the
        // adapter that initUI creates.
        initUI();
        initData();
    }

    private void initUI() {
        caseList = (RecyclerView)findViewById(R.id.caseList);
        request = (TextView)findViewById(R.id.request);
        empty = (LinearLayout)findViewById(R.id.empty);
        request.setOnClickListener(new View.OnClickListener() {//提交申请
            @Override
            public void onClick(View v) {
                // The "user" object saved in shared preferences is the login marker; with the null
                // default, a missing entry means not logged in.
                User user = SPUtils.getObject(PersonalDetailActivity.this, "user", null);
                if(user!=null){
                    // realname and organId are only filled once the detail request succeeds, so a
                    // tap before then passes a null "chooseName". "id" and "personId" are the organ
                    // and the mediator, as ChooseOrganActivity returns them.
                    startActivity(new Intent(PersonalDetailActivity.this, ApplyMediateActivity.class).putExtra("chooseName",realname)
                            .putExtra("id", organId).putExtra("personId", id));
                }else {
                    startActivity(new Intent(PersonalDetailActivity.this, LoginActivity.class));
                }

            }
        });
        titleImageView = (CircleImageView)findViewById(R.id.titleImageView);
        realnameTextView = (TextView)findViewById(R.id.realnameTextView);
        likeTextView = (TextView)findViewById(R.id.likeTextView);
        organTextView = (TextView)findViewById(R.id.organTextView);
        personDetailTextView = (TextView)findViewById(R.id.personDetailTextView);
        caseList.setLayoutManager(new LinearLayoutManager(PersonalDetailActivity.this));
        // Vertical list, with a divider drawn between case rows.
        caseList.addItemDecoration(new DividerItemDecoration(PersonalDetailActivity.this,DividerItemDecoration.VERTICAL));

        adapter = new CaseListAdapter();
        caseList.setAdapter(adapter);
        //设置空数据展示
        View view = getLayoutInflater().inflate(R.layout.empty_view, null);
        // The adapter shows this view whenever it holds no items, which is true until the case
        // request adds rows and stays true if that request fails.
        adapter.setEmptyView(view);
        //点击item监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter holds NewsList.DataBean items, because that is what the case request
                // passes to addData.
                NewsList.DataBean bean = (NewsList.DataBean)adapter.getItem(position);
                String id = bean.getId();
                // The local id shadows the field, so the mediator id has to be read as
                // PersonalDetailActivity.this.id; the case id goes out as "id".
                startActivity(new Intent(PersonalDetailActivity.this, NewsDetailActivity.class).putExtra("id",id).putExtra("title","案例详情").putExtra("isShowHead",true).putExtra("userId",PersonalDetailActivity.this.id).putExtra("avatar",avatar_url));
            }
        });
    }

    private void initData() {
        //调解员详情
        HttpTask task = new HttpTask(this);
        task.addParam("id",id);
        task.execute(ResourceConstants.API_MEMBER_MEDIATOR_DETAIL_URL,"GET",new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // An HttpResult code of -1 marks a failed request, and only a toast is shown; the
                // views keep their layout defaults.
                if (result.code == -1) {//失败                            
                    Toast.makeText(PersonalDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }   else {                                                                                         
                    if (!TextUtils.isEmpty(result.result)) {
                        try {
                            JSONObject object = new JSONObject(result.result);
                            // getString throws JSONException when "code" or "message" is absent,
                            // and the catch below only prints it, so such a reply leaves the
                            // screen unchanged.
                            String code = object.getString("code");
                            String message = object.getString("message");
                            if (!TextUtils.isEmpty(code) && code.equals("200")) {
                                //请求成功
                                BaseResult<OrganMember> commonResult = JSON.parseObject(result.result, new TypeReference<BaseResult<OrganMember>>() {
                                });
                                // The reply is parsed a second time, into BaseResult<OrganMember>,
                                // to get typed access to the mediator fields.
                                if (commonResult.getCode().equals("200")) {
                                    OrganMember data = commonResult.getData();
                                    //头像
                                    avatar_url = data.getAvatar_url();
                                    if(!TextUtils.isEmpty(avatar_url)){
                                        RequestOptions options = new RequestOptions()
                                                .error(R.mipmap.pic_default);
                                        Glide.with(PersonalDetailActivity.this).load(avatar_url).apply(options).into(titleImageView);
                                    }
                                    //realname
                                    realname = data.getRealname();
                                    // Kept for the apply button, which passes it as the organ
                                    // "id".
                                    organId = data.getOrgan_id();
                                    if(!TextUtils.isEmpty(realname)){
                                        realnameTextView.setText(realname);
                                    }
                                    //擅长领域
                                    ArrayList<String> excel_area_list = data.getExcel_area_list();
                                    // Each entry is followed by a space, so ["A","B"] shows "A B "
                                    // with a trailing space; an empty list keeps the layout's
                                    // text.
                                    if (excel_area_list.size()>0){
                                        StringBuffer sb = new StringBuffer();
                                        for (int i = 0; i <excel_area_list.size() ; i++) {
                                            sb.append(excel_area_list.get(i)+" ");
                                        }
                                        likeTextView.setText(sb);
                                    }
                                    //所属机构
                                    ArrayList<String> organ_list = data.getOrgan_list();
                                    // Organ names are joined the same way: each name is followed
                                    // by one space.
                                    if(organ_list.size()>0){
                                        StringBuffer org = new StringBuffer();
                                        for (int i = 0; i <organ_list.size() ; i++) {
                                            org.append(organ_list.get(i)+" ");
                                        }
                                        organTextView.setText(org);
                                    }
                                    //详情
                                    String summary = data.getSummary();
                                    // An empty summary shows the placeholder and hides the text
                                    // view; otherwise the placeholder is hidden and the summary is
                                    // shown.
                                    if(TextUtils.isEmpty(summary)){
                                        empty.setVisibility(View.VISIBLE);
                                        personDetailTextView.setVisibility(View.GONE);
                                    }else {
                                        empty.setVisibility(View.GONE);
                                        personDetailTextView.setVisibility(View.VISIBLE);
                                        personDetailTextView.setText(summary);
                                    }
                                } else {
                                    if (code.equals("401")) {
                                        //loginFailure
                                        LoginFailure.loginFailure(PersonalDetailActivity.this);
                                    }
                                }
                            } else {
                                // A reply whose code is not 200 shows its message as a long toast;
                                // a blank message shows nothing.
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(PersonalDetailActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        //调停案例
        HttpUtils.INSTANCE.getApi().newsList(id, 1, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NewsList>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NewsList newsList) {
                        // Only code 200 adds rows. addData appends, and this stream runs once per
                        // initData call, so the list holds at most the 15 items of page 1.
                        if(newsList.getCode()==200){
                            List<NewsList.DataBean> data = newsList.getData();
                            adapter.addData(data);
                        }
                    }

                    // A failed case request is ignored, and the list keeps showing the adapter's
                    // empty view.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 返回
     */
    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes this screen and returns to whatever launched it.
            finish();
        }
    };

}
