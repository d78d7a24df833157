/*
 * Shows one case's mediation records, a page at a time; the case comes from the caseId extra.
 * Pulling down reloads the list and pulling up loads the next page. initComponent runs initUI
 * before initData because the response callback writes into the adapter and list view that initUI
 * creates. The pull handlers set page and upOrDown, and initData's callback reads upOrDown to
 * decide whether recordList is replaced or appended to. Tapping a row or the add icon opens
 * AddRecordActivity to edit or add a record, and a 1001 result from it reloads page one.
 */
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
import com.pelritor.pluralisticmediation.adapter.MediateRecordAdapter;
import com.pelritor.pluralisticmediation.model.RecordDetail;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediateRecordActivity extends BaseActivity {

	private PullToRefreshListView mediateRecordListView;
	
	private MediateRecordAdapter mediateRecordAdapter;

	/**
	 * Page number sent to the server: it starts at 1, is reset to 1 on pull-down or reload, and is
	 * raised by one on each pull-up.
	 */
	private int page = 1;

	private int limit = 10;

	/**
	 * "1" makes the next successful reply replace the list and "2" makes it append; any other
	 * value leaves the list as it is.
	 */
	private String upOrDown = "1"; // 默认1，下拉刷新

	/**
	 * The adapter holds this same list, so it is only changed in place and each change is followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<RecordDetail> recordList = new ArrayList<>();
	private String caseId;
	private boolean isManger;

	@Override
	protected void initComponent() {
		initUI();
		initData();
	}
	/**
	 * Asks for one page of records for caseId, with an empty type_id filter and the current page
	 * and limit; the reply is handled in the callback.
	 */
	private void initData() {
		HttpTask task = new HttpTask(this);
		task.addParam("case_id", caseId);
		task.addParam("type_id", "");
		task.addParam("page", page);
		task.addParam("limit", limit);
		task.execute(ResourceConstants.API_CASE_RECORD_LIST_URL,
				"GET", new HttpTaskCallBack() {

					@Override
					public void callBack(HttpResult result) {
						// A code of -1 from HttpTask marks a failed request; any other value means
						// a body arrived, and its own code and message decide the branch.
						if (result.code != -1) {
							String code = "", message = "";
							try {
								JSONObject jsonObject = new JSONObject(
										result.result);
								code = jsonObject.getString("code");
								message = jsonObject.getString("message");

							} catch (JSONException e) {
								// If the body is not JSON or lacks a field, code stays empty, so
								// the last branch runs and shows a toast with whatever message was
								// read.
								e.printStackTrace();
							}
							if (code.equals("200")) {
								BaseResult<ArrayList<RecordDetail>> baseResult = JSON
										.parseObject(result.result,
												new TypeReference<BaseResult<ArrayList<RecordDetail>>>() {
												});
								if (upOrDown.equals("1")) {
									ArrayList<RecordDetail> cases = baseResult
											.getData();
									// Pull-down replaces everything, so a null data field leaves
									// an empty list and the empty view appears.
									recordList.clear();
									if (cases != null) recordList.addAll(cases);
									mediateRecordAdapter.notifyDataSetChanged();
								} else if (upOrDown.equals("2")) {
									ArrayList<RecordDetail> data = baseResult.getData();
									// On load-more, an empty or null page leaves the list
									// unchanged.
									if (data != null && data.size() > 0) {
										recordList.addAll(data);
										mediateRecordAdapter.notifyDataSetChanged();
									}
								}
							}else if(code.equals("401")){
								// A 401 reply goes to LoginFailure and leaves page as it is.
								LoginFailure.loginFailure(MediateRecordActivity.this);
							}else {
								// Undoes the increment from onPullUpToRefresh so the same page is
								// requested again. For example, with page 2 shown, a pull-up sets
								// page to 3, a failure sets it back to 2, and the next pull-up
								// asks for 3 again.
								if (upOrDown.equals("2")) page--;
								Toast.makeText(MediateRecordActivity.this, message,
										Toast.LENGTH_SHORT).show();
							}

						} else {
							if (upOrDown.equals("2")) page--;
							Toast.makeText(MediateRecordActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
						// Runs on every branch so the pull header or footer stops spinning.
						mediateRecordListView.onRefreshComplete();
					}
				});
	}

	/**
	 * 初始化用户界面
	 */
	private void initUI() {
		// caseId and isManger must be read before initData runs, because the request uses caseId
		// and the click handlers use both.
		caseId = getIntent().getStringExtra("caseId");
		isManger = getIntent().getBooleanExtra("isManger", false);

		ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(backImageViewClick);
		ImageView addRecordImgeView = (ImageView) findViewById(R.id.addRecordImgeView);
		addRecordImgeView.setOnClickListener(addRecordImgeViewClick);

		// The add icon is hidden when isManger is true and shown otherwise.
		if (isManger) {
			addRecordImgeView.setVisibility(View.GONE);
		} else {
			addRecordImgeView.setVisibility(View.VISIBLE);
		}

		mediateRecordListView = (PullToRefreshListView) findViewById(R.id.mediateRecordListView);
		mediateRecordAdapter = new MediateRecordAdapter(MediateRecordActivity.this, recordList);
		mediateRecordListView.setAdapter(mediateRecordAdapter);
		// BOTH turns on the pull-down header and the pull-up footer, whose labels are set below.
		mediateRecordListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置空时显示的内容
		View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
		mediateRecordListView.setEmptyView(emptyView);

		// 下拉进度条样式设置
		ILoadingLayout proxy = mediateRecordListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		proxy.setRefreshingLabel("正在载入...");// 刷新时
		proxy.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		// 上拉加载样式设置
		ILoadingLayout proxyFoot = mediateRecordListView.getLoadingLayoutProxy(false, true);
		proxyFoot.setPullLabel("上拉加载...");
		proxyFoot.setRefreshingLabel("正在载入...");
		proxyFoot.setReleaseLabel("放开加载...");

		// 添加下拉刷新
		mediateRecordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the date and time of this pull in abbreviated form.
				String text = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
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
		mediateRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 跳转到详情界面
				String recordId = recordList.get(position-1).getId();
				Intent intent = new Intent(MediateRecordActivity.this, AddRecordActivity.class);
				intent.putExtra("recordId", recordId);
				intent.putExtra("caseId", caseId);
				intent.putExtra("tag", "edit");
				intent.putExtra("isManger", isManger);
				// Request code 0 is not checked on return; onActivityResult reacts only to result
				// code 1001.
				startActivityForResult(intent, 0);
			}
		});
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads from page 1 when AddRecordActivity returns result code 1001.
		if(resultCode == 1001){
			// Setting upOrDown to "1" makes the callback clear recordList before refilling it, so
			// added or edited records do not appear twice.
			upOrDown = "1";
			page = 1;
			initData();
		}
	}

	View.OnClickListener addRecordImgeViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Adding sends only caseId and the "add" tag, with no recordId or isManger extra.
			Intent intent = new Intent(MediateRecordActivity.this, AddRecordActivity.class);
			intent.putExtra("caseId",caseId);
			intent.putExtra("tag", "add");
			startActivityForResult(intent, 0);
		}
	};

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
		return R.layout.activity_mediate_record;
	}
}
