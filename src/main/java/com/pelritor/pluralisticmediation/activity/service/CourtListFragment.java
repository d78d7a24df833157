/*
 * Shows a paged, searchable list of courts and a full-screen filter popup for region (a province,
 * city and area cascade), mediation category and one parameter value; tapping a court opens the
 * judge-choosing screen. onCreateView inflates the layout once and calls initUI, then initData.
 * initData is the only loader of court pages, and each trigger (pull down, pull up, text change,
 * search icon, popup confirm) first sets upOrDown and page. A popup's province reply chains into
 * the city and then the area request. The filter ids and the provinceItem, cityItem and areaItem
 * indexes are fragment fields shared by every popup and read by initData.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelritor.pluralisticmediation.R;
import com.pelritor.pluralisticmediation.activity.mine.ChooseJudgeActivity;
import com.pelritor.pluralisticmediation.adapter.CourtAdapter;
import com.pelritor.pluralisticmediation.model.Compose;
import com.pelritor.pluralisticmediation.model.Court;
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

public class CourtListFragment extends Fragment {

    /**
     * One-based page number sent to the server; pull-up raises it before the request and the
     * callback lowers it again when a load-more fails or returns nothing.
     */
    private int page = 1;
    /**
     * Page size sent as "limit" on every court request.
     */
    private int limit = 10;
    private CustomProgressDialog progressDialog;
    private PullToRefreshListView orgListView;
    /**
     * Callers set this before calling initData; the default "1" makes the first load from
     * onCreateView replace the list.
     */
    private String upOrDown = "1";
    /**
     * Overwritten from searchEditText at the start of each initData, so it only holds the keyword
     * of the latest request.
     */
    private String search = "";
    private EditText searchEditText;

    /**
     * Region ids; an empty string means no filter. They are set by popup clicks and also by the
     * region loaders, which default each one to the first entry of their reply.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    /**
     * composeId is sent as "mediate_way" and valueId as "excel_area"; the popup's reset button
     * empties both.
     */
    private String composeId = "";
    private String valueId = "";

    /**
     * Cached root view; because onCreateView inflates only when this is null, a recreated view
     * hierarchy reuses the same list and data without a new request.
     */
    private View view;
    /**
     * Used by the popup adapters' getView, so those adapters depend on onCreateView having run
     * first.
     */
    private LayoutInflater mInflater;

    /**
     * The same list instance is handed to CourtAdapter, so it is only cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<Court> courtList = new ArrayList<>();
    private CourtAdapter courtAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The first call builds the UI and starts the first request; later calls only return the
        // cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_court_list, container, false);
            initUI();
            initData();
        }
        return view;
    }

    /**
     * Loads one page of courts for the current search text and the region, category and parameter
     * picked in the filter popup. A result of "1" in upOrDown replaces the list and "2" appends to
     * it. The progress dialog and the refresh indicator are closed on every path once the callback
     * runs.
     */
    private void initData() {
        // Reads the box at call time, so a text-change trigger sends the text as it stands after
        // the edit.
        search = searchEditText.getText().toString();
        // A dialog opens for every request, pull gestures included; the callback dismisses it.
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        task.addParam("keyword", search);
        // A region id is sent only for a level the user picked; the loaders also default the ids.
        task.addParam("province_id", provinceItem != -1 ? provinceId : "");
        task.addParam("city_id", cityItem != -1 ? cityId : "");
        task.addParam("area_id", areaItem != -1 ? areaId : "");
        task.addParam("excel_area", valueId);
        task.addParam("mediate_way", composeId);
        // After two pull-ups from a fresh load, this sends page 3.
        task.addParam("page", page);
        task.addParam("limit", limit);
        task.execute(ResourceConstants.API_COURT_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // A code of -1 falls to the final else branch, which shows a fixed network-error
                // toast.
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    // If the body is not JSON with both keys, code and msg stay "" and the reply
                    // ends in the generic else branch, which shows an empty toast.
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        // The body is parsed a second time with fastjson, this time into a typed
                        // BaseResult whose data is the court page.
                        BaseResult<ArrayList<Court>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Court>>>() {
                        });
                        if (upOrDown.equals("1")) {
                            ArrayList<Court> data = baseResult.getData();
                            courtList.clear();
                            // A null data field leaves the list empty, so the empty view set in
                            // initUI becomes visible.
                            if (data != null) courtList.addAll(data);
                            courtAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<Court> data = baseResult.getData();
                            // On load-more, an empty or null page leaves the list unchanged and
                            // takes back the page counter's advance.
                            if (data != null && data.size() > 0) {
                                courtList.addAll(data);
                                courtAdapter.notifyDataSetChanged();
                            } else {
                                page--;
                            }
                        }
                    } else if (code.equals("401")) {
                        // A 401 sends the user through LoginFailure and shows no toast.
                        LoginFailure.loginFailure(getContext());
                        // Example: a pull-up had raised page from 2 to 3, so this puts it back to
                        // 2 and the next pull-up asks for page 3 again.
                        if (upOrDown.equals("2")) page--;
                    } else {
                        // Any other server code shows the server's own message.
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        if (upOrDown.equals("2")) page--;
                    }
                } else {
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    if (upOrDown.equals("2")) page--;
                }
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }

    /**
     * Wires the court list, search box, filter button and pull-to-refresh. It must run before the
     * first data load, because the callback uses courtAdapter and orgListView.
     */
    private void initUI() {
        // Finds the pull-to-refresh list and binds it to courtList through CourtAdapter.
        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        courtAdapter = new CourtAdapter(getContext(), courtList);
        orgListView.setAdapter(courtAdapter);
        // The empty view is inflated without a parent; the list shows it whenever courtList has no
        // rows.
        View viewEm = getActivity().getLayoutInflater().inflate(R.layout.empty_view, null);
        orgListView.setEmptyView(viewEm);

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts its loading header at position 0, so the first
                // court arrives as position 1. For example, a click at position 3 opens
                // courtList.get(2).
                Court court = courtList.get(position - 1);
                Intent intent = new Intent(getActivity(), ChooseJudgeActivity.class);
                // Only the court id is passed on, under the extra key "id".
                intent.putExtra("id", court.getId());
                // 000 is an octal literal equal to 0; onActivityResult below only forwards to
                // super.
                startActivityForResult(intent, 000);
            }
        });

        RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        layout1.setOnClickListener(layout1Click);
        // initData reads this field, so it has to be assigned before the first data load in
        // onCreateView.
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        ImageView img1 = (ImageView) view.findViewById(R.id.img1);
        img1.setOnClickListener(img1Click);

        // BOTH enables the pull-down header and the pull-up footer, which reach
        // onPullDownToRefresh and onPullUpToRefresh below.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The proxy for (true, false) changes only the header labels; the one for (false, true)
        // below changes only the footer labels.
        ILoadingLayout startLabels = orgListView.getLoadingLayoutProxy(true, false);// 刚下拉时，显示的提示
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 下来达到一定距离时，显示的提示
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getContext()
                        .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down starts again at page 1 in replace mode, dropping any pages appended
                // earlier.
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more asks for the next page in append mode; the callback undoes the
                // increment if nothing arrives.
                upOrDown = "2";
                page++;
                initData();
            }
        });
        // Every text change triggers a new request from the first page.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke sends a new request; several replies may arrive one after another
                // and each replaces the list.
                upOrDown = "1";
                page = 1;
                initData();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The judge screen's result is not used here; the call only forwards to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The search icon re-runs the query with the current text from the first page.
     */
    View.OnClickListener img1Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            upOrDown = "1";
            page = 1;
            initData();
        }
    };

    /**
     * Each click builds a new PopWindow1, which refetches provinces and recreates the adapters,
     * while the filter ids and indexes survive in the fragment fields.
     */
    View.OnClickListener layout1Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup's inflater comes from getContext(), the same context passed here.
            PopWindow1 popWindow1 = new PopWindow1(getContext());
            // The parameter named view shadows the fragment field and is the clicked layout1;
            // findViewById on a view returns that view when its own id matches, so the anchor is
            // layout1.
            popWindow1.showPopupWindow(view.findViewById(R.id.layout1));
        }
    };

    /**
     * Backing lists for the popup adapters. Each loader clears and refills them in place, so
     * adapters created later still see the same instances.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<Province> cityList = new ArrayList<>();
    private ArrayList<Province> areaList = new ArrayList<>();
    private ArrayList<Compose> composeList = new ArrayList<>();
    private ArrayList<ParameterItem> parameterList = new ArrayList<>();

    /**
     * Reassigned each time a popup is built, so these fields always refer to the newest popup's
     * lists.
     */
    private ListView provinceLv;
    private ListView cityLv;
    private ListView areaLv;
    private ListView composeLv;
    private ListView interestLv;

    /**
     * The city and area adapters are not built with the popup; they are created inside the region
     * replies.
     */
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    private ComposeAdapter composeAdapter;
    private ParameterAdapter parameterAdapter;

    /**
     * Full-screen popup built from begin_order_popup. Its constructor wires the reset and confirm
     * buttons, the five lists and the three tab headers, then starts the province request before
     * the popup is shown.
     */
    class PopWindow1 extends PopupWindow {
        private View conentView;
        private boolean isShow;

        public PopWindow1(Context context) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.begin_order_popup, null);
            // The three summary labels are fragment fields, so item clicks and reset write to the
            // newest popup's labels.
            diQuTextView = (TextView) conentView.findViewById(R.id.diQuTextView);
            tiaoJieTypeTextView = (TextView) conentView.findViewById(R.id.tiaoJieTypeTextView);
            shangChangTextView = (TextView) conentView.findViewById(R.id.shangChangTextView);
            TextView chongzhiTextView = (TextView) conentView.findViewById(R.id.chongzhiTextView);
            chongzhiTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the indexes to -1 makes initData send empty region ids, although
                    // provinceId, cityId and areaId keep their values.
                    provinceItem = -1;
                    cityItem = -1;
                    areaItem = -1;
                    // setSelectItem writes the same index fields again and clears the grey
                    // highlight on redraw.
                    provinceAdapter.setSelectItem(provinceItem);
                    provinceAdapter.notifyDataSetInvalidated();
                    // The city and area adapters exist only once their region replies came.
                    if (cityAdapter != null) {
                        cityAdapter.setSelectItem(cityItem);
                        cityAdapter.notifyDataSetInvalidated();
                    }
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(areaItem);
                        areaAdapter.notifyDataSetInvalidated();
                    }
                    // The category and parameter ids are emptied here, but the rows highlighted in
                    // those two lists stay as they were.
                    valueId = "";
                    composeId = "";
                    diQuTextView.setText("请选择");
                    tiaoJieTypeTextView.setText("请选择");
                    shangChangTextView.setText("请选择");
                }
            });
            TextView sureTextView = (TextView) conentView.findViewById(R.id.sureTextView);
            sureTextView.setOnClickListener(new View.OnClickListener() {
                // Confirm reloads the court list with the current search from the first page, then
                // closes the popup.
                @Override
                public void onClick(View view) {
                    // Replace mode from page 1 makes the new filters apply to a fresh list.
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

            provinceAdapter = new ProvinceAdapter();
            provinceLv.setAdapter(provinceAdapter);

            composeAdapter = new ComposeAdapter();
            composeLv.setAdapter(composeAdapter);

            parameterAdapter = new ParameterAdapter();
            interestLv.setAdapter(parameterAdapter);

            // The province request runs asynchronously; its reply fills provinceList, creates the
            // city adapter and starts the chained city request.
            initPrinceData();
            provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setSelectItem also writes provinceItem, so from now on initData sends
                    // provinceId.
                    provinceAdapter.setSelectItem(position);//重点1：在你点击的时候记录点击的位置
                    provinceAdapter.notifyDataSetInvalidated();
                    // Resetting the lower levels to -1 keeps their default ids out of the query
                    // until the user picks a city or area.
                    cityAdapter.setSelectItem(-1);
                    cityAdapter.notifyDataSetInvalidated();
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(-1);
                        areaAdapter.notifyDataSetInvalidated();
                    }
                    provinceId = provinceList.get(position).getId();
                    String name = provinceList.get(position).getName();
                    // The lower ids are emptied here, but the city reply sets cityId and areaId to
                    // their first entries again; the -1 indexes still keep those ids from being
                    // sent.
                    cityId = "";
                    areaId = "";
                    diQuTextView.setText(name);
                    // Fetches the chosen province's cities, which builds a new area adapter and
                    // starts the first city's area request.
                    initCityData(provinceId);
                }
            });
            cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a city records cityItem, so city_id is sent; the area index drops
                    // back to -1.
                    cityAdapter.setSelectItem(position);//重点1：在你点击的时候记录点击的位置
                    cityAdapter.notifyDataSetInvalidated();
                    areaAdapter.setSelectItem(-1);
                    areaAdapter.notifyDataSetInvalidated();
                    cityId = cityList.get(position).getId();
                    String name = cityList.get(position).getName();
                    areaId = "";
                    diQuTextView.setText(name);
                    // Loads the areas of the chosen city; that reply sets areaId to the first
                    // area, which is sent only after an area is clicked.
                    initAreaData(cityId);
                }
            });
            areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Records areaItem, so area_id joins the query with this row's id.
                    areaAdapter.setSelectItem(position);//重点1：在你点击的时候记录点击的位置
                    areaAdapter.notifyDataSetInvalidated();
                    areaId = areaList.get(position).getId();
                    String name = areaList.get(position).getName();
                    diQuTextView.setText(name);
                }
            });
            composeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ComposeAdapter keeps its selection only for highlighting; composeId alone
                    // decides what initData sends.
                    composeAdapter.setSelectItem(position);//重点1：在你点击的时候记录点击的位置
                    composeAdapter.notifyDataSetInvalidated();
                    composeId = composeList.get(position).getId();
                    String name = composeList.get(position).getName();
                    tiaoJieTypeTextView.setText(name);

                }
            });
            interestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    parameterAdapter.setSelectItem(position);//重点1：在你点击的时候记录点击的位置
                    parameterAdapter.notifyDataSetInvalidated();
                    // This list stores getValue() rather than an id; it goes to the server as
                    // "excel_area".
                    valueId = parameterList.get(position).getValue();
                    String name = parameterList.get(position).getName();
                    shangChangTextView.setText(name);
                }
            });
            // Arrow icons for the three tab headers; the tab click handlers switch them between
            // the plain and the selected icon.
            addressImg = (ImageView) conentView.findViewById(R.id.addressImg);
            composeImg = (ImageView) conentView.findViewById(R.id.composeImg);
            parameterImg = (ImageView) conentView.findViewById(R.id.parameterImg);

            RelativeLayout addressLayout = (RelativeLayout) conentView.findViewById(R.id.addressLayout);
            RelativeLayout composeLayout = (RelativeLayout) conentView.findViewById(R.id.composeLayout);
            RelativeLayout interestingLayout = (RelativeLayout) conentView.findViewById(R.id.interestingLayout);

            addressLayout.setOnClickListener(addressLayoutClick);
            composeLayout.setOnClickListener(composeLayoutClick);
            interestingLayout.setOnClickListener(interestingLayoutClick);

            // The popup fills the parent both ways, takes focus and closes on outside touches; its
            // background is a ColorDrawable built from 0x0000.
            setContentView(conentView);
            // 设置弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            // 刷新状态
            this.update();
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0x0000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

        }

        /**
         * Acts as a toggle: it shows the popup when hidden and dismisses it when showing.
         */
        public void showPopupWindow(View parent) {
            if (!this.isShowing()) {
                // 以下拉方式显示popupwindow
                this.showAsDropDown(parent, parent.getLayoutParams().width, 0);
                isShow = false;
            } else {
                this.dismiss();
            }
        }

    }

    private ImageView addressImg;
    private ImageView composeImg;
    private ImageView parameterImg;

    private TextView diQuTextView;
    private TextView tiaoJieTypeTextView;
    private TextView shangChangTextView;

    /**
     * The region tab shows the three cascade lists side by side and sends no request, because the
     * popup constructor has already started the province load.
     */
    View.OnClickListener addressLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
     * The category tab refetches the category list each time it is opened, replacing composeList.
     */
    View.OnClickListener composeLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
     * The parameter tab refetches the parameter items each time it is opened.
     */
    View.OnClickListener interestingLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
     * Loads the items under parameter group "EXCEL_AREA" into parameterList. Any code other than
     * "200", including the "" left by an unparsable body, goes to LoginFailure, and a result code
     * of -1 is ignored silently.
     */
    public void initParameter() {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", "EXCEL_AREA");
        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<ParameterItem>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {
                        });
                        ArrayList<ParameterItem> data = baseResult.getData();
                        parameterList.clear();
                        if (data != null) parameterList.addAll(data);
                        parameterAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the mediation categories with no query parameters; its error handling matches
     * initParameter.
     */
    public void initCompose() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_CASE_CATEGORY_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Compose>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Compose>>>() {
                        });
                        ArrayList<Compose> data = baseResult.getData();
                        composeList.clear();
                        if (data != null) composeList.addAll(data);
                        composeAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the top-level regions and then cascades. It sets provinceId to the first province, but
     * provinceItem stays at -1, so the id is not sent until a province is clicked.
     */
    public void initPrinceData() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> data = baseResult.getData();
                        provinceList.clear();
                        if (data != null) provinceList.addAll(data);
                        provinceAdapter.notifyDataSetChanged();

                        // The city adapter is created only after a successful province reply, and
                        // each reply replaces the previous one on cityLv.
                        cityAdapter = new CityAdapter();
                        cityLv.setAdapter(cityAdapter);
                        // Defaults the cascade to the first province, when there is one.
                        if (provinceList.size() > 0) {
                            Province province = provinceList.get(0);
                            provinceId = province.getId();
                            initCityData(provinceId);
                        }
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Uses the same region endpoint as the province load, with the parent id as "pid", and refills
     * cityList.
     */
    public void initCityData(String pid) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", pid);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> data = baseResult.getData();
                        cityList.clear();
                        if (data != null) cityList.addAll(data);
                        cityAdapter.notifyDataSetChanged();

                        // Every successful city reply installs a new AreaAdapter whose own
                        // highlight starts at -1.
                        areaAdapter = new AreaAdapter();
                        areaLv.setAdapter(areaAdapter);
                        // The first city, if any, drives the area request; without one the areas
                        // of the last province go.
                        if (cityList.size() > 0) {
                            Province city = cityList.get(0);
                            cityId = city.getId();
                            initAreaData(cityId);
                        } else {
                            // No separate notify is needed, because the adapter set just above
                            // reads the emptied list when the view next lays out.
                            areaList.clear();
                        }
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the child regions of one city into areaList and defaults areaId to the first one; the
     * failure handling is the same as in the other loaders.
     */
    public void initAreaData(String pid) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", pid);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        msg = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> baseResult = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> data = baseResult.getData();
                        areaList.clear();
                        if (data != null) areaList.addAll(data);
                        areaAdapter.notifyDataSetChanged();
                        if (areaList.size() > 0) areaId = areaList.get(0).getId();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Selection indexes for the region levels, -1 meaning none. They are written only by the
     * region adapters' setSelectItem and by reset, and initData checks them to decide which region
     * ids to send.
     */
    private int provinceItem = -1;
    private int cityItem = -1;
    private int areaItem = -1;

    /**
     * Row adapter over provinceList that mirrors its highlighted position into provinceItem.
     * getItem returns null, so click handlers index provinceList by position directly.
     */
    class ProvinceAdapter extends BaseAdapter {//省市区微调项

        private int selectItem = -1;

        /**
         * Sets both the local highlight and the shared index; passing -1 clears both.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call, with convertView ignored, so the highlight is
            // worked out afresh from position.
            view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = provinceList.get(position).getName();
            // An empty or null name leaves the row text as the layout defines it.
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            // Only the row at selectItem gets the grey background; every other row is reset to
            // white.
            if (position == selectItem) {
                layout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * The same row logic as ProvinceAdapter over cityList, mirroring its selection into cityItem.
     */
    class CityAdapter extends BaseAdapter {//省市区微调项

        private int selectItem = -1;

        /**
         * Writing cityItem here is what makes initData include city_id.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
            cityItem = selectItem;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = cityList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                layout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * The same row logic over areaList, mirroring its selection into areaItem.
     */
    class AreaAdapter extends BaseAdapter {//省市区微调项

        private int selectItem = -1;

        /**
         * Writing areaItem here is what makes initData include area_id.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
            areaItem = selectItem;
        }

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = areaList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                layout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Row adapter over composeList; it keeps its selection only to highlight a row.
     */
    class ComposeAdapter extends BaseAdapter {

        private int selectItem = -1;

        /**
         * Unlike the region adapters, this writes no shared index, so the query depends only on
         * composeId.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public int getCount() {
            return composeList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = composeList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                layout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }

    /**
     * Row adapter over parameterList; its selection is only highlighting, and the query relies on
     * valueId.
     */
    class ParameterAdapter extends BaseAdapter {

        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public int getCount() {
            return parameterList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The rows reuse the address item layout, so parameter rows look the same as region
            // rows.
            view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.provinceLayout);
            TextView textView = (TextView) view.findViewById(R.id.addressNameTextView);
            String name = parameterList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                textView.setText(name);
            }
            if (position == selectItem) {
                layout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }
}
