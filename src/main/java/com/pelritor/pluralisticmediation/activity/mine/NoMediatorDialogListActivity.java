/*
 * Shows the chat rooms tied to one room_id and opens a chosen one. initComponent reads the intent
 * extras, registers for EventBus, builds the pull-to-refresh list and then loads data. initData
 * sends a GET with room_id. A "200" code replaces the shared msgs list, "401" hands off to
 * LoginFailure, any other code shows the server message, and a transport failure shows a network
 * toast. A FirstEvent carrying "刷新列表" triggers the same reload, and tapping a row opens either
 * message history or a live team session.
 */
package com.pelritor.pluralisticmediation.activity.mine;

import android.graphics.Color;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.base.BaseActivity;
import com.pelritor.pluralisticmediation.adapter.MediatorDialogAdapter;
import com.pelritor.pluralisticmediation.im.MessageHistoryActivity;
import com.pelritor.pluralisticmediation.im.SessionHelper;
import com.pelritor.pluralisticmediation.model.FirstEvent;
import com.pelritor.pluralisticmediation.model.ImMember;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.pelritor.pluralisticmediation.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无调解员对话
 *
 */
public class NoMediatorDialogListActivity extends BaseActivity {

	private CustomProgressDialog progressDialog;
	private LayoutInflater mInflater;
	private PullToRefreshListView policyListView; // 消息列表
	private MediatorDialogAdapter consultAdapter;
	private LinearLayout nodataLayout;

	/**
	 * Reset to 1 on pull-down and incremented on each pull-up.
	 */
	private int page = 1;
	private int limit = 10;

	/**
	 * Set to "1" on pull-down and "2" on pull-up.
	 */
	private String upOrDown = "1";
	private String video_room_id;
	private String case_state;

	/**
	 * Created in the constructor so the adapter built in initUI holds this same instance. Reloads
	 * clear and refill it in place, so notifyDataSetChanged is enough for the adapter to show new
	 * data.
	 */
	private ArrayList<ImMember> msgs;
	private String room_id;
	private String caseId;
	private String judicial_state;

	public NoMediatorDialogListActivity() {
		msgs = new ArrayList<ImMember>();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_mediator_dialog_list;
	}

	@Override
	protected int getTintColor() {
		return Color.parseColor("#004f99");
	}

	@Override
	protected void initComponent() {
		room_id = getIntent().getStringExtra("room_id");
		caseId = getIntent().getStringExtra("caseId");
		case_state = getIntent().getStringExtra("case_state");
		judicial_state = getIntent().getStringExtra("judicial_state");
		video_room_id = getIntent().getStringExtra("video_room_id");
		try {
			// Encoded once here, so every later request, including event-driven reloads, sends the
			// encoded form.
			room_id = URLEncoder.encode(room_id, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 注册event
		EventBus.getDefault().register(this);
		// initUI must run before initData because the request callback uses consultAdapter and
		// policyListView.
		initUI();
		initData();
	}

	@Subscribe
	public void onEventMainThread(FirstEvent event) {
		// Only this exact message triggers a reload. Other FirstEvent messages are ignored.
		if (event.getMsg().equals("刷新列表")) {
			initData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initComponent, so a finished screen stops receiving
		// reload events.
		EventBus.getDefault().unregister(this);  // 解除注册
	}

	// 加载对话列表数据
	private void initData() {
		HttpTask task = new HttpTask(this);
		task.addParam("room_id", room_id);
		task.execute(ResourceConstants.API_IM_PRIVATE_CHAT_URL, "GET", new HttpTaskCallBack() {

			@Override
			public void callBack(HttpResult result) {
				// A code of -1 marks a request that got no usable response.
				if (result.code != -1) {
					// Both start empty. If the body is not valid JSON, code stays "" and the else
					// branch shows a toast with whatever message was read, possibly empty.
					String code = "";
					String errMsg = "";
					try {
						JSONObject object = new JSONObject(result.result);
						code = object.getString("code");
						errMsg = object.getString("message");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (code.equals("200")) {
						BaseResult<ArrayList<ImMember>> baseResult = JSON.parseObject(
								result.result,
                                new TypeReference<BaseResult<ArrayList<ImMember>>>() {
                                });
						ArrayList<ImMember> members = baseResult.getData();
						Log.e("callBack:size... ", members.size() + "");
						Log.e("callBack:.. ", members.toString());
						// The whole list is replaced on every successful load, whether it came
						// from pull-down, pull-up or an event.
						msgs.clear();
						msgs.addAll(members);
						consultAdapter.notifyDataSetChanged();
					} else {
						if (code.equals("401")) {
							LoginFailure.loginFailure(NoMediatorDialogListActivity.this);
						} else {
							Toast.makeText(NoMediatorDialogListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(NoMediatorDialogListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				// Runs on every path so the pull-to-refresh indicator always closes, even after an
				// error.
				policyListView.onRefreshComplete();
			}
		});
	}

	// 初始化整个UI界面
	private void initUI() {
		// 点击事件
		ImageView backImageView = (ImageView) findViewById(R.id.mediator_dialog_back);
		backImageView.setOnClickListener(backImageViewClick);
		// 布局
		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		policyListView = (PullToRefreshListView) findViewById(R.id.policyListView);
		consultAdapter = new MediatorDialogAdapter(this, msgs);
		policyListView.setAdapter(consultAdapter);
		// BOTH lets the list take pull-down and pull-up gestures, each with its own labels below.
		policyListView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = policyListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = policyListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载...");

		policyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
				page++;
				initData();
			}
		});

		// 打开对话群聊或历史消息
		policyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Row positions here are one ahead of msgs, so position 1 maps to msgs index 0.
				String teamId = msgs.get(position - 1).getRoom_id();

				// Case state "6" with no judicial_state opens the room's stored history. Every
				// other combination opens a live team session that also carries caseId.
				if (case_state.equals("6") && judicial_state == null) {
					MessageHistoryActivity.start(NoMediatorDialogListActivity.this, teamId, SessionTypeEnum.Team);
				} else {
					SessionHelper.startTeamSession(NoMediatorDialogListActivity.this, teamId, caseId, true, false);
				}
			}
		});
	}

	/**
	 * 返回监听
	 */
	View.OnClickListener backImageViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing the screen leads to onDestroy, which drops the EventBus registration.
			finish();
		}
	};

}
