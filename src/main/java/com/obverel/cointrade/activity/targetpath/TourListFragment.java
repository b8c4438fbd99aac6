/*
 * Lists tour routes for a destination, category and keyword, fetched page by page from the route
 * list endpoint, with three drop-down filters for sort order, trip days and sub-category.
 * setFilter must run before onCreateView. It stores the destination, keyword and categories and
 * builds the sub-category options. onCreateView builds the filter options, sends the page 1
 * request and attaches the adapter over tours. Each filter pick resets to page 1, clears tours and
 * reloads, and onLoadMore advances the page. onSuccess and onFailure append results, switch the
 * layer layout between loading, content, empty and error, and step page back after a failed later
 * page.
 */
package com.obverel.cointrade.activity.targetpath;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.activity.details.XianLuDetailsActivity;
import com.obverel.cointrade.activity.details.XianLuDetails_WebViewActivity;
import com.obverel.cointrade.adapter.tourtype.TourTypeAdapter;
import com.obverel.cointrade.adapter.tourtype.TourTypeDayAdapter;
import com.obverel.cointrade.adapter.tourtype.TourTypeSortAdapter;
import com.obverel.cointrade.adapter2.RouteListAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.TourType;
import com.obverel.cointrade.bean.TourType_Day;
import com.obverel.cointrade.bean.TourType_Sort;
import com.obverel.cointrade.bean.XianLuList;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.obverel.cointrade.httprequest.MultipartHttpSender.RequestCallback;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Info:查看行程列表
 */
public class TourListFragment extends Fragment implements View.OnClickListener, OrderActionListener, LoadMoreListview.OnLoadMoreListener, RequestCallback {
    private View rootView;
    /**
     * Relative path of the list request. The callbacks pick out its replies by checking that the
     * reply url contains it.
     */
    private String tourListUrl = "/Publics/route2";

    private ListView sortListView, lowerTypeListView;
    private GridView dayGridView;
    private EasyLayerFrameLayout layerLayout;
    private LoadMoreListview listView;

    /**
     * tourType is the top category used as the fallback cat_id. initialType is the sub-category
     * asked for at entry, used only to preselect its row and label.
     */
    private TourType tourType, initialType;
    private Country country;
    private City city;
    private String keyword;

    private TourTypeSortAdapter sortAdapter;
    private TourType_Sort selectedSort;
    private TourTypeDayAdapter dayAdapter;
    private TourType_Day selectedDay;
    private TourTypeAdapter lowerTypeAdapter;
    private TourType selectedLowerType;
    private RouteListAdapter tourAdapter;

    /**
     * Built with this fragment as callback, so each reply comes back through onSuccess or
     * onFailure.
     */
    private OkHttpSender requestHelper = new OkHttpSender(this);

    private List<TourType_Sort> sortOptions = new ArrayList<>();
    private List<TourType_Day> dayOptions = new ArrayList<>();
    private List<TourType> lowerTypeOptions = new ArrayList<>();
    /**
     * Shared with tourAdapter. It is only cleared and appended to, so the adapter sees every
     * change after a notify.
     */
    private ArrayList<XianLuList> tours = new ArrayList<>();

    /**
     * This is set before every request and cleared in the last request's callback. onLoadMore uses
     * it to refuse overlapping page requests.
     */
    private boolean loadingMore;//true：正在加载
    /**
     * Pages count from 1. pageSize also marks the end: a page with fewer than 30 rows is taken as
     * the last one.
     */
    private int page = 1, pageSize = 30;
    /**
     * Id of the last page request. Replies to earlier requests, e.g. one still on its way when a
     * filter changed, are dropped in both callbacks.
     */
    private String lastRequestId;

    /**
     * Must be called before onCreateView, since initFilterOptions reads lowerTypeOptions and
     * initialType there. Without a top type that has children, lowerTypeOptions stays empty and
     * the sub-category button is hidden.
     */
    public void setFilter(TourType topType, TourType lowerType, Country country, City city, String keyword) {
        this.initialType = lowerType;
        this.tourType = topType;
        this.country = country;
        this.city = city;
        this.keyword = keyword;
        //初始化行程商品下级分类列表
        if (topType != null && topType.getChildren() != null && !topType.getChildren().isEmpty()) {
            // The "全部类型" entry goes first with id -1. Because loadTours only sends a sub-category
            // id above 0, picking it falls back to the top category's id.
            TourType tt = new TourType();
            tt.setId(-1);
            tt.setName("全部类型");
            lowerTypeOptions.clear();
            lowerTypeOptions.add(tt);
            lowerTypeOptions.addAll(topType.getChildren());
            // The match is by id among the children only, so selectedLowerType becomes the child
            // instance. With no match it keeps its previous value.
            if (lowerType != null) {
                for (TourType temp : topType.getChildren()) {
                    if (temp.getId() == lowerType.getId()) {
                        selectedLowerType = temp;
                    }
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFilterOptions must come before loadTours, because loadTours reads
        // selectedSort.getSortId() without a null check and selectedSort is first set there.
        rootView = inflater.inflate(R.layout.fragment_targetpathpage_showtour_jppath, null);
        initViews();
        initFilterOptions();
        loadTours();
        tourAdapter = new RouteListAdapter(tours, rootView.getContext(), this);
        listView.setAdapter(tourAdapter);
        return rootView;
    }

    private void initViews() {
        sortListView = (ListView) rootView.findViewById(R.id.lv_sort);
        lowerTypeListView = (ListView) rootView.findViewById(R.id.lv_lowerType);
        rootView.findViewById(R.id.layout_typeBtn_sort).setOnClickListener(this);
        rootView.findViewById(R.id.layout_typeBtn_day).setOnClickListener(this);
        rootView.findViewById(R.id.layout_typeBtn_lowerType).setOnClickListener(this);
        rootView.findViewById(R.id.layout_targetSpace).setOnClickListener(this);

        dayGridView = (GridView) rootView.findViewById(R.id.gv_day);

        listView = (LoadMoreListview) rootView.findViewById(R.id.lv_main);
        // Pull-to-load is turned on here. It is turned off after a short or empty first page and
        // turned back on by restoreLoadMore when a filter changes.
        listView.setPullLoadEnable(true);
        listView.setListViewLoadMoreListener(this);
        layerLayout = (EasyLayerFrameLayout) rootView.findViewById(R.id.easyLayout_main);
        layerLayout.setNoDataContent(R.drawable.icon_targetpathpage_showtour_nodata, "");
        // Both retry views resend the current page with the same filters.
        layerLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTours();
            }
        });
        layerLayout.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTours();
            }
        });
    }

    /**
     * 加载行程商品
     */
    private void loadTours() {
        // Marks a request as in flight. It is cleared in the callback for the latest request, and
        // onLoadMore checks it.
        loadingMore = true;
        // Only the first page covers the screen with the loading layer. Later pages rely on the
        // list footer.
        if (page == 1) {
            layerLayout.showLoading();
        }
        // 5 is only an initial capacity; the map grows as keys are added.
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("page", page);
        params.put("device", 2);
        // A selected sub-category with a positive id wins over the top category. For example,
        // "全部类型" (id -1) sends the top category's id, and with neither set no cat_id is sent.
        if (selectedLowerType != null && selectedLowerType.getId() > 0) {
            params.put("cat_id", selectedLowerType.getId());
        } else if (tourType != null && tourType.getId() > 0) {
            params.put("cat_id", tourType.getId());//根据分类
        }
        // sort_type is always sent; the default is the first sort option, id 1.
        params.put("sort_type", selectedSort.getSortId());
        // days_num is sent only for a positive day. "全部" (-1) sends none, "3天" sends 3 and "10天以上"
        // sends 11. With the day filter hidden, selectedDay stays null and nothing is sent.
        if (selectedDay != null && selectedDay.getDay() > 0) {
            params.put("days_num", selectedDay.getDay());
        }
        if (country != null && country.getId() > 0) {
            params.put("country_id", country.getId());
        }
        if (city != null && city.getId() > 0) {
            params.put("city_id", city.getId());
        }
        if (!TextUtils.isEmpty(keyword)) {
            params.put("key_words", keyword);
        }
        params.put("pagesize", pageSize);
        // The new id replaces the old one, so a reply still on its way for an earlier request is
        // dropped when it arrives.
        lastRequestId = requestHelper.postAsync(tourListUrl, params);
    }

    /**
     * Sort options get ids 1 to 5, with the first one selected. The day filter is built or hidden,
     * and the sub-category list is attached only if setFilter filled it.
     */
    private void initFilterOptions() {
        //类型排序方法
        sortOptions.add(new TourType_Sort(1, "综合排序"));
        sortOptions.add(new TourType_Sort(2, "高价优先"));
        sortOptions.add(new TourType_Sort(3, "低价优先"));
        sortOptions.add(new TourType_Sort(4, "长时优先"));
        sortOptions.add(new TourType_Sort(5, "短时优先"));
        selectedSort = sortOptions.get(0);
        sortAdapter = new TourTypeSortAdapter(sortOptions, rootView.getContext(), this);
        sortListView.setAdapter(sortAdapter);

        // The day filter appears only when a top type is set and its name does not contain "当地玩乐".
        // Otherwise its button is hidden.
        if (tourType != null && !tourType.getName().contains("当地玩乐")) {
            //天数选择
            dayOptions.add(new TourType_Day(-1, "全部"));
            // Builds 13 options in order: "全部" (-1), "1天" to "10天" (1 to 10), then "10天以上" (11).
            for (int i = 1; i <= 10; i++) {
                dayOptions.add(new TourType_Day(i, i + "天"));
            }
            dayOptions.add(new TourType_Day(11, "10天以上"));
            selectedDay = dayOptions.get(0);
            dayAdapter = new TourTypeDayAdapter(dayOptions, rootView.getContext(), this);
            dayGridView.setAdapter(dayAdapter);
        } else {
            rootView.findViewById(R.id.layout_typeBtn_day).setVisibility(View.GONE);
        }

        if (lowerTypeOptions.isEmpty()) {
            rootView.findViewById(R.id.layout_typeBtn_lowerType).setVisibility(View.GONE);
        } else {
            lowerTypeAdapter = new TourTypeAdapter(lowerTypeOptions, rootView.getContext(), this);
            lowerTypeListView.setAdapter(lowerTypeAdapter);
            if (initialType != null) {
                // Marks the row whose id equals initialType's id and puts initialType's name on
                // the sub-category button.
                for (int i = 0; i < lowerTypeOptions.size(); i++) {
                    if (lowerTypeOptions.get(i).getId() == initialType.getId()) {
                        lowerTypeAdapter.setSelected(i);
                        ((TextView) rootView.findViewById(R.id.tv_type_lowerType)).setText(initialType.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each filter button toggles its own panel. If the panel is already open, every panel
        // closes. Otherwise all are closed first, then the container and that panel open, and its
        // arrow turns down, so at most one panel is ever open.
        switch (v.getId()) {
            case R.id.layout_typeBtn_sort:
                if (rootView.findViewById(R.id.layout_selectTag_sort).getVisibility() == View.VISIBLE) {
                    hideFilterPanels();
                } else {
                    hideFilterPanels();
                    rootView.findViewById(R.id.layout_selectTag).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_selectTag_sort).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_selectTag_day).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_selectTag_lowerType).setVisibility(View.GONE);
                    ((ImageView) rootView.findViewById(R.id.iv_type_sort)).setImageResource(R.drawable.icon_showtour_moretype_down);
                }
                break;

            case R.id.layout_typeBtn_day:
                if (rootView.findViewById(R.id.layout_selectTag_day).getVisibility() == View.VISIBLE) {
                    hideFilterPanels();
                } else {
                    hideFilterPanels();
                    rootView.findViewById(R.id.layout_selectTag).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_selectTag_sort).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_selectTag_day).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_selectTag_lowerType).setVisibility(View.GONE);
                    ((ImageView) rootView.findViewById(R.id.iv_type_day)).setImageResource(R.drawable.icon_showtour_moretype_down);
                }
                break;

            case R.id.layout_typeBtn_lowerType:
                if (rootView.findViewById(R.id.layout_selectTag_lowerType).getVisibility() == View.VISIBLE) {
                    hideFilterPanels();
                } else {
                    hideFilterPanels();
                    rootView.findViewById(R.id.layout_selectTag).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_selectTag_sort).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_selectTag_day).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_selectTag_lowerType).setVisibility(View.VISIBLE);
                    ((ImageView) rootView.findViewById(R.id.iv_type_lowerType)).setImageResource(R.drawable.icon_showtour_moretype_down);
                }
                break;

            // Tapping the area outside the panels closes them.
            case R.id.layout_targetSpace:
                hideFilterPanels();
                break;
        }
    }

    @Override
    public void onOrderAction(int actionType, final int index) {
        switch (actionType) {
            // Opens the detail page of the tapped row, with index as its position in tours.
            case 0:
                //点击item查看详情
                //直接跳转到详情页
                Intent intent = new Intent();
                // Type 3 with a product_id other than "0" opens the web page. Everything else
                // opens the native page, keyed by the route id.
                if (tours.get(index).getType() == 3 && !"0".equals(tours.get(index).getProductId())) {//跳转至html5页面
                    intent.setClass(rootView.getContext(), XianLuDetails_WebViewActivity.class);
                    // The page address joins AppUtils.imageBaseUrl, the tour page path and the
                    // product id. The whole row is also passed on as "xianLu".
                    String url = AppUtils.imageBaseUrl + "travel/tour.html?id=" + tours.get(index).getProductId();
                    intent.putExtra("url", url);
                    intent.putExtra("xianLu", tours.get(index));
                } else {//全部跳转至原生
                    intent.setClass(rootView.getContext(), XianLuDetailsActivity.class);
                    intent.putExtra("xlId", tours.get(index).getId());
                }
                rootView.getContext().startActivity(intent);
                break;

            // Cases 10, 20 and 30 follow the same order: close panels, store the pick, update the
            // button label, re-enable loading more, go back to page 1, clear and notify, and
            // reload. Clearing before the reload keeps rows from the old filter out of the new
            // list.
            case 10://排序方法
                hideFilterPanels();
                selectedSort = sortOptions.get(index);
                ((TextView) rootView.findViewById(R.id.tv_type_sort)).setText(selectedSort.getSortName());
                listView.restoreLoadMore();
                page = 1;
                tours.clear();
                tourAdapter.notifyDataSetChanged();
                loadTours();
                break;

            // For example, picking the fourth option sets the label to "行程天数:3天".
            case 20://选择天数
                hideFilterPanels();
                selectedDay = dayOptions.get(index);
                ((TextView) rootView.findViewById(R.id.tv_type_day)).setText("行程天数:" + selectedDay.getLabel());
                listView.restoreLoadMore();
                page = 1;
                tours.clear();
                tourAdapter.notifyDataSetChanged();
                loadTours();
                break;

            case 30://选择下级分类
                hideFilterPanels();
                selectedLowerType = lowerTypeOptions.get(index);
                ((TextView) rootView.findViewById(R.id.tv_type_lowerType)).setText(selectedLowerType.getName());
                listView.restoreLoadMore();
                page = 1;
                tours.clear();
                tourAdapter.notifyDataSetChanged();
                loadTours();
                break;

        }
    }

    /**
     * Closes the container and all three panels and turns every arrow back up.
     */
    private void hideFilterPanels() {
        rootView.findViewById(R.id.layout_selectTag).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_selectTag_day).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_selectTag_sort).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_selectTag_lowerType).setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_type_sort)).setImageResource(R.drawable.icon_showtour_moretype_up);
        ((ImageView) rootView.findViewById(R.id.iv_type_day)).setImageResource(R.drawable.icon_showtour_moretype_up);
        ((ImageView) rootView.findViewById(R.id.iv_type_lowerType)).setImageResource(R.drawable.icon_showtour_moretype_up);
    }

    /**
     * Only the reply to the latest request is handled. Any result code other than 200 counts as a
     * failure.
     */
    @Override
    public void onSuccess(String requestId, String url, String response) {
        if (!requestId.equals(lastRequestId)) return;
        if (ResponseHandler.handleResponseCode(rootView.getContext(), response) != 200) {
            if (url.contains(tourListUrl)) {//加载行程列表
                loadingMore = false;
                // A failed later page steps page back, so the next onLoadMore asks for the same
                // page again. For example, page 3 fails, page goes back to 2, and the retry loads
                // 3. A failed first page shows the server's message and the error layer instead.
                if (page > 1) {
                    page--;//加载更多失败时，重置页码
                    listView.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                } else {
                    ToastUtils.showToast(ResponseHandler.parseErrorMessage(response));
                    layerLayout.showGetDataError();
                }
            }
        } else {
            if (url.contains(tourListUrl)) {
                loadingMore = false;
                // parseTours returns an empty list when the JSON can't be read, so a broken first
                // page is shown as no data.
                List<XianLuList> list = parseTours(response);
                if (!list.isEmpty()) {
                    tours.addAll(list);
                    tourAdapter.notifyDataSetChanged();
                    // A later page only closes the list footer, while the first page swaps the
                    // loading layer for the content.
                    if (page != 1) {
                        listView.finishLoading();
                    } else {
                        layerLayout.showContent();
                    }
                    // For example, 12 rows on page 1 close the footer and turn pull-to-load off,
                    // while 12 rows on page 4 show the "no more data" footer.
                    if (list.size() < pageSize) {
                        //---没有更多数据---
                        if (page != 1) {
                            listView.setNoMoreDateNeedLoad("---没有更多的数据---");
                        } else {
                            listView.finishLoading();
                            listView.setPullLoadEnable(false);
                        }
                    }
                } else {//没有首页数据并且也没有更多数据
                    // An empty later page only shows the "no more data" footer. An empty first
                    // page shows the no-data layer and turns pull-to-load off.
                    if (page != 1) {
                        listView.setNoMoreDateNeedLoad("---没有更多的数据---");
                    } else {
                        layerLayout.showNoData();
                        listView.finishLoading();
                        listView.setPullLoadEnable(false);
                    }
                }
            }
        }
    }

    /**
     * Stale replies are dropped as in onSuccess.
     */
    @Override
    public void onFailure(String requestId, String url, RequestFailureCode failureCode) {
        if (!requestId.equals(lastRequestId)) return;
        if (url.contains(tourListUrl)) {
            loadingMore = false;
            // On page 1 the error layer is shown only when no rows are loaded. A failed later page
            // steps page back, as in onSuccess.
            if (page == 1) {
                if (tours.isEmpty()) {
                    layerLayout.showGetDataError();
                }
            } else {
                page--;
                listView.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
        }
    }

    /**
     * While a request is in flight the page is not advanced and only a wait hint is shown, so two
     * pages are never requested at once.
     */
    @Override
    public void onLoadMore() {
        //加载更多数据
        if (loadingMore) {
            listView.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
        } else {
            page++;
            loadingMore = true;
            loadTours();
        }
    }

    /**
     * The list is never null.
     */
    private List<XianLuList> parseTours(String response) {
        // Every field is read with a required getter, so a missing field or malformed JSON throws,
        // and the catch returns the rows parsed before it. For example, if the third row lacks
        // "price", only the first two are returned.
        List<XianLuList> list = null;
        try {
            list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                XianLuList tour = new XianLuList();
                tour.setId(obj.getString("id"));
                tour.setDestination(obj.getString("destination"));
                tour.setImageUrl(obj.getString("images"));
                tour.setTitle(obj.getString("title"));
                tour.setDays(obj.getString("days"));
                tour.setPrice(obj.getString("price"));
                tour.setType(obj.getInt("type"));
                tour.setCategoryName(obj.getString("cat_name"));

                tour.setParentCategoryName(obj.getString("cat_pname"));
                tour.setCollectStatus(obj.getInt("collect_status"));

                tour.setProductId(obj.getString("product_id"));

                list.add(tour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
