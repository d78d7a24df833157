/*
 * Shows a searchable, paged list of organisation members from the mediator-list endpoint, plus a
 * pop-up filter panel that narrows it by region, mediation way and an excel_area value. Every load
 * goes through initData. It reads the search box and the shared filter fields, requests one page,
 * and then either replaces memberList (upOrDown "1") or appends to it (upOrDown "2") before
 * notifying PersonAdapter. Pull-down, the search icon, each text edit and the panel's confirm
 * button restart at page 1, while pull-up moves to the next page. The panel, PopWindow1, fills
 * five ListViews from separate requests, and its region lists cascade from province to city to
 * area, each reply creating the next adapter and loading the next level. Its tap handlers write
 * ids and selected positions into fragment fields, which outlive the panel and are read by the
 * next initData.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Context;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.adapter.PersonAdapter;
import com.pelritor.pluralisticmediation.model.Compose;
import com.pelritor.pluralisticmediation.model.OrganMember;
import com.pelritor.pluralisticmediation.model.ParameterItem;
import com.pelritor.pluralisticmediation.model.Province;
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

public class PersonSerachFragment extends Fragment {
    private View view;
    private PullToRefreshListView personListView;
    /**
     * Kept from onCreateView for the panel adapters' getView, which runs later, once a filter
     * panel has been built.
     */
    private LayoutInflater mInflater;
    /**
     * One-based page number sent as "page". Each fresh search sets it back to 1, and each pull-up
     * raises it by one before the request.
     */
    private int page = 1;
    /**
     * Rows per page, sent as "limit"; nothing here changes it.
     */
    private int limit = 10;
    /**
     * "1" makes the reply replace memberList and "2" makes it append. The action that starts a
     * load sets it, and the reply handler reads it again when the reply arrives.
     */
    private String upOrDown = "1";
    /**
     * Backing list shared with PersonAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list instance.
     */
    private ArrayList<OrganMember> memberList = new ArrayList<>();
    private PersonAdapter personAdapter;
    private EditText searchEditText;
    /**
     * Keyword sent with each load, copied from searchEditText at the start of initData.
     */
    private String search = "";
    private CustomProgressDialog progressDialog;
    /**
     * Summary labels inside the filter panel. Every PopWindow1 constructor reassigns them, so they
     * point into the most recently built panel.
     */
    private TextView diQuTextView;
    private TextView tiaoJieTypeTextView;
    private TextView shangChangTextView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        this.mInflater = inflater;
        // The root view is inflated and wired only while this field is null. A later onCreateView
        // returns the same tree, so the list contents, page and filters carry over instead of
        // reloading.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.fragment_person_serach, container, false);
            initUI();
            initData();
        }
        return view;
    }

    /**
     * Region ids picked in the panel. initData sends each one only while the matching
     * provinceItem, cityItem or areaItem is not -1; otherwise it sends "".
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    /**
     * Mediation way and excel_area value picked in the panel. Unlike the region ids they are sent
     * as they stand: "" until a row is chosen, and "" again after reset.
     */
    private String composeId = "";
    private String valueId = "";

    /**
     * Loads one page into memberList. The request carries the keyword, the three region ids (or ""
     * when no row is selected), excel_area, mediate_way, page and limit. The reply handler reads
     * upOrDown and page when the reply arrives, not when the request left.
     */
    private void initData() {
        // The box text is read on every load, pull-up included, so later pages use whatever is
        // typed at that moment.
        this.search = this.searchEditText.getText().toString();
        // A new progress dialog is stored on every call. A response only dismisses the dialog held
        // in the field at that time, so the dialog of a load still running is closed first.
        if (this.progressDialog != null) this.progressDialog.dismiss();
        this.progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        task.addParam("keyword", this.search);
        // Example: after a reset provinceItem is -1, so province_id goes out as "" even though
        // provinceId still holds the last id.
        if (this.provinceItem != -1) {
            task.addParam("province_id", this.provinceId);
        } else {
            task.addParam("province_id", "");
        }
        if (this.cityItem != -1) {
            task.addParam("city_id", this.cityId);
        } else {
            task.addParam("city_id", "");
        }
        if (this.areaItem != -1) {
            task.addParam("area_id", this.areaId);
        } else {
            task.addParam("area_id", "");
        }
        task.addParam("excel_area", this.valueId);
        task.addParam("mediate_way", this.composeId);
        // Example: starting from page 1, two pull-ups send page 3 with limit 10.
        task.addParam("page", this.page);
        task.addParam("limit", this.limit);
        // In every branch the callback ends by dismissing the current dialog and completing the
        // refresh, so any reply, good or bad, frees the list for the next pull.
        task.execute(ResourceConstants.API_MEMBER_MEDIATOR_LIST_URL, "GET", new HttpTaskCallBack() {
            public void callBack(HttpResult result) {
                // A result code of -1 takes the branch with the fixed toast. Any other code means
                // a body came back and is parsed for its own "code".
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        // org.json reads only "code" and "message" here. When code is "200",
                        // fastjson parses the full body a second time below.
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // code stays "" when the body is not JSON or has no "code" key. That case
                    // falls through to the toast branch, which then shows an empty message.
                    // a failed pull-up did not load its page: the next one asks for it again
                    if (!code.equals("200") && upOrDown.equals("2")) page--;
                    if (code.equals("200")) {

                        // The data field of BaseResult is this page's member array. A null data
                        // list is treated as no rows in both modes.
                        BaseResult<ArrayList<OrganMember>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<OrganMember>>>() {
                                });
                        // On refresh the list is emptied even when data is null, so a first page
                        // with no rows leaves the list empty and the empty view appears.
                        if (upOrDown.equals("1")) {
                            ArrayList<OrganMember> tempList = baseResult.getData();
                            memberList.clear();
                            if (tempList != null) memberList.addAll(tempList);
                            personAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<OrganMember> tempList = baseResult.getData();
                            // An append happens only when rows came back. An empty page leaves
                            // both the list and the adapter untouched.
                            if (tempList != null && tempList.size() > 0) {
                                memberList.addAll(tempList); // 加载更多数据
                                personAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (code.equals("401")) {
                        // A "401" code hands off to LoginFailure, and the dialog and refresh
                        // indicator are still closed below.
                        LoginFailure.loginFailure(getContext());
                    } else {
                        // Any other code shows the server's message text as a short toast.
                        Toast.makeText(getContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Example: a pull-up from page 1 sets page 2. With no reply it drops back to
                    // 1, so the next pull-up asks for page 2 again.
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常",
                            Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
                personListView.onRefreshComplete();
            }
        });
    }

    /**
     * Wires the member list, the pull-to-refresh labels, the search box, the search icon and the
     * panel opener. onCreateView runs this before the first initData, which needs searchEditText
     * and personAdapter to exist.
     */
    private void initUI() {
        personListView = (PullToRefreshListView) this.view.findViewById(R.id.personListView);
        personAdapter = new PersonAdapter(getContext(), memberList);
        personListView.setAdapter(personAdapter);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, null);
        personListView.setEmptyView(emptyView);
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset of one maps a list position back to memberList: the first member is
                // reported at position 1.
                OrganMember member = memberList.get(position - 1);
                String memberId = member.getId();
                Intent intent = new Intent(getContext(), PersonalDetailActivity.class);
                intent.putExtra("id", memberId);
                startActivity(intent);
            }
        });

        // BOTH enables pull-down and pull-up. The listener below turns them into a page-1 reload
        // and a next-page load.
        personListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout headLabels = personListView.getLoadingLayoutProxy(true, false);
        headLabels.setPullLabel("下拉刷新...");
        headLabels.setRefreshingLabel("正在载入...");
        headLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout bottomLabels = personListView.getLoadingLayoutProxy(false, true);
        bottomLabels.setPullLabel("上拉加载...");
        bottomLabels.setRefreshingLabel("正在载入...");
        bottomLabels.setReleaseLabel("放开加载...");

        personListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the header's last-updated label to the moment of this pull, with both date
                // and time in abbreviated form.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // page is incremented before the request. It is rolled back if the request fails,
                // not if it returns no rows.
                page++;
                initData();
            }
        });

        // The search icon and each text change both start a page-1 load with the current text and
        // filters.
        ImageView img1 = (ImageView) this.view.findViewById(R.id.img1);
        img1.setOnClickListener(img1Click);
        this.searchEditText = (EditText) this.view.findViewById(R.id.searchEditText);
        // Each tap on layout1 opens a newly built filter panel.
        RelativeLayout xuanZeRelativeLayout = (RelativeLayout) this.view.findViewById(R.id.layout1);
        xuanZeRelativeLayout.setOnClickListener(layout1Click);
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit to the search box fires a request; a new search starts again from
                // the first page.
                upOrDown = "1";
                page = 1;
                initData();
            }
        });
    }

    /**
     * The search icon reloads with the current keyword and filters.
     */
    View.OnClickListener img1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // a new search starts again from the first page
            upOrDown = "1";
            page = 1;
            initData();
        }
    };

    /**
     * Builds a fresh PopWindow1 on every tap. That reloads provinces and rebuilds the panel
     * adapters, while the chosen filter ids and positions survive in fragment fields.
     */
    View.OnClickListener layout1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopWindow1 popWindow1 = new PopWindow1(getContext());
            // v is the view with id layout1, and View.findViewById returns the view itself when
            // its own id matches, so the panel anchors to v.
            popWindow1.showPopupWindow(v.findViewById(R.id.layout1));
        }
    };

    /**
     * Panel list views and adapters. Every PopWindow1 constructor reassigns them, and the tab
     * handlers and region callbacks below use them.
     */
    private ListView provinceLv;
    private ListView cityLv;
    private ListView areaLv;
    private ListView composeLv;
    private ListView interestLv;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    private ComposeAdapter composeAdapter;
    private ParameterAdapter parameterAdapter;

    /**
     * Data behind the panel adapters, read by position. Each loader clears and refills its list in
     * place; the city and area levels reuse the Province model.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<Province> cityList = new ArrayList<>();
    private ArrayList<Province> areaList = new ArrayList<>();
    private ArrayList<Compose> composeList = new ArrayList<>();
    private ArrayList<ParameterItem> parameterList = new ArrayList<>();

    /**
     * Full-screen filter panel. Its constructor inflates the layout, points the fragment's label,
     * list and adapter fields at the new views, wires the reset, confirm, row and tab handlers,
     * and starts the province request.
     */
    class PopWindow1 extends PopupWindow {
        private View conentView;
        private boolean isShow;

        public PopWindow1(Context mContext) {
            //获取PopupWindow的布局文件
            conentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.begin_order_popup, null);
            diQuTextView = (TextView) conentView.findViewById(R.id.diQuTextView);
            tiaoJieTypeTextView = (TextView) conentView.findViewById(R.id.tiaoJieTypeTextView);
            shangChangTextView = (TextView) conentView.findViewById(R.id.shangChangTextView);
            TextView chongzhiTextView = (TextView) conentView.findViewById(R.id.chongzhiTextView);
            // Reset clears every region position, the compose and value ids and the three labels.
            // The region id strings stay, but the -1 positions keep them out of the next request.
            // Nothing is loaded until confirm.
            chongzhiTextView.setOnClickListener(new View.OnClickListener() { // 重置
                @Override
                public void onClick(View v) {
                    provinceItem = -1;
                    cityItem = -1;
                    areaItem = -1;
                    // provinceAdapter is created in this same constructor, so it is set by the
                    // time reset can be tapped.
                    provinceAdapter.setSelectItem(-1);
                    provinceAdapter.notifyDataSetInvalidated();
                    // the city and area adapters come with the first region replies
                    if (cityAdapter != null) {
                        cityAdapter.setSelectItem(-1);
                        cityAdapter.notifyDataSetInvalidated();
                    }
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(-1);
                        areaAdapter.notifyDataSetInvalidated();
                    }
                    valueId = "";
                    composeId = "";
                    diQuTextView.setText("请选择");
                    tiaoJieTypeTextView.setText("请选择");
                    shangChangTextView.setText("请选择");
                }
            });
            TextView sureTextview = (TextView) conentView.findViewById(R.id.sureTextView);
            sureTextview.setOnClickListener(new View.OnClickListener() { // 确定
                @Override
                public void onClick(View v) {
                    // Confirm applies the filters with a fresh page-1 load, then closes the panel.
                    upOrDown = "1";
                    page = 1;
                    initData();
                    dismiss();
                }
            });
            provinceLv = (ListView) conentView.findViewById(R.id.provinceLv);
            cityLv = (ListView) conentView.findViewById(R.id.cityLv);
            areaLv = (ListView) conentView.findViewById(R.id.areaLv);
            composeLv = (ListView) conentView.findViewById(R.id.composeLv);
            interestLv = (ListView) conentView.findViewById(R.id.interestLv);
            // All three adapters start over empty lists. Provinces are requested below, while the
            // compose and parameter data load only when their tab is tapped.
            provinceAdapter = new ProvinceAdapter();
            provinceLv.setAdapter(provinceAdapter);
            // 调解类型数据
            composeAdapter = new ComposeAdapter();
            composeLv.setAdapter(composeAdapter);
            parameterAdapter = new ParameterAdapter();
            interestLv.setAdapter(parameterAdapter);

            // Provinces load first. Their callback creates cityAdapter, then loads cities, whose
            // callback creates areaAdapter. Until then the reset and click handlers find them null.
            initPrinceData();

            // Choosing a province drops any city and area choice, both positions and ids. The
            // region label then shows the province name and that province's cities are requested.
            provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    provinceAdapter.setSelectItem(position);
                    provinceAdapter.notifyDataSetInvalidated();
                    // 切换了可以，city清空，area清空
                    cityAdapter.setSelectItem(-1);
                    cityAdapter.notifyDataSetInvalidated();
                    // areaAdapter is only created by the first city reply, so it may still be null
                    // here.
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(-1);
                        areaAdapter.notifyDataSetInvalidated();
                    }
                    provinceItem = position;
                    cityItem = -1;
                    areaItem = -1;

                    provinceId = provinceList.get(position).getId();
                    String name = provinceList.get(position).getName();
                    cityId = "";
                    areaId = "";
                    diQuTextView.setText(name);
                    initCityData(provinceId);
                }
            });
            // Choosing a city drops the area choice and requests that city's areas. The region
            // label now shows the city name.
            cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    cityAdapter.setSelectItem(position);
                    cityAdapter.notifyDataSetInvalidated();
                    // 切换了可以，area清空
                    areaAdapter.setSelectItem(-1);
                    areaAdapter.notifyDataSetInvalidated();
                    cityItem = position;
                    areaItem = -1;

                    cityId = cityList.get(position).getId();
                    String name = cityList.get(position).getName();
                    areaId = "";
                    diQuTextView.setText(name);
                    initAreaData(cityId);
                }
            });
            // Area is the last level. It records the position and id and shows the area name, with
            // no further request.
            areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    areaAdapter.setSelectItem(position);
                    areaAdapter.notifyDataSetInvalidated();
                    areaItem = position;

                    areaId = areaList.get(position).getId();
                    String name = areaList.get(position).getName();
                    diQuTextView.setText(name);
                }
            });

            // The tapped row's id becomes mediate_way on the next load.
            composeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    composeAdapter.setSelectItem(position);
                    composeAdapter.notifyDataSetInvalidated();
                    composeId = composeList.get(position).getId();
                    String name = composeList.get(position).getName();
                    tiaoJieTypeTextView.setText(name);
                }
            });
            // The row's value, not an id, becomes excel_area on the next load.
            interestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    parameterAdapter.setSelectItem(position);
                    parameterAdapter.notifyDataSetInvalidated();
                    valueId = parameterList.get(position).getValue();
                    String name = parameterList.get(position).getName();
                    shangChangTextView.setText(name);
                }
            });

            // Tab arrows. The handlers below give the active tab the selected arrow and the other
            // two the plain one.
            addressImg = (ImageView) conentView.findViewById(R.id.addressImg);
            composeImg = (ImageView) conentView.findViewById(R.id.composeImg);
            parameterImg = (ImageView) conentView.findViewById(R.id.parameterImg);
            RelativeLayout addressLayout = (RelativeLayout) conentView.findViewById(R.id.addressLayout);
            addressLayout.setOnClickListener(addressLayoutClick);

            RelativeLayout composeLayout = (RelativeLayout) conentView.findViewById(R.id.composeLayout);
            composeLayout.setOnClickListener(composeLayoutClick);
            RelativeLayout interestingLayout = (RelativeLayout) conentView.findViewById(R.id.interestingLayout);
            interestingLayout.setOnClickListener(interestingLayoutClick);

            //导入布局
            setContentView(conentView);
            //设置宽
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置高
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置是否可以获得点击
            setFocusable(true);
            setOutsideTouchable(true);
            //刷新状态，更新位置
            update();
            //实例化一个ColorDrawable透明色值
            ColorDrawable dw = new ColorDrawable(0000000000);
            //设置背景
            setBackgroundDrawable(dw);
        }

        /**
         * 显示popupWindow
         */
        public void showPopupWindow(View parent) {
            // Works as a toggle: shown below the anchor when hidden, dismissed otherwise. The
            // horizontal offset is the width stored in the anchor's LayoutParams.
            if (!isShowing()) {
                // 以下拉方式显示popupwindow
                this.showAsDropDown(parent, parent.getLayoutParams().width, 0);
            } else {
                this.dismiss();
            }
        }
    }

    private ImageView addressImg;
    private ImageView composeImg;
    private ImageView parameterImg;
    /**
     * Region tab. It shows the three region lists and hides the other two; no fetch is needed
     * because the constructor already started the region cascade.
     */
    View.OnClickListener addressLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            provinceLv.setVisibility(View.VISIBLE);
            cityLv.setVisibility(View.VISIBLE);
            areaLv.setVisibility(View.VISIBLE);
            composeLv.setVisibility(View.GONE);
            interestLv.setVisibility(View.GONE);
            addressImg.setImageResource(R.mipmap.icon_search_arrow_select);
            composeImg.setImageResource(R.mipmap.icon_search_arrow);
            parameterImg.setImageResource(R.mipmap.icon_search_arrow);
        }
    };
    /**
     * Compose tab. It shows only the category list and fetches it again on every tap, replacing
     * composeList.
     */
    View.OnClickListener composeLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            provinceLv.setVisibility(View.GONE);
            cityLv.setVisibility(View.GONE);
            areaLv.setVisibility(View.GONE);
            interestLv.setVisibility(View.GONE);
            composeLv.setVisibility(View.VISIBLE);
            addressImg.setImageResource(R.mipmap.icon_search_arrow);
            composeImg.setImageResource(R.mipmap.icon_search_arrow_select);
            parameterImg.setImageResource(R.mipmap.icon_search_arrow);
            initCompose();
        }
    };
    /**
     * Parameter tab. It shows only the value list and fetches the EXCEL_AREA items again on every
     * tap.
     */
    View.OnClickListener interestingLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            provinceLv.setVisibility(View.GONE);
            cityLv.setVisibility(View.GONE);
            areaLv.setVisibility(View.GONE);
            composeLv.setVisibility(View.GONE);
            interestLv.setVisibility(View.VISIBLE);
            addressImg.setImageResource(R.mipmap.icon_search_arrow);
            composeImg.setImageResource(R.mipmap.icon_search_arrow);
            parameterImg.setImageResource(R.mipmap.icon_search_arrow_select);
            initParameter();
        }
    };

    /**
     * The five panel adapters share one pattern. Each counts a fragment list, inflates a fresh
     * layout_address_item row per getView, and highlights a single position. getItem and getItemId
     * return null and 0, so the click handlers index their lists directly.
     */
    class ProvinceAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted. After setSelectItem a notify call is needed to redraw,
         * as every click handler does.
         */
        private int selectItem = -1;

        public void setSelectItem(int item) {
            this.selectItem = item;
        }

        @Override
        public int getCount() {
            return provinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each bind inflates a new row.
            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = provinceList.get(position).getName();
            // An empty or null name leaves the text the layout gives the row.
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            // The selected row gets one fixed background and every other row a second.
            if (position == selectItem) {
                relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Same pattern over composeList; its highlight is kept until the panel is rebuilt.
     */
    class ComposeAdapter extends BaseAdapter {
        private int selectItem = -1;

        public void setSelectItem(int item) {
            this.selectItem = item;
        }

        @Override
        public int getCount() {
            return composeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);

            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = composeList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Same pattern over parameterList.
     */
    class ParameterAdapter extends BaseAdapter {
        private int selectItem = -1;

        public void setSelectItem(int item) {
            this.selectItem = item;
        }

        @Override
        public int getCount() {
            return parameterList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);

            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = parameterList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Same pattern over cityList. Each province reply puts a new instance on cityLv, which starts
     * with no highlight.
     */
    class CityAdapter extends BaseAdapter {
        private int selectItem = -1;

        public void setSelectItem(int item) {
            this.selectItem = item;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = cityList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Same pattern over areaList. Each city reply puts a new instance on areaLv, which starts with
     * no highlight.
     */
    class AreaAdapter extends BaseAdapter {
        private int selectItem = -1;

        public void setSelectItem(int item) {
            this.selectItem = item;
        }

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = areaList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                relativeLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Fetches the parameter items with pid EXCEL_AREA and replaces parameterList. A reply whose
     * code is not "200", including a body that fails to parse, goes to LoginFailure. A result code
     * of -1 is dropped without a message.
     */
    public void initParameter() {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", "EXCEL_AREA");
        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET", new HttpTaskCallBack() {
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        String message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<ParameterItem>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {
                                });
                        ArrayList<ParameterItem> tempList = baseResult.getData();
                        parameterList.clear();
                        parameterList.addAll(tempList);
                        parameterAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Fetches the case categories, with no parameters, into composeList. The reply handling is the
     * same as in initParameter.
     */
    public void initCompose() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_CASE_CATEGORY_LIST_URL, "GET", new HttpTaskCallBack() {
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        String message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Compose>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Compose>>>() {
                                });
                        ArrayList<Compose> tempList = baseResult.getData();
                        composeList.clear();
                        composeList.addAll(tempList);
                        composeAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the top-level regions (no pid) and starts the cascade. It puts a new CityAdapter on
     * cityLv, sets provinceId to the first province and requests that province's cities.
     * provinceItem is not touched here.
     */
    public void initPrinceData() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        String message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> tempList = baseResult.getData();
                        provinceList.clear();
                        provinceList.addAll(tempList);
                        provinceAdapter.notifyDataSetChanged();
                        cityAdapter = new CityAdapter();
                        cityLv.setAdapter(cityAdapter);
                        provinceId = provinceList.get(0).getId();
                        initCityData(provinceId);
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Fetches the children of pid from the region endpoint into cityList. It then puts a fresh
     * AreaAdapter on areaLv, which clears any area highlight before the areas arrive.
     */
    public void initCityData(String pid) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", pid);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        String message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> tempList = baseResult.getData();
                        cityList.clear();
                        cityList.addAll(tempList);
                        cityAdapter.notifyDataSetChanged();
                        areaAdapter = new AreaAdapter();
                        areaLv.setAdapter(areaAdapter);
                        // The first city's areas, if there is a city, are preloaded.
                        if (cityList.size() > 0) {
                            // cityId is overwritten with the first city's id and used as the pid
                            // for the area request.
                            cityId = cityList.get(0).getId();
                            initAreaData(cityId);
                        }
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Fetches the children of a city id into areaList. It relies on areaAdapter existing, which
     * initCityData guarantees by creating it before calling here.
     */
    public void initAreaData(String pid) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", pid);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result.result);
                        code = object.getString("code");
                        String message = object.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> tempList = baseResult.getData();
                        areaList.clear();
                        areaList.addAll(tempList);
                        areaAdapter.notifyDataSetChanged();
                        // areaId is filled with the first area, if any, but it is only sent once
                        // areaItem is set by a tap.
                        if (areaList.size() > 0) areaId = areaList.get(0).getId();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Selected positions in the three region lists, with -1 meaning none. initData uses them only
     * to decide whether the matching ids are sent. Reset sets all three to -1, and a province or
     * city tap clears the levels below it.
     */
    private int provinceItem = -1;
    private int cityItem = -1;
    private int areaItem = -1;

}
