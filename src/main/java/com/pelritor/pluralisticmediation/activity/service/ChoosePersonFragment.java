/*
 * Lets the user pick a member from a paged, filterable server list and hands the choice back to
 * the hosting activity. onCreateView inflates the layout once, wires the list in initUI and loads
 * page one through initData. initData sends the keyword and the current filter fields, then
 * replaces or appends rows according to upOrDown. Pull-down, pull-up and the search button each
 * set page and upOrDown before calling initData. The layout1 button opens PopWindow1, whose
 * region, compose and parameter lists load from the server and set the filter fields that the next
 * request reads.
 */
package com.pelritor.pluralisticmediation.activity.service;

import android.content.Context;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/**
 * Keeps paging state, filter ids and every popup list and adapter as fragment fields, so the popup
 * listeners and the request code share one copy of each.
 */
public class ChoosePersonFragment extends Fragment{
    private PullToRefreshListView personListView;
    private View view;
    private PersonAdapter personAdapter;
    private CustomProgressDialog progressDialog;
    /**
     * Page number sent with each member request. It is 1 on a refresh, goes up by one per pull-up,
     * and goes back down when that pull-up loads nothing.
     */
    private int page = 1;
    /**
     * Page size sent as limit on every member request; nothing here changes it.
     */
    private int limit = 10;
    /**
     * Chooses how initData applies a 200 response: "1" replaces memberList and "2" appends to it.
     * These are the only two values ever assigned.
     */
    private String upOrDown = "1";
    private EditText searchEditText;
    /**
     * The filter fields are sent as they stand on every request. Each stays an empty string until
     * a popup tap sets it, and only a province or city tap clears a lower region level.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    private String composeId = "";
    private String valueId = "";
    private String search = "";
    /**
     * Shared with personAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps reading the same list object.
     */
    private ArrayList<OrganMember> memberList = new ArrayList<OrganMember>();
    /**
     * Saved in onCreateView for the five popup adapters, which inflate their rows with it.
     */
    private LayoutInflater mInflater;
    /**
     * These are assigned only in the PopWindow1 constructor, so the tab listeners below act on the
     * lists of the most recently built popup.
     */
    private ListView provinceLv, cityLv, areaLv, composeLv, interestLv;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    private ComposeAdapter composeAdapter;
    private ParameterAdapter parameterAdapter;
    private ImageView addressImg, composeImg, parameterImg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated view is kept in a field, so a later onCreateView returns it as it is,
        // without wiring the UI or loading data again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_choose_person, container, false);
            initUI();
            initData();
        }
        return view;
    }

    /**
     * Search button handler. It reuses the current filter fields; only the keyword is read fresh,
     * inside initData.
     */
    View.OnClickListener img1Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // a new search starts again from the first page
            upOrDown = "1";
            page = 1;
            initData();
        }
    };

    /**
     * Loads one page of members, filtered by the search text and all the filter fields, and merges
     * it into memberList according to upOrDown. A progress dialog opens on every call and is
     * closed at the end of the callback.
     */
    private void initData() {
        // The keyword is read when the request is made, so typing on its own triggers nothing
        // until a search or a pull.
        search = searchEditText.getText().toString();
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        task.addParam("keyword", search);
        task.addParam("province_id", provinceId);
        task.addParam("city_id", cityId);
        task.addParam("area_id", areaId);
        task.addParam("excel_area", valueId);
        task.addParam("mediate_way", composeId);
        task.addParam("page", page);
        task.addParam("limit", limit);
        // The callback treats code -1 as a failed request. Otherwise result.result holds the body,
        // which is parsed twice: org.json reads code and message, then fastjson reads the typed
        // data.
        task.execute(ResourceConstants.API_MEMBER_MEDIATOR_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override

            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    JSONObject json = null;
                    String code = "";
                    String message = "";
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // code stays "" when the body is not JSON or has no "code" or "message" field.
                    // That case falls to the toast branch with an empty message.
                    // a failed pull-up did not load its page: the next one asks for it again
                    if (!code.equals("200") && upOrDown.equals("2")) page--;
                    if (code.equals("200")) {
                        // The anonymous TypeReference keeps the generic type, so fastjson can
                        // build OrganMember items inside the data field.
                        BaseResult<ArrayList<OrganMember>> base = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<OrganMember>>>() {
                        });
                        // On a refresh, a null data field on a 200 response empties the list.
                        if (upOrDown.equals("1")) {
                            ArrayList<OrganMember> list = base.getData();
                            memberList.clear();
                            if (list != null) memberList.addAll(list);
                            personAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<OrganMember> list = base.getData();
                            // On an append, an empty or null page leaves the current rows
                            // untouched. This is how the end of the results shows up: nothing new
                            // appears, and the next pull-up asks for the same page again.
                            if (list != null && list.size() > 0) {
                                memberList.addAll(list);
                                personAdapter.notifyDataSetChanged();
                            } else {
                                page--;
                            }
                        }
                    } else if (code.equals("401")) {
                        // A 401 hands off to LoginFailure and leaves the list and page unchanged.
                        LoginFailure.loginFailure(getContext());
                    } else {
                        // Any other code shows the server's message. If the body did not parse,
                        // the message is empty.
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Example: a pull-up had raised page from 2 to 3 before the call, so a network
                    // failure drops it back to 2 and the next pull-up asks for page 3 again. A
                    // refresh keeps page at 1.
                    if (upOrDown.equals("2")) page--;
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
                // Runs at the end of the callback on both outer branches, so the dialog and the
                // pull indicator close whether the load worked or not.
                progressDialog.dismiss();
                personListView.onRefreshComplete();
            }
        });
    }

    /**
     * Binds the list to memberList through PersonAdapter, turns on pulling at both ends with
     * separate labels, and wires the search and filter buttons. It must run before initData, which
     * reads searchEditText and personAdapter.
     */
    private void initUI() {
        personListView = (PullToRefreshListView) view.findViewById(R.id.personListView);
        personAdapter = new PersonAdapter(getContext(), memberList);
        personListView.setAdapter(personAdapter);
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its refresh header as position 0. Tapping the
                // first member therefore gives position 1, which is index 0 of memberList.
                String mediatorId = memberList.get(position - 1).getId();
                String realName = memberList.get(position - 1).getRealname();
                Intent intent = new Intent();
                intent.putExtra("tag", "person");
                intent.putExtra("id", mediatorId);
                intent.putExtra("name", realName);
                // The hosting activity receives result code 1001 with tag "person", plus the
                // tapped member's id and real name; the fragment's activity then closes.
                getActivity().setResult(1001, intent);
                getActivity().finish();
            }
        });
        // BOTH enables pull-down, which refreshes from page 1, and pull-up, which loads the next
        // page.
        personListView.setMode(PullToRefreshBase.Mode.BOTH);
        // With (true, false) the proxy changes only the header labels shown when pulling down.
        ILoadingLayout startLabels = personListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // With (false, true) the proxy changes only the footer labels shown when pulling up.
        ILoadingLayout endLabels = personListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
        personListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Each refresh sets the header's last-updated label to the current date
                        // and time in abbreviated form.
                        String label = DateUtils.formatDateTime(getContext()
                                        .getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // A refresh goes back to page 1 in replace mode, dropping the place
                        // reached by earlier pull-ups.
                        upOrDown = "1";
                        page = 1;
                        initData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        upOrDown = "2";
                        // The page is advanced before the request; initData rolls it back when
                        // the call fails or returns no rows.
                        page++;
                        initData();
                    }
                });
        view.findViewById(R.id.img1).setOnClickListener(img1Click);
        // Looked up here, still before onCreateView calls initData, which reads its text.
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        view.findViewById(R.id.layout1).setOnClickListener(layout1Click);
    }

    /**
     * Builds a new PopWindow1 on every click. findViewById on a view returns that view when its
     * own id matches, so the anchor is the clicked layout1.
     */
    View.OnClickListener layout1Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopWindow1 pw = new PopWindow1(getContext());
            pw.showPopupWindow(view.findViewById(R.id.layout1));
        }
    };

    /**
     * Full-screen filter popup holding the region, compose and parameter lists. Its constructor
     * stores the lists and adapters in fragment fields and starts loading provinces. Compose and
     * parameter items load only when their tab is tapped.
     */
    class PopWindow1 extends PopupWindow {
        private View conentView;
        private boolean isShow;

        public PopWindow1(Context context) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            conentView = inflater.inflate(R.layout.begin_order_popup, null);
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
            initPrinceData();
            provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing a province clears the lower levels first. A city or area applies only
                    // when the user taps it.
                    provinceId = provinceList.get(i).getId();
                    cityId = "";
                    areaId = "";
                    initCityData(provinceId);
                }
            });
            // Choosing a city clears only the area, then loads that city's areas. Like the
            // province tap, it keeps the popup open for the next level.
            cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    cityId = cityList.get(i).getId();
                    areaId = "";
                    initAreaData(cityId);
                }
            });
            // The area tap is the only region tap that closes the popup. None of the popup taps
            // reloads the member list; the new filters take effect on the next search or pull.
            areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    areaId = areaList.get(i).getId();
                    dismiss();
                }
            });
            composeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Sets the compose filter, which is sent as mediate_way, and closes the popup.
                    composeId = composeList.get(i).getId();
                    dismiss();
                }
            });
            interestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // This filter stores the item's value rather than its id and sends it as
                    // excel_area.
                    valueId = parameterList.get(i).getValue();
                    dismiss();
                }
            });
            addressImg = (ImageView) conentView.findViewById(R.id.addressImg);
            composeImg = (ImageView) conentView.findViewById(R.id.composeImg);
            parameterImg = (ImageView) conentView.findViewById(R.id.parameterImg);
            conentView.findViewById(R.id.addressLayout).setOnClickListener(addressLayoutClick);
            conentView.findViewById(R.id.composeLayout).setOnClickListener(composeLayoutClick);
            conentView.findViewById(R.id.interestingLayout).setOnClickListener(interestingLayoutClick);
            setContentView(conentView);
            // The popup fills the screen, takes focus and closes when the user touches outside it.
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // The alpha byte is zero, so this background is fully transparent.
            ColorDrawable dw = new ColorDrawable(0x0000000);
            setBackgroundDrawable(dw);
        }

        /**
         * Shows the popup below parent, shifted right by parent's layout width. If the popup is
         * already showing, it is dismissed instead.
         */
        public void showPopupWindow(View parent) {
            if (!this.isShowing()) {
                int width = parent.getLayoutParams().width;
                this.showAsDropDown(parent, width, 0);
                this.isShow = true;
            } else {
                this.dismiss();
            }
        }
    }

    /**
     * Address tab: shows the three region columns, hides the other two and marks its own arrow as
     * selected. It loads nothing, because provinces start loading when the popup is built.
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
     * Compose tab: shows only the compose column and fetches the compose list again on every tap.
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
     * Parameter tab: shows only the interest column and fetches the parameter items again on every
     * tap.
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
     * The row count follows provinceList. Each row is inflated new, without reusing the recycled
     * view, and a blank name leaves the layout's default text. The click listeners read the
     * backing list by position, not through getItem.
     */
    class ProvinceAdapter extends BaseAdapter {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = mInflater.inflate(R.layout.layout_address_item, null);
            TextView nameTextView = (TextView) v.findViewById(R.id.addressNameTextView);
            String name = provinceList.get(i).getName();
            if (!TextUtils.isEmpty(name)) {
                nameTextView.setText(name);
            }
            return v;
        }
    }

    /**
     * Same pattern as ProvinceAdapter over cityList. A new instance is set on cityLv every time
     * provinces load.
     */
    class CityAdapter extends BaseAdapter {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = mInflater.inflate(R.layout.layout_address_item, null);
            TextView nameTextView = (TextView) v.findViewById(R.id.addressNameTextView);
            String name = cityList.get(i).getName();
            if (!TextUtils.isEmpty(name)) {
                nameTextView.setText(name);
            }
            return v;
        }
    }

    /**
     * Same pattern over areaList. initCityData creates a new instance on each successful city
     * load.
     */
    class AreaAdapter extends BaseAdapter {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = mInflater.inflate(R.layout.layout_address_item, null);
            TextView nameTextView = (TextView) v.findViewById(R.id.addressNameTextView);
            String name = areaList.get(i).getName();
            if (!TextUtils.isEmpty(name)) {
                nameTextView.setText(name);
            }
            return v;
        }
    }

    /**
     * Same row layout and pattern over composeList, showing each item's name.
     */
    class ComposeAdapter extends BaseAdapter {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = mInflater.inflate(R.layout.layout_address_item, null);
            TextView nameTextView = (TextView) v.findViewById(R.id.addressNameTextView);
            String name = composeList.get(i).getName();
            if (!TextUtils.isEmpty(name)) {
                nameTextView.setText(name);
            }
            return v;
        }
    }

    /**
     * Shows parameter item names. The value, not the name, is what the click listener stores as
     * the filter.
     */
    class ParameterAdapter extends BaseAdapter {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = mInflater.inflate(R.layout.layout_address_item, null);
            TextView nameTextView = (TextView) v.findViewById(R.id.addressNameTextView);
            String name = parameterList.get(i).getName();
            if (!TextUtils.isEmpty(name)) {
                nameTextView.setText(name);
            }
            return v;
        }
    }

    /**
     * Backing lists for the popup adapters, refilled in place by the load methods below. All three
     * region levels hold Province items, because one endpoint serves every level.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<Province> cityList = new ArrayList<>();
    private ArrayList<Province> areaList = new ArrayList<>();
    private ArrayList<Compose> composeList = new ArrayList<>();
    private ArrayList<ParameterItem> parameterList = new ArrayList<>();

    /**
     * Fetches parameter items with pid EXCEL_AREA and refills the interest list. Any code other
     * than 200, including a body that failed to parse, goes to LoginFailure. A failed request
     * (code -1) changes nothing.
     */
    public void initParameter() {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", "EXCEL_AREA");
        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET", new HttpTaskCallBack() {
            @Override

            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    JSONObject json = null;
                    String code = "";
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        String message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<ParameterItem>> base = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {
                        });
                        ArrayList<ParameterItem> list = base.getData();
                        parameterList.clear();
                        parameterList.addAll(list);
                        parameterAdapter.notifyDataSetChanged();
                    }
                    else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }
    /**
     * Fetches the case category list, with no parameters, into composeList. Responses are handled
     * the same way as in initParameter.
     */
    public void initCompose() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_CASE_CATEGORY_LIST_URL, "GET", new HttpTaskCallBack() {
            @Override

            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    JSONObject json = null;
                    String code = "";
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        String message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Compose>> base = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Compose>>>() {
                        });
                        ArrayList<Compose> list = base.getData();
                        composeList.clear();
                        composeList.addAll(list);
                        composeAdapter.notifyDataSetChanged();
                    }
                    else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Loads the top region level from the region endpoint with no pid. On success it refills
     * provinceList and only then creates the city adapter, so cityLv has no adapter until
     * provinces arrive.
     */
    public void initPrinceData() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override

            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    JSONObject json = null;
                    String code = "";
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        String message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> base = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> list = base.getData();
                        provinceList.clear();
                        provinceList.addAll(list);
                        provinceAdapter.notifyDataSetChanged();
                        cityAdapter = new CityAdapter();
                        cityLv.setAdapter(cityAdapter);
                        // Shows the first province's cities so the city and area columns fill
                        // without a tap, choosing nothing. An empty province list throws here,
                        // since get(0) is read with no size check.
                        initCityData(provinceList.get(0).getId());
                    }
                    else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Asks the region endpoint for the children of the given id and refills cityList through
     * cityAdapter, which exists only after initPrinceData has succeeded. It then sets a new
     * AreaAdapter on areaLv before any area load.
     */
    public void initCityData(String id) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", id);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override

            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    JSONObject json = null;
                    String code = "";
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        String message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> base = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> list = base.getData();
                        cityList.clear();
                        cityList.addAll(list);
                        cityAdapter.notifyDataSetChanged();
                        areaAdapter = new AreaAdapter();
                        areaLv.setAdapter(areaAdapter);
                        // Shows the areas of the first city, if there is one, without choosing it.
                        if (cityList.size() > 0) initAreaData(cityList.get(0).getId());
                    }
                    else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

    /**
     * Uses the city id as pid and fills areaList through areaAdapter. It is called from
     * initCityData's success path, which creates that adapter first, or from a city tap, which can
     * happen only once cities have loaded.
     */
    public void initAreaData(String id) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", id);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {
            @Override

            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    JSONObject json = null;
                    String code = "";
                    try {
                        json = new JSONObject(result.result);
                        code = json.getString("code");
                        String message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {
                        BaseResult<ArrayList<Province>> base = JSON.parseObject(result.result, new TypeReference<BaseResult<ArrayList<Province>>>() {
                        });
                        ArrayList<Province> list = base.getData();
                        areaList.clear();
                        areaList.addAll(list);
                        areaAdapter.notifyDataSetChanged();
                    }
                    else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }

}
