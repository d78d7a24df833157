/*
 * Lets the user pick a judge from a paged, searchable, filterable list and returns that judge to
 * the calling activity as its result. initData builds one GET request from the search box, the
 * filter fields and page/limit. Its callback either replaces memberList (upOrDown "1") or appends
 * to it ("2"), stepping page back when an append gets nothing. Pull-down, the search icon, every
 * finished text edit and the popup's confirm button all reset to page 1 before calling initData,
 * while pull-up advances the page. The PopWindow1 filter popup runs a province, city and area
 * cascade of loaders, where each callback creates the next level's adapter before requesting that
 * level; it also loads category and parameter lists each time their tab opens. The popup's
 * adapters and click handlers write shared fragment fields (the row indices, the id strings,
 * composeId, valueId) that initData reads on the next request.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pelritor.pluralisticmediation.adapter.JudgeAdapter;
import com.pelritor.pluralisticmediation.model.Compose;
import com.pelritor.pluralisticmediation.model.Judge;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives on the fragment itself: paging fields, filter picks, and the popup's views and
 * adapters are fragment fields, so they outlive any single PopWindow1 and are read by initData on
 * the next request.
 */
public class JudgeListFragment extends Fragment {

    /**
     * Inflated once and kept; later onCreateView calls return this same view instead of rebuilding
     * it.
     */
    private View view;
    private PullToRefreshListView personListView;
    private JudgeAdapter personAdapter;
    /**
     * Kept from onCreateView because the filter adapters' getView inflates rows with it, so the
     * fragment view must exist before any popup row is drawn.
     */
    private LayoutInflater mInflater;
    private CustomProgressDialog progressDialog;
    /**
     * 1-based page sent with each request; pull-up increments it before the request, and failed or
     * empty appends decrement it, so it names the last page that was loaded.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Mode of the pending request: "1" replaces memberList with the response, "2" appends to it.
     * It is set just before each initData call and read in the callback, so it reflects the latest
     * call when a response arrives.
     */
    private String upOrDown = "1";
    private EditText searchEditText;
    /**
     * Refreshed from searchEditText at the start of each initData and sent as keyword.
     */
    private String search = "";

    /**
     * Backing list for personAdapter. It is only changed in place (clear/addAll), never
     * reassigned, so the adapter keeps seeing it; the row click handler indexes it directly.
     */
    private ArrayList<Judge> memberList = new ArrayList<Judge>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Saved for the filter adapters' getView, which inflate their rows with it.
        mInflater = inflater;
        // When onCreateView runs again for this instance, the null check returns the first view
        // with its loaded rows instead of reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_judge_list, container,
                    false);
            // initUI must run before initData: initData reads searchEditText and its callback
            // notifies personAdapter, both of which are set up there.
            initUI();
            initData();
        }// end if
        return view;

    }

    /**
     * Fetches one page of judges using the current search text, the filter popup's picks, page and
     * limit. Each call shows its own progress dialog, which the callback dismisses on every outcome.
     */
    private void initData() {
        search = searchEditText.getText().toString();
        progressDialog = CustomProgressDialog.show(getContext(), "", true, null);
        HttpTask task = new HttpTask(getContext());
        task.addParam("keyword", search);
        // A region id is sent only for a level the user picked (its adapter keeps the row picked);
        // the loaders also default the ids.
        task.addParam("province_id", provinceItem != -1 ? provinceId : "");
        task.addParam("city_id", cityItem != -1 ? cityId : "");
        task.addParam("area_id", areaItem != -1 ? areaId : "");
        // The popup's parameter and category picks; both are empty strings until a row is picked,
        // and again after reset.
        task.addParam("excel_area", valueId);
        task.addParam("mediate_way", composeId);
        // page and limit go with every request, for example page 2 and limit 10 after one pull-up
        // from the start.
        task.addParam("page", page);
        task.addParam("limit", limit);

        task.execute(ResourceConstants.API_JUDGE_LIST_URL, "GET", new HttpTaskCallBack() {


            @Override
            public void callBack(HttpResult result) {
                // A result code of -1 is the no-body case handled by the last else; any other
                // value means a body arrived and is parsed for the app-level code.
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    // Code and message are read first with org.json. If parsing throws, whatever
                    // was already read stays: a body with code 200 but no message still takes the
                    // success path, and an unparseable body leaves code empty and ends in the
                    // toast branch with an empty message.
                    try {
                        JSONObject jsonObject = new JSONObject(result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getString coerces a numeric code to text, so both 200 and "200" match here.
                    if (code.equals("200")) {

                        // The body is parsed a second time with fastjson; the anonymous
                        // TypeReference subclass keeps the generic type, so data holds Judge
                        // objects.
                        BaseResult<ArrayList<Judge>> baseResult = JSON
                                .parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<Judge>>>() {
                                        });
                        if (upOrDown.equals("1")) {
                            ArrayList<Judge> data = baseResult.getData();
                            // Clearing first makes a refresh or new search replace the old rows;
                            // null data leaves the list empty, which brings up the empty view.
                            memberList.clear();
                            if (data != null) memberList.addAll(data);
                            personAdapter.notifyDataSetChanged();
                        } else if (upOrDown.equals("2")) {
                            ArrayList<Judge> data = baseResult.getData();
                            // An empty or null page on pull-up leaves the list and adapter
                            // untouched and takes back the page advance. This is how reaching the
                            // end is absorbed.
                            if (data != null && data.size() > 0) {
                                memberList.addAll(data);
                                personAdapter.notifyDataSetChanged();
                            } else {
                                // Example: page was 2 after a pull-up; an empty reply sets it back
                                // to 1, so the next pull-up asks for page 2 again.
                                page--;
                            }
                        }

                    } else if (code.equals("401")) {
                        // Code 401 hands off to LoginFailure; as with the other failures, a
                        // pull-up gives back its page advance.
                        LoginFailure.loginFailure(getContext());
                        if (upOrDown.equals("2")) page--;
                    } else {
                        // Any other code shows the server's message text.
                        Toast.makeText(getContext(), message,
                                Toast.LENGTH_SHORT).show();
                        if (upOrDown.equals("2")) page--;
                    }
                } else {
                    // No body arrived, so a fixed toast is shown instead of a server message.
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    if (upOrDown.equals("2")) page--;
                }
                progressDialog.dismiss();
                // Ends the header or footer animation that a pull gesture started; it also runs
                // after search and confirm requests that no gesture started.
                personListView.onRefreshComplete();
            }
        });

    }

    private void initUI() {
        personListView = (PullToRefreshListView) view
                .findViewById(R.id.personListView);
        // The adapter gets memberList itself, so initData's in-place changes followed by
        // notifyDataSetChanged update the rows.
        personAdapter = new JudgeAdapter(getContext(),memberList);
        personListView.setAdapter(personAdapter);
        // The list shows this view whenever the adapter is empty, for example after a search with
        // no hits.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_view, null);
        personListView.setEmptyView(emptyView);
        personListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header row that the pull-to-refresh list puts before the
                // data, so the first judge arrives as position 1 and maps to index 0.
                Judge judge = memberList.get(position - 1);
                Intent intent = new Intent();
                // The id is sent as a String; name and mobile go as the getters return them.
                intent.putExtra("id", String.valueOf(judge.getId()));
                intent.putExtra("name", judge.getRealname());
                intent.putExtra("mobile",judge.getMobile());
                // Hands the judge back to the activity that started this screen with result code
                // 1301, then closes the host activity; picking a row never changes the list.
                getActivity().setResult(1301, intent);
                getActivity().finish();
            }
        });
        // 设置下拉刷新模式
        personListView.setMode(Mode.BOTH);
        // 设置加载提示文字
        ILoadingLayout startLabels = personListView.getLoadingLayoutProxy(
                true, false);// 下拉刷新
        startLabels.setPullLabel("下拉刷新...");// 下拉时显示的提示文字
        startLabels.setRefreshingLabel("正在载入...");// 刷新时显示的提示文字
        startLabels.setReleaseLabel("放开刷新...");// 放开刷新时显示的提示文字

        ILoadingLayout endLabels = personListView.getLoadingLayoutProxy(false,
                true);// 上拉刷新
        endLabels.setPullLabel("上拉加载...");// 正在上拉时显示的提示文字
        endLabels.setRefreshingLabel("正在载入...");// 刷新时显示的提示文字
        endLabels.setReleaseLabel("放开加载...");// 放开刷新时显示的提示文字

        // 设置下拉刷新监听器
        personListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Stamps the current date and time as the header's last-updated label.
                String label = DateUtils.formatDateTime(getContext()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // Pull-down restarts from page 1 in replace mode.
                upOrDown = "1";
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                upOrDown = "2";
                // The page advances before the request; initData's callback undoes this when the
                // page is empty or the request fails.
                page++;
                initData();
            }
        });

        ImageView img1 = (ImageView) view .findViewById(R.id.img1);
        // The search icon reloads from page 1 with the current text.
        img1.setOnClickListener(img1Click);

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);

        RelativeLayout layout1 = (RelativeLayout) view
                .findViewById(R.id.layout1);
        // Tapping the filter bar opens a new filter popup.
        layout1.setOnClickListener(layout1Click);

        // Every finished edit starts a new request from the first page. Typing a word fires one
        // request per character.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                upOrDown = "1";
                page = 1;
                initData();
            }
        });
    }
    /**
     * Field initializers run when the fragment is constructed, so this and the other listener
     * fields exist before initUI attaches them.
     */
    View.OnClickListener img1Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            upOrDown = "1";
            page = 1;
            initData();
        }
    };
    View.OnClickListener layout1Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A fresh PopWindow1 is built on every tap. It replaces the list views and the
            // province, category and parameter adapters at once, and the city and area adapters
            // once the cascade reloads; the loaded lists and the picks carry over.
            PopWindow1 popWindow1 = new PopWindow1(getContext());
            // v is layout1 itself, and findViewById returns a view when its own id matches, so the
            // popup anchors on the filter bar.
            popWindow1.showPopupWindow(v.findViewById(R.id.layout1));
        }
    };

    /**
     * Full-screen filter popup with region, category and parameter tabs. It holds no filter state
     * of its own: every pick is written to fragment fields, and only the confirm button starts a
     * judge request.
     */
    class PopWindow1 extends PopupWindow {
        private boolean isShow;
        private View conentView;

        public PopWindow1(final Context context) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the popup window supplies its own container.
            conentView = inflater.inflate(R.layout.begin_order_popup, null);

            // The three summary labels are fragment fields so the reset and row handlers can
            // update them.
            diQuTextView = (TextView) conentView
                    .findViewById(R.id.diQuTextView);
            tiaoJieTypeTextView = (TextView) conentView
                    .findViewById(R.id.tiaoJieTypeTextView);
            shangChangTextView = (TextView) conentView
                    .findViewById(R.id.shangChangTextView);

            TextView chongzhiTextView = (TextView) conentView
                    .findViewById(R.id.chongzhiTextView);
            chongzhiTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reset clears only the picks and sends no request until confirm. Setting the
                    // indices to -1 makes initData drop all three region ids, even though
                    // provinceId, cityId and areaId keep their strings.
                    provinceItem = -1;
                    cityItem = -1;
                    areaItem = -1;
                    provinceAdapter.setSelectItem(-1);
                    provinceAdapter.notifyDataSetInvalidated();
                    // cityAdapter and areaAdapter are created only inside the region load
                    // callbacks, so each is reset only once its load has completed.
                    if (cityAdapter != null) {
                        cityAdapter.setSelectItem(-1);
                        cityAdapter.notifyDataSetInvalidated();
                    }
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(-1);
                        areaAdapter.notifyDataSetInvalidated();
                    }
                    // After reset, empty strings are sent as the parameter and category filters.
                    valueId = "";
                    composeId = "";
                    // The labels go back to their placeholder text.
                    diQuTextView.setText("请选择");
                    tiaoJieTypeTextView.setText("请选择");
                    shangChangTextView.setText("请选择");
                }
            });
            TextView sureTextView = (TextView) conentView
                    .findViewById(R.id.sureTextView);
            sureTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming reloads the judge list from the first page, with the picks made
                    // here.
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

            // The province, category and parameter adapters exist from construction; the city and
            // area adapters are created later, inside the region callbacks.
            provinceAdapter = new ProvinceAdapter();
            provinceLv.setAdapter(provinceAdapter);

            composeAdapter = new ComposeAdapter();
            composeLv.setAdapter(composeAdapter);

            parameterAdapter = new ParameterAdapter();
            interestLv.setAdapter(parameterAdapter);

            // Starts the region cascade: provinces, then the first province's cities, then the
            // first city's areas.
            initPrinceData();

            provinceLv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    // setSelectItem also writes provinceItem, which initData reads to decide
                    // whether province_id is sent.
                    provinceAdapter.setSelectItem(position);
                    provinceAdapter.notifyDataSetInvalidated();
                    // cityAdapter is created by the same callback that fills provinceList, so it
                    // is set by the time a province row exists.
                    cityAdapter.setSelectItem(-1);
                    cityAdapter.notifyDataSetInvalidated();
                    if (areaAdapter != null) {
                        areaAdapter.setSelectItem(-1);
                        areaAdapter.notifyDataSetInvalidated();
                    }

                    // Example: picking row 2 sets provinceItem to 2 and cityItem and areaItem to
                    // -1. The next request sends that province's id with empty city and area ids,
                    // even after initCityData defaults cityId to the first city.
                    provinceId = provinceList.get(position).getId();
                    String name = provinceList.get(position).getName();
                    // The deeper ids are cleared before their children load; the loaders then fill
                    // them with first-child ids.
                    cityId = "";
                    areaId = "";
                    diQuTextView.setText(name);
                    // Reloading the cities in turn reloads the areas.
                    initCityData(provinceId);
                }
            });

            cityLv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    cityAdapter.setSelectItem(position);
                    cityAdapter.notifyDataSetInvalidated();
                    // areaAdapter comes from the city callback that fills cityList, so it exists
                    // before any city row can be tapped.
                    areaAdapter.setSelectItem(-1);
                    areaAdapter.notifyDataSetInvalidated();

                    // Picking a city keeps provinceItem, so both province_id and city_id are sent;
                    // area_id stays empty until an area row is picked.
                    cityId = cityList.get(position).getId();
                    String name = cityList.get(position).getName();
                    areaId = "";
                    diQuTextView.setText(name);
                    initAreaData(cityId);
                }
            });

            areaLv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    areaAdapter.setSelectItem(position);
                    areaAdapter.notifyDataSetInvalidated();

                    areaId = areaList.get(position).getId();
                    String name = areaList.get(position).getName();
                    // The region label shows the deepest level picked.
                    diQuTextView.setText(name);

                }
            });

            composeLv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    composeAdapter.setSelectItem(position);
                    composeAdapter.notifyDataSetInvalidated();

                    // The category's id becomes the mediate_way parameter.
                    composeId = composeList.get(position).getId();
                    String name = composeList.get(position).getName();
                    tiaoJieTypeTextView.setText(name);

                }
            });

            interestLv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    parameterAdapter.setSelectItem(position);
                    parameterAdapter.notifyDataSetInvalidated();

                    // Parameter rows supply their value, not an id, as excel_area.
                    valueId = parameterList.get(position).getValue();
                    String name = parameterList.get(position).getName();
                    shangChangTextView.setText(name);

                }
            });

            // The arrow icons mark which tab is open; the tab handlers swap them.
            addressImg = (ImageView) conentView.findViewById(R.id.addressImg);
            composeImg = (ImageView) conentView.findViewById(R.id.composeImg);
            parameterImg = (ImageView) conentView
                    .findViewById(R.id.parameterImg);

            RelativeLayout addressLayout = (RelativeLayout) conentView
                    .findViewById(R.id.addressLayout);
            // The tab listeners are fragment fields created with the fragment, and they reach the
            // lists assigned just above.
            addressLayout.setOnClickListener(addressLayoutClick);
            RelativeLayout composeLayout = (RelativeLayout) conentView
                    .findViewById(R.id.composeLayout);
            composeLayout.setOnClickListener(composeLayoutClick);
            RelativeLayout interestingLayout = (RelativeLayout) conentView
                    .findViewById(R.id.interestingLayout);
            interestingLayout.setOnClickListener(interestingLayoutClick);

            // 设置弹出窗体的View
            setContentView(conentView);

            // 设置弹出窗体的宽
            this.setWidth(LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可获取焦点
            this.setFocusable(true);
            // With focus, outside touch and a background drawable set, a touch outside the popup
            // or the back key dismisses it.
            this.setOutsideTouchable(true);

            this.update();
            // ColorDrawable(0) is fully transparent; having a background drawable is what lets
            // outside touches dismiss the popup.
            this.setBackgroundDrawable(new ColorDrawable(0));

        }

        /**
         * 显示popupWindow
         */
        public void showPopupWindow(View parent) {
            // The popup appears below the anchor, shifted right by the anchor's layout-params
            // width. An exact width of 200 px shifts it 200 px, while match_parent or wrap_content
            // give -1 or -2 px.
            if (!this.isShowing()) {
                // 以下拉方式显示popupwindow
                this.showAsDropDown(parent, parent.getLayoutParams().width, 0);

            } else {
                this.dismiss();
            }
        }

    }

    /**
     * Region tab: shows the three cascade lists and hides the other two; the constructor has
     * already started loading the region data.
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
     * Category tab: shows only composeLv and reloads the categories each time the tab opens.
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
     * Parameter tab: follows the same pattern and reloads the parameter list each time.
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
     * cityAdapter and areaAdapter stay null until the first province and city loads finish; the
     * other three are built by each popup.
     */
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;
    private ComposeAdapter composeAdapter;
    private ParameterAdapter parameterAdapter;

    /**
     * Fragment-level lists, so loaded data survives between popups; the city and area levels reuse
     * the Province model, and each loader clears and refills its list in place.
     */
    private ArrayList<Province> provinceList = new ArrayList<Province>();
    private ArrayList<Province> cityList = new ArrayList<Province>();
    private ArrayList<Province> areaList = new ArrayList<Province>();
    private ArrayList<Compose> composeList = new ArrayList<Compose>();
    private ArrayList<ParameterItem> parameterList = new ArrayList<ParameterItem>();

    /**
     * Highlights one picked row. getItem and getItemId return fixed values, because the click
     * handlers read provinceList directly.
     */
    class ProvinceAdapter extends BaseAdapter {
        private int selectItem = -1;

        /**
         * Mirrors the pick into provinceItem so initData can tell whether a province was chosen;
         * -1 means none.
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
            // A row is inflated fresh on each call, ignoring convertView.
            View view = mInflater.inflate(R.layout.layout_address_item, null);
            RelativeLayout provinceLayout = (RelativeLayout) view
                    .findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view
                    .findViewById(R.id.addressNameTextView);
            String name = provinceList.get(position).getName();
            // An empty name leaves the row layout's default text.
            if (!TextUtils.isEmpty(name)) {
                addressNameTextView.setText(name);
            }
            // The picked row gets a grey background and the others white; a selectItem of -1
            // matches no row.
            if (position == selectItem) {
                provinceLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            } else {
                provinceLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }

    }

    /**
     * Works like ProvinceAdapter over cityList, mirroring the pick into cityItem.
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
            RelativeLayout provinceLayout = (RelativeLayout) view
                    .findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view
                    .findViewById(R.id.addressNameTextView);
            String name = cityList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                addressNameTextView.setText(name);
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
     * Works like ProvinceAdapter over areaList, mirroring the pick into areaItem.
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
            RelativeLayout provinceLayout = (RelativeLayout) view
                    .findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view
                    .findViewById(R.id.addressNameTextView);
            String name = areaList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                addressNameTextView.setText(name);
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
     * Only highlights the picked category; its filter value lives in composeId, so there is no
     * index mirror.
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
            RelativeLayout provinceLayout = (RelativeLayout) view
                    .findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view
                    .findViewById(R.id.addressNameTextView);
            String name = composeList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                addressNameTextView.setText(name);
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
     * Works like ComposeAdapter for parameter rows; the filter value lives in valueId.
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
            RelativeLayout provinceLayout = (RelativeLayout) view
                    .findViewById(R.id.provinceLayout);
            TextView addressNameTextView = (TextView) view
                    .findViewById(R.id.addressNameTextView);
            String name = parameterList.get(position).getName();
            if (!TextUtils.isEmpty(name)) {
                addressNameTextView.setText(name);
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
     * Picked row per region level, -1 when none; written only through the adapters' setSelectItem
     * and the reset handler.
     */
    private int provinceItem = -1;
    private int cityItem = -1;
    private int areaItem = -1;
    /**
     * Ids of the current region rows. The loaders default them to first children without any pick,
     * so initData sends each one only when its matching index is not -1.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    /**
     * Category and parameter filters, sent as they are; empty until picked.
     */
    private String composeId = "";
    private String valueId = "";

    /**
     * Popup views held on the fragment and reassigned by each new PopWindow1.
     */
    private TextView diQuTextView;
    private TextView tiaoJieTypeTextView;
    private TextView shangChangTextView;
    private ListView provinceLv;
    private ListView cityLv;
    private ListView areaLv;
    private ListView composeLv;
    private ListView interestLv;
    private ImageView addressImg;
    private ImageView composeImg;
    private ImageView parameterImg;

    /**
     * Loads the parameter options under the fixed group key EXCEL_AREA, replacing parameterList on
     * success.
     */
    public void initParameter() {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", "EXCEL_AREA");

        task.execute(ResourceConstants.API_PARAMETER_ITEM_URL, "GET",
                new HttpTaskCallBack() {

                    @Override
                    public void callBack(HttpResult result) {
                        // A failed request (code -1) is dropped with no message, and no progress
                        // dialog is shown.
                        if (result.code != -1) {
                            String code = "";
                            String message = "";
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        result.result);
                                code = jsonObject.getString("code");
                                message = jsonObject.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Any code other than 200, including the empty code left by an
                            // unparseable body, goes to LoginFailure.
                            if (code.equals("200")) {

                                BaseResult<ArrayList<ParameterItem>> baseResult = JSON
                                        .parseObject(
                                                result.result,
                                                new TypeReference<BaseResult<ArrayList<ParameterItem>>>() {
                                                });

                                ArrayList<ParameterItem> data = baseResult
                                        .getData();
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
     * Loads the categories with no parameters and replaces composeList on success; errors are
     * handled as in initParameter.
     */
    public void initCompose() {
        HttpTask task = new HttpTask(getContext());

        task.execute(ResourceConstants.API_CASE_CATEGORY_LIST_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(
                                result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult<ArrayList<Compose>> baseResult = JSON
                                .parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<Compose>>>() {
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
     * First level of the cascade: the region endpoint called without pid. initCityData and
     * initAreaData call the same URL with the parent's id as pid.
     */
    public void initPrinceData() {
        HttpTask task = new HttpTask(getContext());
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(
                                result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult<ArrayList<Province>> baseResult = JSON
                                .parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<Province>>>() {
                                        });

                        ArrayList<Province> data = baseResult.getData();
                        provinceList.clear();
                        if (data != null) provinceList.addAll(data);
                        // cityAdapter is created and bound before initCityData runs, because that
                        // loader's callback notifies it.
                        provinceAdapter.notifyDataSetChanged();
                        cityAdapter = new CityAdapter();
                        cityLv.setAdapter(cityAdapter);
                        // Pre-selects the first province's id, when there is one, without
                        // highlighting it, so the city and area lists show its children.
                        if (provinceList.size() > 0) {
                            provinceId = provinceList.get(0).getId();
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
     * Replaces cityList with the children of provinceId and creates a fresh areaAdapter for the
     * next level.
     */
    public void initCityData(String provinceId) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", provinceId);

        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(
                                result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult<ArrayList<Province>> baseResult = JSON
                                .parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<Province>>>() {
                                        });

                        ArrayList<Province> data = baseResult.getData();
                        cityList.clear();
                        if (data != null) cityList.addAll(data);
                        cityAdapter.notifyDataSetChanged();
                        // Created before initAreaData is called, because its callback notifies
                        // areaAdapter.
                        areaAdapter = new AreaAdapter();
                        areaLv.setAdapter(areaAdapter);
                        // Picks the first city automatically, if there is one; without one the
                        // areas of the last province go.
                        if (cityList.size() > 0) {
                            // cityId defaults to the first city, but cityItem is left unchanged,
                            // so this id is sent only once cityItem names a picked row.
                            cityId = cityList.get(0).getId();
                            initAreaData(cityId);
                        } else {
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
     * Last level of the cascade. It replaces areaList and defaults areaId to the first area, when
     * the response holds one.
     */
    public void initAreaData(String cityId) {
        HttpTask task = new HttpTask(getContext());
        task.addParam("pid", cityId);
        task.execute(ResourceConstants.API_REGION_PLIST_URL, "GET", new HttpTaskCallBack() {

            @Override
            public void callBack(HttpResult result) {
                if (result.code != -1) {
                    String code = "";
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(
                                result.result);
                        code = jsonObject.getString("code");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code.equals("200")) {

                        BaseResult<ArrayList<Province>> baseResult = JSON
                                .parseObject(
                                        result.result,
                                        new TypeReference<BaseResult<ArrayList<Province>>>() {
                                        });

                        ArrayList<Province> data = baseResult.getData();
                        areaList.clear();
                        if (data != null) areaList.addAll(data);
                        areaAdapter.notifyDataSetChanged();
                        // The default does not touch areaItem, so area_id is sent only after an
                        // area row is picked; picking row 0 then sends this same first id.
                        if (areaList.size() > 0) areaId = areaList.get(0).getId();

                    } else {
                        LoginFailure.loginFailure(getContext());
                    }
                }
            }
        });
    }
}
