package com.pelritor.pluralisticmediation.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.IMHistoryActivity;
import com.pelritor.pluralisticmediation.activity.JudicialDetailActivity;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.activity.chat.TalkRoomActivity;
import com.pelritor.pluralisticmediation.activity.service.JudgeListActivity;
import com.pelritor.pluralisticmediation.adapter.CaseMediateAdapter;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import com.pelritor.pluralisticmediation.im.SessionHelper;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.model.CasePerson;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mediator's side of a case in mediation (NoMediateGoingActivity is the party's side): the
 * case, its parties (call one in, audit a company party's data, add a judge), records, agreement,
 * chats, video room, judicial confirmation and closing. A closed case answers 1000 to a manager's
 * list (MediateAuditFragment) and 1007 to the mediator's own list (MediateFragment).
 */
public class MediateGoingActivity extends BaseActivity {

    private String id;
    private boolean isManger;
    private String view_url, sign_url;
    private String room_id, video_room_id, case_agreement_status, judicial_confirmation;
    private TextView mediateTypeTextView, jiuFengTypeTextView, contentTextView, summaryTextView,
            timeTextView, mediateProgressTextView, mediateorTextView;
    private ArrayList<CasePerson> casePersons = new ArrayList<>();
    private CaseMediateAdapter caseMediateAdapter;
    private AuditDialog auditDialog;

    @Override
    protected void initComponent() {
        id = getIntent().getStringExtra("id");
        isManger = getIntent().getBooleanExtra("isManger", false);
        view_url = getIntent().getStringExtra("view_url");
        sign_url = getIntent().getStringExtra("sign_url");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(backImageViewClick);
        mediateTypeTextView = (TextView) findViewById(R.id.mediateTypeTextView);
        jiuFengTypeTextView = (TextView) findViewById(R.id.jiuFengTypeTextView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);
        summaryTextView = (TextView) findViewById(R.id.summaryTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        mediateProgressTextView = (TextView) findViewById(R.id.mediateProgressTextView);
        mediateorTextView = (TextView) findViewById(R.id.mediateorTextView);

        ListView caseLv = (ListView) findViewById(R.id.caseLv);
        caseMediateAdapter = new CaseMediateAdapter(this, casePersons);
        caseLv.setAdapter(caseMediateAdapter);

        findViewById(R.id.addJudgeLayout).setOnClickListener(addJudgeLayoutClick);
        findViewById(R.id.mediateRecordLayout).setOnClickListener(mediateRecordLayoutClick);
        findViewById(R.id.historyLayout).setOnClickListener(historyLayoutClick);
        findViewById(R.id.mediateAgreementLayout).setOnClickListener(mediateAgreementLayoutClick);
        findViewById(R.id.groupLayout).setOnClickListener(groupLayoutClick);
        findViewById(R.id.mediatorDialogLayout).setOnClickListener(mediatorDialogLayoutClick);
        findViewById(R.id.videoLayout).setOnClickListener(videoLayoutClick);
        findViewById(R.id.confirmLayout).setOnClickListener(confirmLayoutClick);
        findViewById(R.id.closeMediateLayout).setOnClickListener(closeMediateLayoutClick);

        // CaseMediateAdapter posts "刷新人员列表" after a call-in, and a party's id to open the
        // audit of that party's data.
        EventBus.getDefault().register(this);
        initCase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made in the child screens show on return.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        String msg = event.getMsg();
        if (msg.equals("刷新人员列表")) {
            initCase();
            return;
        }
        for (CasePerson casePerson : casePersons) {
            if (msg.equals(casePerson.getId())) {
                showAudit(casePerson);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1006) {
            // CloseMediateActivity closed the case: the caller's list of cases in mediation
            // reloads.
            setResult(isManger ? 1000 : 1007);
            finish();
        } else if (resultCode == 1301) {
            addJudge(data.getStringExtra("id"));
        }
    }

    View.OnClickListener mediateRecordLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediateGoingActivity.this, MediateRecordActivity.class);
            intent.putExtra("caseId", id);
            intent.putExtra("isManger", isManger);
            startActivity(intent);
        }
    };

    View.OnClickListener historyLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chat history of the case group; tag "add" lets a record be made from it.
            Intent intent = new Intent(MediateGoingActivity.this, IMHistoryActivity.class);
            intent.putExtra("roomId", room_id);
            intent.putExtra("caseId", id);
            intent.putExtra("tag", "add");
            startActivity(intent);
        }
    };

    View.OnClickListener mediateAgreementLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediateGoingActivity.this, MediateProtocolActivity.class);
            intent.putExtra("caseId", id);
            intent.putExtra("isManger", isManger);
            intent.putExtra("case_agreement_status", case_agreement_status);
            intent.putExtra("view_url", view_url);
            intent.putExtra("sign_url", sign_url);
            startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener groupLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SessionHelper.startTeamSession(MediateGoingActivity.this, room_id, id, false, false);
        }
    };

    View.OnClickListener mediatorDialogLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediateGoingActivity.this, MediatorDialogListActivity.class);
            intent.putExtra("room_id", room_id);
            intent.putExtra("caseId", id);
            intent.putExtra("case_state", case_agreement_status);
            // no extra when there is no judicial confirmation, which MediatorDialogListActivity
            // reads as null
            if (!TextUtils.isEmpty(judicial_confirmation)) intent.putExtra("judicial_state", judicial_confirmation);
            intent.putExtra("video_room_id", video_room_id);
            startActivity(intent);
        }
    };

    View.OnClickListener videoLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediateGoingActivity.this, TalkRoomActivity.class);
            intent.putExtra("video_room_id", video_room_id);
            startActivity(intent);
        }
    };

    View.OnClickListener confirmLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(MediateGoingActivity.this, JudicialDetailActivity.class).putExtra("state", judicial_confirmation).putExtra("id", id));
        }
    };

    View.OnClickListener closeMediateLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediateGoingActivity.this, CloseMediateActivity.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, 0);
        }
    };

    View.OnClickListener addJudgeLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(MediateGoingActivity.this, JudgeListActivity.class), 0);
        }
    };

    View.OnClickListener backImageViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 添加审判员到案件
     */
    private void addJudge(String judgeId) {
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", id);
        task.addParam("member_id", judgeId);
        task.addParam("tag_id", "trior");
        task.execute(ResourceConstants.API_CASE_PERSON_ADD_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(MediateGoingActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        initCase();
                    } else if (baseResult.getCode().equals("401")) {
                        LoginFailure.loginFailure(MediateGoingActivity.this);
                    } else {
                        Toast.makeText(MediateGoingActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 当事人资料审核，"1" 通过，"2" 不通过
     */
    private void auditPerson(String personId, final String status) {
        HttpTask task = new HttpTask(this);
        task.addParam("id", personId);
        task.addParam("status", status);
        task.execute(ResourceConstants.API_CASE_PERSON_AUDIT_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {
                    });
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(MediateGoingActivity.this, status.equals("1") ? "审核通过" : "审核不通过", Toast.LENGTH_SHORT).show();
                        auditDialog.dismiss();
                        initCase();
                    } else if (baseResult.getCode().equals("401")) {
                        auditDialog.dismiss();
                        LoginFailure.loginFailure(MediateGoingActivity.this);
                    } else {
                        Toast.makeText(MediateGoingActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showAudit(final CasePerson casePerson) {
        // Only data under review ("3") can be judged; "0" and "2" wait for the party.
        if (!casePerson.getAudit_status().equals("3")) {
            Toast.makeText(this, "当事人还未提交资料", Toast.LENGTH_SHORT).show();
            return;
        }
        auditDialog = new AuditDialog(this, casePerson);
        auditDialog.passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditPerson(casePerson.getId(), "1");
            }
        });
        auditDialog.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditPerson(casePerson.getId(), "2");
            }
        });
        auditDialog.show();
    }

    /**
     * 点击图片全屏查看
     */
    private View.OnClickListener photoClick(final String imgUrl) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MediateGoingActivity.this, PhotoViewActivity.class).putExtra("imgUrl", imgUrl));
            }
        };
    }

    /**
     * 当事人企业资料：企业名称、法人、地址、营业执照、委托代理书
     */
    public class AuditDialog extends Dialog {
        private Button passButton, refuseButton;

        public AuditDialog(Context context, CasePerson casePerson) {
            super(context, R.style.mydialog);
            View myview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_person_audit, null);
            ((TextView) myview.findViewById(R.id.companyTextView)).setText(casePerson.getCompany());
            ((TextView) myview.findViewById(R.id.legalPersonTextView)).setText(casePerson.getLegal_person());
            ((TextView) myview.findViewById(R.id.addressTextView)).setText(casePerson.getAddress());
            Glide.with(context).load(casePerson.getLicense_url()).into((ImageView) myview.findViewById(R.id.licenseImageView));
            myview.findViewById(R.id.licenseImageView).setOnClickListener(photoClick(casePerson.getLicense_url()));
            if (!TextUtils.isEmpty(casePerson.getPicture_url())) {
                Glide.with(context).load(casePerson.getPicture_url()).into((ImageView) myview.findViewById(R.id.pictureImageView));
                myview.findViewById(R.id.pictureImageView).setOnClickListener(photoClick(casePerson.getPicture_url()));
            }
            passButton = (Button) myview.findViewById(R.id.passBtn);
            refuseButton = (Button) myview.findViewById(R.id.refuseBtn);
            setContentView(myview);
        }
    }

    /**
     * 获取当事人列表
     */
    private void initCase() {
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", id);
        task.execute(ResourceConstants.API_CASE_PERSON_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult info) {
                if (info.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(info.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        ArrayList<CasePerson> datas = JSON.parseObject(info.result, new TypeReference<BaseResult<ArrayList<CasePerson>>>() {
                        }).getData();
                        casePersons.clear();
                        casePersons.addAll(datas);
                        caseMediateAdapter.notifyDataSetChanged();
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(MediateGoingActivity.this);
                    } else {
                        Toast.makeText(MediateGoingActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取案件的信息
     */
    private void initData() {
        HttpTask task = new HttpTask(this);
        task.addParam("id", id);
        task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult r) {
                if (r.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(r.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        CaseList caseList = JSON.parseObject(r.result, new TypeReference<BaseResult<CaseList>>() {
                        }).getData();
                        mediateTypeTextView.setText(caseList.getCategory_name());
                        jiuFengTypeTextView.setText(caseList.getDispute_name());
                        contentTextView.setText(caseList.getContent());
                        summaryTextView.setText(caseList.getSummary());
                        timeTextView.setText(caseList.getCreated_at());
                        mediateProgressTextView.setText(caseList.getNode_name());
                        mediateorTextView.setText(caseList.getMediator_name());
                        room_id = caseList.getRoom_id();
                        video_room_id = caseList.getVideo_room_id();
                        case_agreement_status = caseList.getCase_agreement_status();
                        judicial_confirmation = caseList.getJudicial_confirmation();
                        view_url = caseList.getView_url();
                        sign_url = caseList.getSign_url();
                    } else if (code.equals("401")) {
                        LoginFailure.loginFailure(MediateGoingActivity.this);
                    } else {
                        Toast.makeText(MediateGoingActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediateGoingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int getTintColor() {
        return Color.parseColor("#004f99");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mediate_going;
    }
}
