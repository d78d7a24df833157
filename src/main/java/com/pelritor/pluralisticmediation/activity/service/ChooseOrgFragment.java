/*
 * Shows a searchable, paged list of organisations fetched from the server and returns one picked
 * on a detail screen to the host activity. Every filter (keyword, province, city, area, mediation
 * way, parameter value) is a fragment field, and initData reads all of them and sends one GET per
 * load. The callback replaces the list when upOrDown is "1" and appends to it when upOrDown is
 * "2". A popup (PopWindow1) sets the filters: its region columns load as a chain of province, then
 * city, then area, and its way and parameter lists load when their tabs are opened. Choosing in
 * the popup only stores an id, so the list reloads on the next text change, search click or pull.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Context;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Intent;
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

public class ChooseOrgFragment extends Fragment {

    /**
     * Cached root view. onCreateView inflates and loads only while this is null, so a later call
     * returns the same view with its list, page and filters kept.
     */
    private View view;
    private CustomProgressDialog progressDialog;
    /**
     * Saved in onCreateView and used by every popup adapter's getView, so no popup row can be
     * drawn before onCreateView has run.
     */
    private LayoutInflater mInflater;

    private PullToRefreshListView orgListView;
    /**
     * One-based page number. New searches and pull-down set it to 1, and pull-up raises it before
     * the request is sent.
     */
    private int page = 1;
    /**
     * Fixed page size, sent as "limit" with each list request.
     */
    private int limit = 10;
    /**
     * "1" makes the list callback replace the list and "2" makes it append. The callback reads the
     * field when the response arrives, not when the request was sent, so every trigger sets it
     * just before calling initData.
     */
    private String upOrDown = "1";
    private OrgAdapter orgAdapter;
    /**
     * Copied from the search box at the start of each initData, so it always holds the text of the
     * latest request.
     */
    private String search = "";
    /**
     * Region filters start empty and are sent as they are on every request. Province, city and
     * area ids come from the popup's three region columns.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    /**
     * Set from the mediation-way column of the popup and sent as "mediate_way".
     */
    private String composeId = "";
    /**
     * Holds the chosen parameter item's value, not an id, and is sent as "excel_area".
     */
    private String valueId = "";
    /**
     * The same list object is given to OrgAdapter, so it is only cleared and refilled in place and
     * then notifyDataSetChanged is called. Replacing the object would leave the adapter showing
     * the old one.
     */
    private ArrayList<Organ> organList = new ArrayList<>();
    private EditText searchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        if (view == null) {
            view = inflater.inflate(
                    R.layout.fragment_choose_org,
                    container, false);
            // initUI must run first: initData reads searchEditText and its callback uses
            // orgAdapter and orgListView, all of which initUI assigns.
            initUI();
            initData();
        }

        return view;
    }

    private void initData() {
        search = searchEditText.getText().toString();
        // a fast typist starts a load per keystroke: the dialog of the one before is closed first
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = CustomProgressDialog.show(getContext(),
                "", true, null);
        // A new HttpTask is built per request, and each one gets all eight parameters, even those
        // that are empty.
        HttpTask httpTask = new HttpTask(getContext());
        httpTask.addParam("keyword",search);
        httpTask.addParam("province_id",provinceId);
        httpTask.addParam("city_id",cityId);
        httpTask.addParam("area_id",areaId);
        httpTask.addParam("excel_area",valueId);
        httpTask.addParam("mediate_way",composeId);
        // With the defaults the first request carries page 1 and limit 10; one pull-up then sends
        // page 2 with limit 10.
        httpTask.addParam("page",page);
        httpTask.addParam("limit",limit);
        httpTask.execute(ResourceConstants.API_ORGAN_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                // Both start empty. If the body is not JSON, the JSONException is only printed and
                // code stays "". That falls to the toast branch with an empty message, and on a
                // pull-up the page is stepped back below.
                String code = "";
                String message = "";
                // A result code of -1 is treated as no response at all and only shows the fixed
                // network-error toast.
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        // The body is parsed a second time with fastjson. The anonymous
                        // TypeReference keeps the generic type, so the data list holds Organ
                        // objects rather than plain maps.
                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Organ>>>() {
                                });
                        // Replace mode: the list is emptied even when the response carries no
                        // data, so a search with no match shows an empty list.
                        if (upOrDown.equals("1")) {
                            ArrayList<Organ> organ = (ArrayList<Organ>) baseResult.getData();
                            organList.clear();
                            if (organ != null) organList.addAll(organ);
                            orgAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<Organ> organ = (ArrayList<Organ>) baseResult.getData();
                            // Append mode adds only a non-empty page. An empty page still has code
                            // 200, so page keeps its raised value and the next pull-up asks for
                            // the page after it.
                            if (organ != null && organ.size() > 0) {
                                organList.addAll(organ);
                                orgAdapter.notifyDataSetChanged();
                            }
                        }

                    } else if (code.equals("401")) {
                        // A 401 is handed to LoginFailure and shows no toast.
                        LoginFailure.loginFailure(getContext());
                    } else {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // a failed pull-up did not load its page: the next one asks for it again
                if (!code.equals("200") && upOrDown.equals("2")) page--;
                // Reached on every path, failures included, so the progress dialog closes and the
                // pull indicator stops after each request.
                progressDialog.dismiss();
                orgListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1002 from the detail screen is handled; the request code is not
        // checked. The four extras are copied into a new intent, the activity is finished with
        // code 1001, and the pick goes back to whoever started it.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1002){
            String tag = data.getStringExtra("tag");
            String id = data.getStringExtra("id");
            String personId = data.getStringExtra("personId");
            String name = data.getStringExtra("name");
            Intent intent = new Intent();
            intent.putExtra("tag",tag);
            intent.putExtra("id",id);
            intent.putExtra("personId",personId);
            intent.putExtra("name",name);
            getActivity().setResult(1001,intent);
            getActivity().finish();
        }
    }

    /**
     * Wires the organisation list, the search box, the search button, the popup trigger and both
     * pull directions. It must run after the root view is inflated, because every lookup goes
     * through view.
     */
    private void initUI() {
        orgListView = (PullToRefreshListView) view.findViewById(R.id.orgListView);
        // The adapter gets organList itself, which is why the list callbacks mutate it instead of
        // replacing it.
        orgAdapter = new OrgAdapter(getContext(),organList);
        orgListView.setAdapter(orgAdapter);
        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts one row before the first organisation, so
                // position 1 maps to organList index 0.
                String orgId = organList.get(position - 1).getId();
                Intent intent = new Intent(getActivity(),OrgDetailActivity.class);
                intent.putExtra("id",orgId);
                // The detail activity is opened with isChoose true and request code 0, and its
                // pick comes back through onActivityResult.
                intent.putExtra("isChoose",true);
                startActivityForResult(intent,0);
            }
        });
        RelativeLayout layout1= (RelativeLayout) view.findViewById(R.id.layout1);
        layout1.setOnClickListener(layout1Click);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
        // empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // a new search starts again from the first page
                upOrDown = "1";
                page = 1;
                initData();
            }
        });
        // The search button reloads from page 1 with the current text, like a text change does.
        ImageView img1 = (ImageView) view.findViewById(R.id.img1);
        img1.setOnClickListener(img1Click);
        // BOTH enables pull-down and pull-up. The proxy flags (true, false) pick the top loading
        // layout and (false, true) the bottom one, so each direction gets its own labels.
        orgListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = orgListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新..."); // 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新..."); // 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = orgListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载..."); // 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载..."); // 上拉达到一定距离时，显示的提示
        orgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current date and time, abbreviated, is shown as the last-update label of the
                // layout being pulled.
                String label = DateUtils.formatDateTime(getContext()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Append mode for the next page. After the first load page is 1, a pull-up sends
                // page 2, and if that request fails the callback sets page back to 1.
                upOrDown = "2";
                page++;
                initData();
            }
        });

    }


    /**
     * Same reset as a text change: the list is replaced from page 1 with whatever filters are set.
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

    View.OnClickListener layout1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A new popup is built on every click, so the province list is fetched again and the
            // shared list-view fields are rebound to the new popup's views. v is layout1 itself,
            // so the popup drops down from it.
            final PopWindow1 popWindow1 = new PopWindow1(getContext());
            popWindow1.showPopupWindow(v.findViewById(R.id.layout1));

        }
    };

    /**
     * Views of the most recently built popup. They are fragment fields so that the tab listeners,
     * declared outside PopWindow1, can show and hide them.
     */
    private ListView provinceLv;
    private ListView cityLv;
    private ListView areaLv;
    private ListView composeLv;
    private ListView interestLv;

    /**
     * The city and area adapters are only created in the region callbacks. Until the first
     * province load succeeds they are null.
     */
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    private ComposeAdapter composeAdapter;
    private ParameterAdapter parameterAdapter;

    /**
     * Backing lists for the popup columns. Each load clears and refills its own list in place, and
     * the click listeners index it by row position.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<Province> cityList = new ArrayList<>();
    private ArrayList<Province> areaList = new ArrayList<>();
    private ArrayList<Compose> composeList = new ArrayList<>();
    private ArrayList<ParameterItem> parameterList = new ArrayList<>();

    /**
     * Full-screen filter popup with three tabs: region (province, city and area columns),
     * mediation way, and parameter. Building it binds the shared list views and adapters, starts
     * the province load, and sets each column's click behaviour.
     */
    class PopWindow1 extends PopupWindow {
        private boolean isShow;
        private View conentView;

        /**
         * The context argument is not used; the inflater is taken from the fragment's own context.
         */
        public PopWindow1(final Context context) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.begin_order_popup, null);

            provinceLv = (ListView) conentView.findViewById(R.id.provinceLv);
            cityLv = (ListView) conentView.findViewById(R.id.cityLv);
            areaLv = (ListView) conentView.findViewById(R.id.areaLv);
            composeLv = (ListView) conentView.findViewById(R.id.composeLv);
            interestLv = (ListView) conentView.findViewById(R.id.interestLv);

            // Only these three adapters are created here. The city adapter waits for the province
            // response and the area adapter for the city response.
            provinceAdapter = new ProvinceAdapter();
            provinceLv.setAdapter(provinceAdapter);
            composeAdapter = new ComposeAdapter();
            composeLv.setAdapter(composeAdapter);
            parameterAdapter = new ParameterAdapter();
            interestLv.setAdapter(parameterAdapter);

            // Provinces must load before any city or area. The callback creates the city adapter
            // and then shows the first province's cities.
            initPrinceData();

            provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a province clears the lower levels first. A city or area from
                    // another province can then never be sent together with it.
                    provinceId = provinceList.get(position).getId();
                    cityId = "";
                    areaId = "";
                    initCityData(provinceId);
                }
            });
            cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a city clears the area and loads the city's areas.
                    cityId = cityList.get(position).getId();
                    areaId = "";
                    initAreaData(cityId);
                }
            });
            areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores only the area id and closes the popup. The province and city chosen
                    // before stay as they were.
                    areaId = areaList.get(position).getId();
                    dismiss();
                }
            });
            composeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the chosen mediation way and closes the popup without reloading the
                    // organisation list.
                    composeId = composeList.get(position).getId();
                    dismiss();
                }
            });
            interestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item's value, not its id, becomes the filter sent as "excel_area".
                    valueId = parameterList.get(position).getValue();
                    dismiss();
                }
            });

            // The tab arrows are stored in fragment fields so that the tab listeners can highlight
            // one arrow and reset the other two.
            addressImg = (ImageView) conentView.findViewById(R.id.addressImg);
            composeImg = (ImageView) conentView.findViewById(R.id.composeImg);
            parameterImg = (ImageView) conentView.findViewById(R.id.parameterImg);

            // The three tab headers; each one switches which columns are visible.
            RelativeLayout addressLayout = (RelativeLayout) conentView
                    .findViewById(R.id.addressLayout);
            addressLayout.setOnClickListener(addressLayoutClick);
            RelativeLayout composeLayout = (RelativeLayout) conentView
                    .findViewById(R.id.composeLayout);
            composeLayout.setOnClickListener(composeLayoutClick);
            RelativeLayout interestingLayout = (RelativeLayout) conentView
                    .findViewById(R.id.interestingLayout);
            interestingLayout.setOnClickListener(interestingLayoutClick);

            // setContentView()对PopWindow进行添加
            setContentView(conentView);
            // The popup fills the screen. Focusable and outside-touchable, together with the
            // background drawable set below, let a touch outside or the back key close it.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            final ColorDrawable dw = new ColorDrawable(0000000000);
            setBackgroundDrawable(dw);
        }

        /**
         * Shows the popup if it is hidden and closes it otherwise. The x offset is the anchor's
         * layout width parameter, which is a pixel count for a fixed width and a negative constant
         * (-1 or -2) for match_parent or wrap_content.
         */
        public void showPopupWindow(View view) {

            if (!this.isShowing()) {
                // 以下拉方式显示popupwindow
                this.showAsDropDown(view, view.getLayoutParams().width, 0);
            } else {
                this.dismiss();
            }
        }
    }


    /**
     * Tab arrow icons, assigned each time a popup is built.
     */
    private ImageView addressImg;
    private ImageView composeImg;
    private ImageView parameterImg;

    /**
     * Region tab: shows the province, city and area columns, hides the other two and highlights
     * its own arrow. It loads nothing, since the provinces were requested when the popup was
     * built.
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
     * Mediation-way tab: shows only its column and fetches the list again on every click.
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
     * Parameter tab: shows only its column and fetches the list again on every click.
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
     * Loads the items filed under the pid "EXCEL_AREA" into parameterList. Every reply code other
     * than 200 goes to LoginFailure, and a -1 result does nothing.
     */
    public void initParameter() {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", "EXCEL_AREA");
        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                String code = "";
                String message = "";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {
                                });
                        ArrayList<ParameterItem> list = (ArrayList<ParameterItem>) baseResult.getData();
                        parameterList.clear();
                        parameterList.addAll(list);
                        parameterAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the mediation ways into composeList with no parameters. It handles codes the same way
     * initParameter does.
     */
    public void initCompose() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_CASE_CATEGORY_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                String code = "";
                String message = "";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Compose>>>() {
                                });
                        ArrayList<Compose> list = (ArrayList<Compose>) baseResult.getData();
                        composeList.clear();
                        composeList.addAll(list);
                        composeAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Asks the region endpoint without a pid and treats the reply as the province level. Cities
     * and areas use the same endpoint with a pid.
     */
    public void initPrinceData() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                String code = "";
                String message = "";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> list = (ArrayList<Province>) baseResult.getData();
                        provinceList.clear();
                        provinceList.addAll(list);
                        provinceAdapter.notifyDataSetChanged();
                        // A new city adapter is bound after each province load. initCityData's
                        // callback notifies this adapter, so a city load must not finish before
                        // this line has run.
                        cityAdapter = new CityAdapter();
                        cityLv.setAdapter(cityAdapter);
                        // The first province's cities and its first city's areas are shown, but
                        // nothing is chosen: the region filter stays as the user set it. An empty
                        // province list would throw at get(0).
                        initCityData(provinceList.get(0).getId());
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the children of region id into cityList, then chains to the areas of the first city.
     */
    public void initCityData(String id) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", id);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                String code = "";
                String message = "";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> list = (ArrayList<Province>) baseResult.getData();
                        cityList.clear();
                        cityList.addAll(list);
                        cityAdapter.notifyDataSetChanged();
                        // A new area adapter is bound after each city load, and initAreaData's
                        // callback notifies that adapter.
                        areaAdapter = new AreaAdapter();
                        areaLv.setAdapter(areaAdapter);
                        // Shows the areas of the province's first city, if it has any, without
                        // choosing that city.
                        if (cityList.size() > 0) initAreaData(cityList.get(0).getId());
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the children of region id into areaList. The reply is parsed as Province because every
     * region level shares that type.
     */
    public void initAreaData(String id) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", id);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override
            public void callBack(HttpResult result) {
                String code = "";
                String message = "";
                if (result.code != -1) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult baseResult = JSON.parseObject(result.result,
                                new TypeReference<BaseResult<ArrayList<Province>>>() {
                                });
                        ArrayList<Province> list = (ArrayList<Province>) baseResult.getData();
                        areaList.clear();
                        areaList.addAll(list);
                        // This is the adapter bound by the latest city load.
                        areaAdapter.notifyDataSetChanged();
                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });

    }

    /**
     * All five popup adapters read a fragment list directly. getItem and getItemId are
     * placeholders, and the click listeners index the lists by position instead. getView inflates
     * a new row on every call, and a row whose name is empty keeps the layout's default text.
     */
    class ProvinceAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return provinceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(
                    R.layout.layout_address_item, null);
            TextView addressNameTextView = (TextView) convertView.findViewById(R.id.addressNameTextView);
            String nameString = provinceList.get(position).getName();
            if (!TextUtils.isEmpty(nameString)) {
                addressNameTextView.setText(nameString);
            }


            return convertView;
        }

    }

    /**
     * Same row layout as the province column, backed by cityList.
     */
    class CityAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(
                    R.layout.layout_address_item, null);
            TextView addressNameTextView = (TextView) convertView.findViewById(R.id.addressNameTextView);
            String nameString = cityList.get(position).getName();
            if (!TextUtils.isEmpty(nameString)) {
                addressNameTextView.setText(nameString);
            }


            return convertView;
        }

    }

    /**
     * Same row layout, backed by areaList.
     */
    class AreaAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(
                    R.layout.layout_address_item, null);
            TextView addressNameTextView = (TextView) convertView.findViewById(R.id.addressNameTextView);
            String nameString = areaList.get(position).getName();
            if (!TextUtils.isEmpty(nameString)) {
                addressNameTextView.setText(nameString);
            }


            return convertView;
        }

    }
    /**
     * Shows mediation ways with the address row layout, backed by composeList.
     */
    class ComposeAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return composeList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(
                    R.layout.layout_address_item, null);
            TextView addressNameTextView = (TextView) convertView.findViewById(R.id.addressNameTextView);
            String nameString = composeList.get(position).getName();
            if (!TextUtils.isEmpty(nameString)) {
                addressNameTextView.setText(nameString);
            }


            return convertView;
        }
    }
    /**
     * Shows parameter items by name with the address row layout. Their value, not this name,
     * becomes the filter.
     */
    class ParameterAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return parameterList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(
                    R.layout.layout_address_item, null);
            TextView addressNameTextView = (TextView) convertView.findViewById(R.id.addressNameTextView);
            String nameString = parameterList.get(position).getName();
            if (!TextUtils.isEmpty(nameString)) {
                addressNameTextView.setText(nameString);
            }


            return convertView;
        }
    }
}
