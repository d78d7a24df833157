package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Color;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.CloseAdapter;
import com.pelritor.pluralisticmediation.model.ParameterItem;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for closing a case. The user picks a server-supplied reason or enters a free-text "other"
 * reason.
 */
public class CloseMediateActivity extends BaseActivity {
	private ImageView otherImageView;
	private EditText otherEditText;
    private ListView closeLv;
    private CloseAdapter closeAdapter;

    private String id;
	/**
	 * value is the chosen reason's item id. It is "" while "other" is selected.
	 */
	private String value = "";
    /**
     * "reason" means a list item is chosen. "other" means free text in otherEditText is required.
     */
    private String tag = "reason";      // 标志是关闭案件的原因还是其他
    private ArrayList<ParameterItem> closeReasonList = new ArrayList<>();
	
	@Override
	protected void initComponent() {
        id = getIntent().getStringExtra("id");

        ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(backImageViewClick);
        RelativeLayout chooseLayout = (RelativeLayout) findViewById(R.id.chooseLayout);
        chooseLayout.setOnClickListener(chooseLayoutClick);

		otherImageView = (ImageView) findViewById(R.id.otherImageView);
		otherEditText = (EditText) findViewById(R.id.otherEditText);

        closeLv = (ListView) findViewById(R.id.closeLv);
        closeAdapter = new CloseAdapter(this, closeReasonList);
        closeLv.setAdapter(closeAdapter);

        // Reasons load asynchronously. Until they arrive, value stays "" unless "other" is used.
        initClose();

		Button commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(commitBtnClick);
        closeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the rows currently laid out are walked, because getChildCount counts
                // visible children.
                for (int i = 0; i < closeLv.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) closeLv.getChildAt(i);
                    ImageView chooseStatusImageView = (ImageView) linearLayout.findViewById(R.id.chooseImageView);
                    if (i == position) {
                        tag = "reason";
                        // Choosing a list reason clears the free text, so no stale remark is sent
                        // with it.
                        otherEditText.setText("");
                        chooseStatusImageView.setImageResource(R.mipmap.icon_common_radio_select);
                        value = closeReasonList.get(position).getValue();
                    } else {
                        chooseStatusImageView.setImageResource(R.mipmap.icon_common_radio);
                        otherImageView.setImageResource(R.mipmap.icon_common_radio);
                        // Any non-selected row also resets the "other" option and hides its input.
                        otherEditText.setVisibility(View.GONE);
                    }
                }
            }
        });
	}

    View.OnClickListener chooseLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching to "other" clears value and every row's radio, so only the remark
            // describes the reason.
            tag = "other";
            otherImageView.setImageResource(R.mipmap.icon_common_radio_select);
            value = "";
            otherEditText.setVisibility(View.VISIBLE);
            otherEditText.setText("");
            for (int i = 0; i < closeLv.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) closeLv.getChildAt(i);
                ImageView chooseStatusImageView = (ImageView) linearLayout.findViewById(R.id.chooseImageView);
                chooseStatusImageView.setImageResource(R.mipmap.icon_common_radio);
            }
        }
    };

	View.OnClickListener commitBtnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            closeCase();
        }
	};

	View.OnClickListener backImageViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

    private void closeCase() {
        String remark = otherEditText.getText().toString();
        // Free text is mandatory only for "other". For a list reason the remark is sent as is,
        // normally "".
        if (tag.equals("other") && TextUtils.isEmpty(remark)) {
            Toast.makeText(CloseMediateActivity.this, "请输入原因", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpTask task = new HttpTask(this);
        task.addParam("case_id", id);
        // item_id is "" when "other" is chosen.
        task.addParam("item_id", value);
        task.addParam("remark", remark);
        task.execute(ResourceConstants.API_CASE_CLOSE_URL, "POST", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    // This body is parsed straight into BaseResult without a separate JSON check.
                    BaseResult<String> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<String>>() {});
                    if (baseResult.getCode().equals("200")) {
                        Toast.makeText(CloseMediateActivity.this, "已关闭", Toast.LENGTH_SHORT).show();
                        // 1006 tells the caller the case was closed.
                        setResult(1006);
                        finish();
                    } else {
                        if (baseResult.getCode().equals("401")) { // token过期
                            LoginFailure.loginFailure(CloseMediateActivity.this);
                        } else {
                            Toast.makeText(CloseMediateActivity.this, baseResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(CloseMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initClose() {
        HttpTask task = new HttpTask(CloseMediateActivity.this);
        // CASE_CLOSE selects the parameter group holding the close reasons.
        task.addParam("pid", "CASE_CLOSE");
        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any failure other than a network error leaves the list empty without a
                    // message.
                    if (code.equals("200")) {
                        BaseResult<ArrayList<ParameterItem>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {});
                        ArrayList<ParameterItem> tempList = baseResult.getData();
                        closeReasonList.clear();
                        // getData() must be non-null here, or addAll fails.
                        closeReasonList.addAll(tempList);
                        closeAdapter.notifyDataSetChanged();

                        // 默认选中第一个原因
                        if (!closeReasonList.isEmpty()) {
                            // The first reason becomes value so that submitting without tapping
                            // still sends an item.
                            value = closeReasonList.get(0).getValue();
                        }
                    }
                } else {
                    Toast.makeText(CloseMediateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
        return R.layout.activity_close_mediate;
    }
}
