/*
 * Lists the chat members of the room named by the room_id extra. Tapping a row opens that row's
 * room as a team session, or only its message history when case_state is "6" and no judicial_state
 * was passed. room_id is URL-encoded once in initComponent and is then the only parameter each
 * request sends. initData runs at start, on either pull gesture, and whenever a FirstEvent
 * carrying the refresh-list message arrives through EventBus. Every successful reply replaces the
 * whole list, and the EventBus registration made in initComponent is removed in onDestroy.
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
 * 调解员对话界面
 */
public class MediatorDialogListActivity extends BaseActivity {

	private CustomProgressDialog progressDialog;
	private LayoutInflater mInflater;
	private LinearLayout nodataLayout;
	private PullToRefreshListView  policyListView;
	private MediatorDialogAdapter consultAdapter;

	/**
	 * After initComponent this holds the URL-encoded form of the room_id extra.
	 */
	private String room_id;
	/**
	 * On item click it is compared with "6", together with a check that judicial_state is null.
	 */
	private String case_state;

	private String judicial_state;
	private String video_room_id;
	private String caseId;

	private int page = 1;

	private int limit = 10;

	private String upOrDown = "1"; // 默认1，下拉刷新

	/**
	 * The adapter holds this same list, so it is cleared and refilled in place.
	 */
	private ArrayList<ImMember> msgs = new ArrayList<>();

	@Override
	protected void initComponent() {
		room_id = getIntent().getStringExtra("room_id");
		caseId = getIntent().getStringExtra("caseId");
		case_state=getIntent().getStringExtra("case_state");
		judicial_state = getIntent().getStringExtra("judicial_state");
		video_room_id = getIntent().getStringExtra("video_room_id");

		try {
			// Encoding happens once here and later requests reuse the encoded value; Java always
			// supports UTF-8, so the catch is not reached in practice.
			room_id = URLEncoder.encode(room_id,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Registering must be paired with the unregister in onDestroy, or the bus keeps a
		// reference to this activity after it closes.
		EventBus.getDefault().register(this);
		initUI();
		initData();
	}
	/**
	 * 收到“刷新列表”事件时，刷新list界面
	 * @param event
	 */
	@Subscribe
	public void onEventMainThread(FirstEvent event) {
		// Any other message text is ignored.
		if(event.getMsg().equals("刷新列表")){
			initData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initData() {
		HttpTask task = new HttpTask(this);
		// The request carries only room_id, and each reply is the full member list, which replaces
		// msgs.
		task.addParam("room_id", room_id);
		task.execute(ResourceConstants.API_IM_PRIVATE_CHAT_MEMBER_LIST_URL,
				"GET", new HttpTaskCallBack() {

					@Override
					public void callBack(HttpResult result) {
						// -1 from HttpTask marks a failed request; otherwise the body's own code
						// and message choose the branch.
						if (result.code != -1) {
							String code = "", message = "";
							try {
								JSONObject jsonObject = new JSONObject(
										result.result);
								code = jsonObject.getString("code");
								message = jsonObject.getString("message");

							} catch (JSONException e) {
								// On unparsable JSON, code stays empty and the final branch shows
								// a toast with whatever message was read.
								e.printStackTrace();
							}
							if (code.equals("200")) {
								BaseResult<ArrayList<ImMember>> baseResult = JSON
										.parseObject(result.result,
												new TypeReference<BaseResult<ArrayList<ImMember>>>() {
												});
								ArrayList<ImMember> data = baseResult.getData();
								Log.e("callBack:size... ", data.size()+"");
								Log.e("callBack:.. ", data.toString());
								// Clearing first means a reply replaces the list, so repeated
								// refreshes do not duplicate members.
								msgs.clear();
								msgs.addAll(data);
								consultAdapter.notifyDataSetChanged();
							}else if(code.equals("401")){
								LoginFailure.loginFailure(MediatorDialogListActivity.this);
							}else {
								Toast.makeText(MediatorDialogListActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MediatorDialogListActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
						// Called on every branch so the pull indicator stops.
						policyListView.onRefreshComplete();
					}
				});
	}
	private void initUI() {

		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(backImageViewClick);

		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
        policyListView = (PullToRefreshListView) findViewById(R.id.policyListView);
		consultAdapter = new MediatorDialogAdapter(MediatorDialogListActivity.this, msgs);
		policyListView.setAdapter(consultAdapter);
		// BOTH turns on both the pull-down header and the pull-up footer.
		policyListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉进度条样式设置
		ILoadingLayout proxy = policyListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		proxy.setRefreshingLabel("正在载入...");// 刷新时
		proxy.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		// 上拉加载样式设置
		ILoadingLayout proxyFoot = policyListView.getLoadingLayoutProxy(false, true);
		proxyFoot.setPullLabel("上拉加载...");
		proxyFoot.setRefreshingLabel("正在载入...");
		proxyFoot.setReleaseLabel("放开加载...");

		// 添加下拉刷新
		policyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String text = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
				upOrDown = "1";
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				upOrDown = "2";
				page += 1;
				initData();
			}
		});

		/** item点击监听 **/
		policyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The index is one less than position because the list's header row takes position
				// 0.
				String sessionId = msgs.get(position-1).getRoom_id();
				if("6".equals(case_state) && judicial_state == null){
					// 案件状态为6且无司法状态时只查看历史消息
					MessageHistoryActivity.start(MediatorDialogListActivity.this, sessionId, SessionTypeEnum.Team);
				}else{
					// Otherwise the room opens as a live team session and caseId is passed along
					// with it.
					SessionHelper.startTeamSession(MediatorDialogListActivity.this, sessionId,caseId,true,false);
				}
			}
		});
	}

	View.OnClickListener backImageViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	@Override
	protected int getTintColor() {
		// Fixed tint colour returned to BaseActivity.
		return Color.parseColor("#004f99");
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_mediator_dialog_list;
	}
}
