/*
 * Shows a searchable, paginated list of organs fetched from the server, with filters for region,
 * mediation method and an "excel_area" parameter chosen in a drop-down popup. Every reload goes
 * through initData, which reads the search box and the filter fields, sends one GET request and,
 * depending on upOrDown, either replaces organList or appends a page to it. The popup loads its
 * region lists as a cascade: provinces, then the first province's cities, then the first city's
 * areas. It writes its choices into fields of the fragment. The region adapters mirror their
 * selection into provinceItem, cityItem and areaItem, which decide whether initData sends each
 * region id or an empty string.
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
import com.pelritor.pluralisticmediation.adapter.OrgAdapter;
import com.pelritor.pluralisticmediation.model.Compose;
import com.pelritor.pluralisticmediation.model.Organ;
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

public class OrgSearchFragment extends Fragment {

    
    /**
     * Kept from onCreateView and used by every popup adapter to inflate its rows, so onCreateView
     * must have run before any popup is built.
     */
    private LayoutInflater mInflater;
    private View view;
    /**
     * One-based page number sent with each list request. Every fresh search resets it to 1, and
     * each pull-up advances it by one.
     */
    private int page = 1;
    /**
     * Page size sent as "limit". With the default 10, the first pull-up after a fresh search asks
     * for page 2 with limit 10.
     */
    private int limit = 10;
    private PullToRefreshListView orgListView;
    /**
     * "1" makes the next reply replace organList and "2" makes it append. The reply callback also
     * checks for "2" to decide whether to roll page back after a failure.
     */
    private String upOrDown = "1";
    private OrgAdapter orgAdapter;
    private EditText searchEditText;
    /**
     * Refreshed from searchEditText at the start of every initData call and sent as "keyword".
     */
    private String search = "";
    /**
     * A region id can hold a value while its matching selection field is -1. initData sends it
     * only after a row in that list has been tapped.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    /**
     * Id of the chosen mediation method, sent as "mediate_way" on every request whether or not a
     * row was tapped. It is empty until a method is chosen and again after reset.
     */
    private String composeId = "";
    /**
     * Holds the value, not the id, of the chosen parameter item, and is sent as "excel_area" on
     * every request.
     */
    private String valueId = "";
    private CustomProgressDialog progressDialog;
    /**
     * Backs orgAdapter directly, so it is changed in place and never replaced. The row click
     * listener also indexes into it.
     */
    private ArrayList<Organ> organList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        // The view is built only once. When the fragment's view is requested again, the same view
        // comes back with its list and filters intact and no new request is sent.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_org_search, container, false);
            // initUI must run before initData, because initData reads searchEditText and its
            // callback calls orgListView.onRefreshComplete.
            initUI();
            initData();
        }

        return view;
    }


    /**
     * Sends the organ list request with the current keyword, filters and page, then merges the
     * reply into organList according to upOrDown. Every trigger sets upOrDown and page first and
     * then calls this: first show, pull-down, pull-up, a search edit, the search icon and popup
     * confirm.
     */
    private void initData() {

        search = searchEditText.getText().toString();
        // the dialog of a load still running is closed before the next one shows its own
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());


        task.addParam("keyword",search);
        // For example, after the popup preloads the first province, provinceId holds that
        // province's id but provinceItem is still -1, so "province_id" goes out empty until a
        // province row is tapped.
        if (provinceItem != -1) {

            task.addParam("province_id",provinceId);
        } else {
            task.addParam("province_id","");
        }
        if (cityItem != -1) {

            task.addParam("city_id",cityId);
        } else {
            task.addParam("city_id","");
        }

        if (areaItem != -1) {
            task.addParam("area_id",areaId);
        } else {
            task.addParam("area_id","");
        }
        task.addParam("excel_area",valueId);
        task.addParam("mediate_way",composeId);
        // The first load, for example, sends page 1 and limit 10.
        task.addParam("page",page);
        task.addParam("limit",limit);

        // The callback dismisses progressDialog as it stands when the reply arrives, which is the
        // dialog of the latest request.
        task.execute(ResourceConstants.API_ORGAN_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A result code of -1 skips all parsing and goes to the network error toast below.
                if (result.code != -1) {

                    String code = "",message = "";
                    try {
                        //转Json
                        JSONObject jsonObject = new JSONObject(result.result);
                        //获得返回码
                        code = jsonObject.getString("code");
                        //获得返回信息
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If the body is not JSON with a "code", code stays "" and this falls to the
                    // error branch. That branch shows the empty message unless code is "401".
                    // a failed pull-up did not load its page: the next one asks for it again
                    if (!code.equals("200") && upOrDown.equals("2")) page--;
                    if (code.equals("200")) { // 请求服务器成功
                        // The full body is parsed a second time, now with fastjson, into a typed
                        // result whose data is the list of organs.
                        BaseResult<ArrayList<Organ>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Organ>>>() {});


                        // For a pull-down or a new search, the list is emptied and refilled. A
                        // reply with null data therefore leaves it empty, and the empty view
                        // shows.
                        if (upOrDown.equals("1")) {
                            ArrayList<Organ> list = baseResult.getData();
                            organList.clear();
                            if (list != null) organList.addAll(list);
                            orgAdapter.notifyDataSetChanged();

                        } else if (upOrDown.equals("2")) {
                            ArrayList<Organ> moreList = baseResult.getData();

                            // Null or empty pages add no rows and the adapter is not notified.
                            if (moreList != null && moreList.size() > 0) {

                                organList.addAll(moreList);
                                orgAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // The code "401" goes through LoginFailure. Any other non-200 code shows
                        // the server's message as a toast.
                        if (code.equals("401")) {
                            LoginFailure.loginFailure(getContext());
                        } else {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Both steps run after every reply that reaches this callback, whichever branch
                // ran, so the spinner and the pull indicator stop.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }


    /**
     * Wires the list, search box, search icon, filter button and pull-to-refresh listeners. All of
     * them end in initData except the filter button, which opens a PopWindow1.
     */
    private void initUI() {

        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        // The adapter shares organList, so changes to the list show after notifyDataSetChanged.
        orgAdapter = new OrgAdapter(getContext(), organList);
        orgListView.setAdapter(orgAdapter);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, null);
        // The empty view is inflated with the activity's inflater and shows whenever organList has
        // no rows.
        orgListView.setEmptyView(emptyView);
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one before indexing organList, so row 1
                // opens organList.get(0). That organ's id goes to OrgDetailActivity as the "id"
                // extra.
                String organId = organList.get(position - 1).getId();
                Intent intent = new Intent(getContext(), OrgDetailActivity.class);
                intent.putExtra("id", organId);
                startActivity(intent);
            }
        });


        // Tapping layout1 opens the filter popup beneath it.
        RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        layout1.setOnClickListener(layout1Click);

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);


        ImageView img1 = (ImageView) view.findViewById(R.id.img1);
        img1.setOnClickListener(img1Click);


        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        // These labels apply only to the header shown on pull-down.
        ILoadingLayout startLabels = orgListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示


        // These labels apply only to the footer shown on pull-up.
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示



        // Both directions set upOrDown and page before calling initData, because the callback
        // reads them when the reply arrives.
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The current date and time, abbreviated, become the header's last-updated text
                // before the refresh starts.
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request. A failed pull-up rolls it back; an empty one
                // leaves it advanced.
                upOrDown = "2";
                page++;
                initData();
            }
        });


        // Only afterTextChanged acts; the other two callbacks are empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit, one per typed character, starts a new request and a new progress dialog.
            // Requests run one after another, so the reply to the last edit decides the list.
            @Override
            public void afterTextChanged(Editable s) {
                // a new search starts again from the first page
                upOrDown = "1";
                page = 1;
                initData();

            }
        });


    }

    /**
     * The search icon reruns the current keyword from page 1 with whatever filters are set.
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
     * Each tap builds a new PopWindow1. Its constructor rebinds the shared list views, text views
     * and adapters and reloads the provinces.
     */
    View.OnClickListener layout1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PopWindow1 win = new PopWindow1(getContext());
            // findViewById on a view returns that view itself when its id matches, so layout1 here
            // is the clicked view v.
            RelativeLayout layout1 = (RelativeLayout) v.findViewById(R.id.layout1);
            win.showPopupWindow(layout1);

        }
    };

    /**
     * Arrow icons of the popup's three tabs. The tab listeners swap their images to mark the open
     * tab.
     */
    private ImageView addressImg, composeImg, parameterImg;

    /**
     * These fields are replaced each time a PopWindow1 is built. The city and area adapters are
     * built later, in the province and city load callbacks.
     */
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    private ParameterAdapter parameterAdapter;
    private ComposeAdapter composeAdapter;
    /**
     * Popup labels showing the chosen region, method and parameter names. Reset puts the "请选择"
     * text back in all three.
     */
    private TextView diQuTextView, tiaoJieTypeTextView, shangChangTextView;
    /**
     * All three region lists hold Province items: the provinces, the cities of one province and
     * the areas of one city. Each is filled from the same region endpoint.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<Province> cityList = new ArrayList<>();
    private ArrayList<Province> areaList = new ArrayList<>();
    private ArrayList<Compose> composeList = new ArrayList<>();
    private ArrayList<ParameterItem> parameterList = new ArrayList<>();
    /**
     * Bound to the views of the most recently built popup. The tab listeners toggle their
     * visibility.
     */
    private ListView provinceLv, cityLv, areaLv, composeLv, interestLv;

    /**
     * Full-screen drop-down holding the filter tabs, the five lists and the reset and confirm
     * buttons. Its constructor binds all of its views to the fragment's fields and starts the
     * province load, so a popup must be built before any tab or list listener can run.
     */
    class PopWindow1 extends PopupWindow {

        private boolean isShow;
        private View conentView;

        /**
         * The context is used only to obtain the inflater for the popup layout.
         */
        public PopWindow1(final Context mContext) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.begin_order_popup, null);

            // 第一部分
            diQuTextView = (TextView) conentView.findViewById(R.id.diQuTextView);
            tiaoJieTypeTextView = (TextView) conentView.findViewById(R.id.tiaoJieTypeTextView);
            shangChangTextView = (TextView) conentView.findViewById(R.id.shangChangTextView);

            // Reset changes the filter state only. It leaves the popup open and sends no request.
            TextView chongzhiTextView = (TextView) conentView.findViewById(R.id.chongzhiTextView);
            chongzhiTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset clears the region selection and the method and parameter values, so
                    // the next request sends empty filters. The city and area adapters used here
                    // are created in the province and city load callbacks, so they are still null
                    // until those loads have finished.
                    provinceItem = -1;
                    cityItem = -1;
                    areaItem = -1;

                    provinceAdapter.setSelectItem(-1);
                    provinceAdapter.notifyDataSetInvalidated();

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

            // The confirm button is the only popup control that reloads the organ list.
            TextView sureTextView = (TextView) conentView.findViewById(R.id.sureTextView);
            sureTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent before the popup closes, from the first page. Filters
                    // chosen and then dismissed without confirming still apply on the next request
                    // from any other trigger.
                    upOrDown = "1";
                    page = 1;
                    initData();
                    dismiss();
                }
            });

            // 第二部分
            provinceLv = (ListView) conentView.findViewById(R.id.provinceLv);
            cityLv = (ListView) conentView.findViewById(R.id.cityLv);
            areaLv = (ListView) conentView.findViewById(R.id.areaLv);
            composeLv = (ListView) conentView.findViewById(R.id.composeLv);
            interestLv = (ListView) conentView.findViewById(R.id.interestLv);
            // 初始数据
            provinceAdapter = new ProvinceAdapter();
            // All three adapters are attached at once. The method and parameter lists are filled
            // only when their tab is tapped.
            provinceLv.setAdapter(provinceAdapter);

            composeAdapter = new ComposeAdapter();
            composeLv.setAdapter(composeAdapter);

            parameterAdapter = new ParameterAdapter();
            interestLv.setAdapter(parameterAdapter);

            // Starts the region cascade. Each list fills when its reply arrives, not here.
            initPrinceData();

            // 省 listview item点击
            provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a province clears the city and area selections, so only
                    // province_id is sent until a city is tapped. The cities of the new province
                    // are then loaded.
                    provinceAdapter.setSelectItem(position);
                    provinceAdapter.notifyDataSetInvalidated();

                    cityAdapter.setSelectItem(-1);
                    cityAdapter.notifyDataSetInvalidated();
                    // the area adapter comes with the first city reply
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(-1);
                        areaAdapter.notifyDataSetInvalidated();
                    }
                    provinceId = provinceList.get(position).getId();

                    String name = provinceList.get(position).getName();
                    // Both ids are cleared here, but the reply of initCityData sets cityId again
                    // to the first city of the new list.
                    cityId = "";
                    areaId = "";
                    diQuTextView.setText(name);
                    initCityData(provinceId);

                }
            });

            //市 listview item 点击
            cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a city clears the area selection and loads that city's areas, so
                    // area_id stays empty until an area is tapped.
                    cityAdapter.setSelectItem(position);
                    cityAdapter.notifyDataSetInvalidated();

                    areaAdapter.setSelectItem(-1);
                    areaAdapter.notifyDataSetInvalidated();

                    cityId = cityList.get(position).getId();
                    String name = cityList.get(position).getName();
                    areaId = "";
                    diQuTextView.setText(name);
                    initAreaData(cityId);
                }
            });

            //区 listview item 点击
            areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    areaAdapter.setSelectItem(position);
                    areaAdapter.notifyDataSetInvalidated();
                    // An area tap only records the id and label. No further list is loaded.
                    areaId = areaList.get(position).getId();
                    String name = areaList.get(position).getName();
                    diQuTextView.setText(name);

                }
            });



            //调解方式 listview item 点击
            composeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Method selection is not copied into a field like provinceItem, so composeId
                    // alone carries this filter.
                    composeAdapter.setSelectItem(position);
                    composeAdapter.notifyDataSetInvalidated();
                    // Selection is kept by position. The list reloads on each tap of its tab, so
                    // the highlight stays on the same row index even if the rows change.
                    composeId = composeList.get(position).getId();
                    String name = composeList.get(position).getName();
                    tiaoJieTypeTextView.setText(name);

                }
            });

            // Parameter rows carry a value as well as a name, and the value is what the request
            // sends.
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



            // 第三部分
            addressImg = (ImageView) conentView.findViewById(R.id.addressImg);
            composeImg = (ImageView) conentView.findViewById(R.id.composeImg);
            parameterImg = (ImageView) conentView.findViewById(R.id.parameterImg);

            // The three tab headers switch between the region lists, the method list and the
            // parameter list.
            RelativeLayout addressLayout = (RelativeLayout) conentView.findViewById(R.id.addressLayout);
            addressLayout.setOnClickListener(addressLayoutClick);

            RelativeLayout composeLayout = (RelativeLayout) conentView.findViewById(R.id.composeLayout);
            composeLayout.setOnClickListener(composeLayoutClick);

            RelativeLayout interestingLayout = (RelativeLayout) conentView.findViewById(R.id.interestingLayout);
            interestingLayout.setOnClickListener(interestingLayoutClick);

            // The popup's size is set to match the parent in both directions.
            setContentView(conentView);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // Focusable and outside-touchable, so a touch outside the popup can dismiss it. The
            // background is color 0, which is fully transparent.
            setFocusable(true);
            setOutsideTouchable(true);
            update();

            ColorDrawable dw = new ColorDrawable(0);
            setBackgroundDrawable(dw);

        }

        /**
         * Shows the popup below parent, shifted right by the value of the anchor's layout-param
         * width, or dismisses it if it is already showing.
         */
        public void showPopupWindow(View parent) {
            if (!isShowing()) {
                showAsDropDown(parent, parent.getLayoutParams().width, 0);
            } else {
                dismiss();
            }
        }
    }

    /**
     * The region tab shows the three region lists side by side and hides the other two. It sends
     * no request, because the regions loaded when the popup was built.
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
     * The method tab reloads the method list from the server on every tap.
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
     * The parameter tab reloads the parameter list from the server on every tap.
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
     * Row adapter for provinces. All five adapters inflate a fresh row on each call without
     * reusing convertView. They paint the selected position grey (#dddddd) and every other row
     * white.
     */
    class ProvinceAdapter extends BaseAdapter {

        private int selectItem = -1;

        /**
         * Also writes provinceItem, which initData checks before sending province_id. Passing -1
         * clears both.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
            provinceItem = selectItem;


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

            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout provinceLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view.findViewById(R.id.addressNameTextView);
            String proviceName = provinceList.get(position).getName();
            if (!TextUtils.isEmpty(proviceName)) {
                addressNameTextView.setText(proviceName);
            }

            if (position == selectItem) {
                provinceLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                provinceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }
    }

    /**
     * Same as the province adapter, but over cityList and mirroring cityItem.
     */
    class CityAdapter extends BaseAdapter {

        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
            cityItem = selectItem;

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
            RelativeLayout provinceLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view.findViewById(R.id.addressNameTextView);
            String proviceName = cityList.get(position).getName();
            if (!TextUtils.isEmpty(proviceName)) {
                addressNameTextView.setText(proviceName);
            }

            if (position == selectItem) {
                provinceLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                provinceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }
    }

    /**
     * Same as the province adapter, but over areaList and mirroring areaItem.
     */
    class AreaAdapter extends BaseAdapter {

        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
            areaItem = selectItem;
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
            RelativeLayout provinceLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view.findViewById(R.id.addressNameTextView);
            String proviceName = areaList.get(position).getName();
            if (!TextUtils.isEmpty(proviceName)) {
                addressNameTextView.setText(proviceName);
            }

            if (position == selectItem) {
                provinceLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                provinceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }
    }

    /**
     * Keeps its selection only locally. composeId carries the chosen method into the request.
     */
    class ComposeAdapter extends BaseAdapter {

        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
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

            RelativeLayout provinceLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view.findViewById(R.id.addressNameTextView);

            String proviceName = composeList.get(position).getName();

            if (!TextUtils.isEmpty(proviceName)) {
                addressNameTextView.setText(proviceName);
            }

            if (position == selectItem) {
                provinceLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                provinceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }
    }

    class ParameterAdapter extends BaseAdapter {

        private int selectItem = -1;

        /**
         * Keeps its selection only locally. valueId carries the chosen parameter into the request.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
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

            RelativeLayout provinceLayout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view.findViewById(R.id.addressNameTextView);

            String proviceName = parameterList.get(position).getName();

            if (!TextUtils.isEmpty(proviceName)) {
                addressNameTextView.setText(proviceName);
            }

            if (position == selectItem) {
                provinceLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                provinceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }
    }

    /**
     * Loads the parameter items under pid "EXCEL_AREA" and replaces parameterList with them. Any
     * non-"200" code calls LoginFailure, and a result code of -1 leaves the list unchanged with no
     * toast.
     */
    public void initParameter() {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid","EXCEL_AREA");
        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {

                    String code = "", message = "";

                    try {
                        JSONObject jsonObject = new JSONObject(result.result);

                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {

                        BaseResult<ArrayList<ParameterItem>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {
                        });
                        ArrayList<ParameterItem> moreList = baseResult.getData();

                        parameterList.clear();
                        parameterList.addAll(moreList);
                        parameterAdapter.notifyDataSetChanged();

                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the mediation methods without parameters and replaces composeList. It handles failures
     * the same way as initParameter.
     */
    public void initCompose() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_CASE_CATEGORY_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {

                    String code = "", message = "";

                    try {
                        JSONObject jsonObject = new JSONObject(result.result);

                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {

                        BaseResult<ArrayList<Compose>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Compose>>>() {
                        });
                        ArrayList<Compose> moreList = baseResult.getData();

                        composeList.clear();
                        composeList.addAll(moreList);
                        composeAdapter.notifyDataSetChanged();

                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }


    /**
     * Loads the province list, sending no pid. It then creates the city adapter and loads the
     * cities of the first province. provinceId is set to that province, but provinceItem stays -1,
     * so the request does not yet send it.
     */
    public void initPrinceData() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "", message = "";

                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    if (code.equals("200")) {

                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> moreList = baseResult.getData();

                        provinceList.clear();
                        provinceList.addAll(moreList);
                        provinceAdapter.notifyDataSetChanged();

                        // The city adapter exists only from here on. The province row listener and
                        // reset use it.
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
     * Loads the cities of the given province, passed as "pid", and replaces cityList. It then
     * builds a fresh AreaAdapter and loads the areas of the first city, if there is one.
     */
    public void initCityData(String provinceId) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", provinceId);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {

                    String code = "", message = "";
                    try {

                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {

                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> moreList = baseResult.getData();

                        cityList.clear();
                        cityList.addAll(moreList);
                        cityAdapter.notifyDataSetChanged();


                        // Each city reply brings a new area adapter whose selection starts at -1.
                        // areaItem itself changes only when setSelectItem is called.
                        areaAdapter = new AreaAdapter();
                        areaLv.setAdapter(areaAdapter);

                        // The first city, if any, is preloaded as cityId without being selected.
                        if (cityList.size() > 0) {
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
     * Loads the areas of the given city, passed as "pid", and replaces areaList. It is the last
     * step of the cascade and starts no further load.
     */
    public void initAreaData(String cityId) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", cityId);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {

                    String code = "", message = "";
                    try {

                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code.equals("200")) {

                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> moreList = baseResult.getData();
                        areaList.clear();
                        areaList.addAll(moreList);
                        areaAdapter.notifyDataSetChanged();

                        // The first area, if any, becomes areaId, but it is sent only if areaItem
                        // is set by a tap.
                        if (areaList.size() > 0) areaId = areaList.get(0).getId();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }
    /**
     * Selection positions mirrored from the three region adapters, where -1 means none and
     * initData then sends an empty id. They live on the fragment, so a value outlasts the popup
     * that set it.
     */
    private int provinceItem = -1;
    private int cityItem = -1;
    private int areaItem = -1;

}
