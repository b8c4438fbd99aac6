/*
 * Builds the home page from one index request whose reply fills six lists: banners, first- and
 * second-level categories, hot paths, routes and comments. On view creation it first parses the
 * JSON stored under indexUrl and binds it, then posts the request. A successful reply is stored
 * again, the lists are cleared and reparsed, and bindViews rebuilds every adapter, hiding each
 * category, hot path, route and comment section whose list is empty. The loading and error layers
 * replace the page only while all six lists are empty, so a failed refresh leaves earlier content
 * in place. scrollHandler rotates the banner until onDestroy nulls it.
 */
package com.obverel.cointrade.activity.destination;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.UserCommentMoreActivity;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.mainpage.adapter.BannerPagerAdapter;
import com.obverel.cointrade.mainpage.adapter.HotPathPagerAdapter;
import com.obverel.cointrade.mainpage.adapter.ReviewPagerAdapter;
import com.obverel.cointrade.mainpage.adapter.SelectedRoutePagerAdapter;
import com.obverel.cointrade.mainpage.adapter.TourTypeLinearAdapter;
import com.obverel.cointrade.mainpage.adapter.TourTypeRelativeAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.FirstPageBanner;
import com.obverel.cointrade.bean.FirstPage_HotPath;
import com.obverel.cointrade.bean.FirstPage_JinXuanLuXian;
import com.obverel.cointrade.bean.FirstPage_KeHuPingJia;
import com.obverel.cointrade.bean.TourType;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.customview.ScorllViewGridView;
import com.obverel.cointrade.database.JsonMessageDao;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.DensityUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OkHttpSender below is given this fragment as its callback, and both replies and failures are
 * handled here; onOrderAction receives taps from the two category grid adapters, which bindViews
 * creates with this as their listener.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OrderActionListener, MultipartHttpSender.RequestCallback {
    private View rootView;                              // 缓存页面视图
    private JsonMessageDao cache;                       // 缓存管理器
    private EasyLayerFrameLayout stateLayout;           // 状态管理器
    private Intent intent;                              // 页面跳转
    private ViewPager routePager = null;                // 精选路线
    private ViewPager bannerPager = null;               // banner广告栏
    private LinearLayout bannerDots = null;             // banner底部指示点
    private ViewPager commentPager = null;              // 评论板块
    private ViewPager hotPathPager = null;              // 热门路线
    private LinearLayout hotPathDots = null;            // 热门路线底部指示点
    private ScorllViewGridView oneLevelGrid = null;     // 一级跳转界面
    private ScorllViewGridView twoLevelGrid = null;     // 二级跳转界面
    private ImageView[] bannerDotViews;                 // 底部圆点集
    private ImageView[] hotPathDotViews;                // 底部圆点集

    /**
     * The same string is the request path, the cache key for the stored reply, and the substring
     * onSuccess looks for in the reply url.
     */
    private String indexUrl = "Publics/index";          // 首页
    private OkHttpSender requester = new OkHttpSender(this);    // 网络请求

    private ArrayList<FirstPage_JinXuanLuXian> routes = new ArrayList<>();      // 精选路线集合
    private ArrayList<FirstPage_KeHuPingJia> comments = new ArrayList<>();      // 客户评价集合
    private ArrayList<FirstPageBanner> banners = new ArrayList<>();             // banner广告栏集合
    /**
     * scrollHandler acts only on messages with this code; bindViews sends the first one and each
     * handled message schedules the next.
     */
    private final int scrollMessageWhat = 5577;         // Handler信息标识
    /**
     * Milliseconds between automatic banner advances; the first advance after a bind is not
     * delayed, because bindViews sends the first message without a delay.
     */
    private int scrollDelay = 4000;                     // banner广告栏间隔时长
    private ArrayList<TourType> oneLevelTypes = new ArrayList<>();          // 一级跳转数据集合
    private ArrayList<TourType> twoLevelTypes = new ArrayList<>();          // 二级跳转数据集合
    private ArrayList<FirstPage_HotPath> hotPaths = new ArrayList<>();      // 热门路线集合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle state) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_firstpage, null);
        // Order matters: setupPagers and initCache use the views that initViews looks up, and
        // initCache binds stored data before requestData runs, so requestData only shows the
        // loading layer when nothing was stored or it parsed to empty lists.
        initViews();
        setupPagers();
        initCache();
        requestData();
        return rootView;
    }

    private void initViews() {
        routePager = (ViewPager) rootView.findViewById(R.id.vp_luxian);
        bannerPager = (ViewPager) rootView.findViewById(R.id.vp_banner);
        bannerDots = (LinearLayout) rootView.findViewById(R.id.ly_vpdian);
        commentPager = (ViewPager) rootView.findViewById(R.id.vp_khpj);
        hotPathPager = (ViewPager) rootView.findViewById(R.id.vp_hotPath);
        hotPathDots = (LinearLayout) rootView.findViewById(R.id.ly_vpdian_hotPath);
        oneLevelGrid = (ScorllViewGridView) rootView.findViewById(R.id.gv_appCenter1);
        twoLevelGrid = (ScorllViewGridView) rootView.findViewById(R.id.gv_appCenter2);
        stateLayout = (EasyLayerFrameLayout) rootView.findViewById(R.id.easyLayout_main);
        rootView.findViewById(R.id.iv_server).setOnClickListener(this);
        rootView.findViewById(R.id.btn_moreLuXian).setOnClickListener(this);
        rootView.findViewById(R.id.btn_moreComment).setOnClickListener(this);
        // Both error layers retry the same index request, which re-enters the loading check in
        // requestData.
        stateLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        stateLayout.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData() {
        // The loading layer is shown only when no list holds data, either from the stored reply or
        // an earlier response; otherwise the refresh runs behind the content already shown.
        if (banners.isEmpty() && oneLevelTypes.isEmpty() && twoLevelTypes.isEmpty() && hotPaths.isEmpty() && routes.isEmpty() && comments.isEmpty()) {
            stateLayout.showLoading();
        }
        // 5 is only the initial capacity; three entries are put.
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        // The token comes from the shared consumer; device 2 and is_hot 1 are sent unchanged with
        // every index request.
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("is_hot", 1);
        requester.postAsync(indexUrl, params);
    }

    private void setupPagers() {
        // Only the route and comment pagers keep two pages on each side alive and get a 10dp gap
        // between pages; the banner and hot path pagers keep their defaults.
        routePager.setOffscreenPageLimit(2);
        routePager.setPageMargin(DensityUtils.dp2px(10.0F));
        commentPager.setOffscreenPageLimit(2);
        commentPager.setPageMargin(DensityUtils.dp2px(10.0F));
    }

    private void initCache() {
        cache = new JsonMessageDao(AppApplication.appContext);
        // Whatever the stored JSON yields goes into the lists; if it cannot be parsed, the catch
        // in parseHomeData keeps only the items added before the failure, and bindViews hides the
        // category, hot path, route and comment sections that are still empty.
        parseHomeData(cache.loadJson(indexUrl));
        bindViews();//------------------------------------必须
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires the fragment to be hosted by MainActivity; 1002 is passed to
            // select which main fragment to show.
            case R.id.btn_moreLuXian:
                ((MainActivity) rootView.getContext()).showMainFragment(1002);
                break;
            case R.id.iv_server:
                intent = new Intent(rootView.getContext(), PublicWebViewActivity.class);
                // The entry label and the user's phone are appended to the service chat address as
                // extra query parameters.
                intent.putExtra("url", AppUtils.serviceChatUrl + "&enterurl=首页咨询&pagereferrer=" + AppApplication.consumer.getPhone());
                rootView.getContext().startActivity(intent);
                break;
            case R.id.btn_moreComment:
                intent = new Intent(rootView.getContext(), UserCommentMoreActivity.class);
                rootView.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public void onOrderAction(int actionType, int position) {
        switch (actionType) {
            case R.id.layout_main_01:
            case 10:
                switch (oneLevelTypes.get(position).getActionType()) {
                    case 1:
                        ((MainActivity) rootView.getContext()).showTourRoute(oneLevelTypes.get(position), null, null, null);
                        break;
                    case 2:
                        ((MainActivity) rootView.getContext()).showMainFragment(1003);
                        break;
                    case 3:
                        Intent intent = new Intent(rootView.getContext(), PublicWebViewActivity.class);
                        intent.putExtra("url", oneLevelTypes.get(position).getUrl());
                        rootView.getContext().startActivity(intent);
                        break;
                }
                break;
            case 20:
                // Same mapping as the first-level branch, applied to the second-level list.
                switch (twoLevelTypes.get(position).getActionType()) {
                    case 1:
                        ((MainActivity) rootView.getContext()).showTourRoute(twoLevelTypes.get(position), null, null, null);
                        break;
                    case 2:
                        ((MainActivity) rootView.getContext()).showMainFragment(1003);
                        break;
                    case 3:
                        Intent intent = new Intent(rootView.getContext(), PublicWebViewActivity.class);
                        intent.putExtra("url", twoLevelTypes.get(position).getUrl());
                        rootView.getContext().startActivity(intent);
                        break;
                }
                break;
        }
    }

    private void bindViews() {
        // Unlike the other sections, the banner area has no branch that hides it when the list is
        // empty; its views are simply left as they were.
        if (banners != null && !banners.isEmpty()) {
            // 绑定banner轮播视图
            BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(banners, rootView.getContext());
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.addOnPageChangeListener(new BannerPageListener());
            // Clearing pending messages before sending a new one keeps a single rotation loop;
            // without it every successful reply would start another loop and the banner would
            // advance faster each time.
            scrollHandler.removeCallbacksAndMessages(null);
            // The dots must exist before pages change, because BannerPageListener indexes
            // bannerDotViews for every selected page.
            buildBannerDots();
            scrollHandler.sendEmptyMessage(scrollMessageWhat);
        }
        if (oneLevelTypes != null && !oneLevelTypes.isEmpty()) {
            // 绑定一级跳转点击图标自定义gridview
            rootView.findViewById(R.id.layout_oneLevelBtn).setVisibility(View.VISIBLE);
            TourTypeLinearAdapter oneLevelAdapter = new TourTypeLinearAdapter(oneLevelTypes, rootView.getContext(), this);
            oneLevelGrid.setAdapter(oneLevelAdapter);
        }else {
            rootView.findViewById(R.id.layout_oneLevelBtn).setVisibility(View.GONE);
        }

        if (twoLevelTypes != null && !twoLevelTypes.isEmpty()) {
            // 绑定二级跳转点击图标自定义gridview
            rootView.findViewById(R.id.layout_twoLevelBtn).setVisibility(View.VISIBLE);
            TourTypeRelativeAdapter twoLevelAdapter = new TourTypeRelativeAdapter(twoLevelTypes, rootView.getContext(), this);
            twoLevelGrid.setAdapter(twoLevelAdapter);
        }else {
            rootView.findViewById(R.id.layout_twoLevelBtn).setVisibility(View.GONE);
        }

        if (hotPaths != null && !hotPaths.isEmpty()) {
            // 绑定热门路线viewpager
            rootView.findViewById(R.id.layout_hotPath).setVisibility(View.VISIBLE);
            // Dots are counted as pages of three paths, computed from the list before the adapter
            // is set.
            buildHotPathDots();
            HotPathPagerAdapter hotPathAdapter = new HotPathPagerAdapter(getFragmentManager(), hotPaths);
            hotPathPager.setAdapter(hotPathAdapter);
        }else {
            rootView.findViewById(R.id.layout_hotPath).setVisibility(View.GONE);
        }

        if (routes != null && !routes.isEmpty()) {
            // 绑定精选路线的viewpager
            rootView.findViewById(R.id.layout_jxlx).setVisibility(View.VISIBLE);
            SelectedRoutePagerAdapter routeAdapter = new SelectedRoutePagerAdapter(getFragmentManager(), routes);
            routePager.setAdapter(routeAdapter);
            routeAdapter.notifyDataSetChanged();
        }else {
            rootView.findViewById(R.id.layout_jxlx).setVisibility(View.GONE);
        }

        if (comments != null && !comments.isEmpty()) {
            rootView.findViewById(R.id.layout_zspj).setVisibility(View.VISIBLE);
            // 绑定用户评价viewpager
            ReviewPagerAdapter reviewAdapter = new ReviewPagerAdapter(getFragmentManager(), comments);
            commentPager.setAdapter(reviewAdapter);
        }else {
            rootView.findViewById(R.id.layout_zspj).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String tag, String url, String json) {
        // Any result code other than 200 shows the server message and switches to the data error
        // layer, even when earlier content is on screen.
        if (ResponseHandler.handleResponseCode(rootView.getContext(), json) != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(json));
            stateLayout.showGetDataError();
            return;
        }
        if (url.contains(indexUrl)) {
            stateLayout.showContent();
            // The raw reply is stored before parsing, so the next initCache starts from this
            // reply.
            cacheResponse(indexUrl, json);
            // parseHomeData only appends, so all six lists are cleared first; without this the new
            // items would be added after the stored ones and every section would show duplicates.
            banners.clear();
            oneLevelTypes.clear();
            twoLevelTypes.clear();
            hotPaths.clear();
            routes.clear();
            comments.clear();
            parseHomeData(json);
            // onDestroy nulls scrollHandler; a reply that comes after it is cached but not bound.
            if (scrollHandler != null)
                bindViews();//------------------------------------必须
        }
    }

    @Override
    public void onFailure(String tag, String url, RequestFailureCode code) {
        // The request error is always reported; the full-page layer changes only when no list
        // holds data, with a connection failure getting the network layer and every other code the
        // data error layer.
        AppUtils.showRequestError(code);

        if (banners.isEmpty() && oneLevelTypes.isEmpty() && twoLevelTypes.isEmpty() && hotPaths.isEmpty() && routes.isEmpty() && comments.isEmpty()) {
            switch (code) {
                case NETWORK_CONNECT_FAILURE:
                    stateLayout.showNetworkError();
                    break;
                default:
                    stateLayout.showGetDataError();
                    break;
            }
        }
    }

    /**
     * Appends into the six lists and never clears them; callers clear first when needed. Each
     * section is read with getJSONArray and required fields with getInt or getString, so a missing
     * key throws and the outer catch ends the parse there: items already added stay. Example: if
     * "hot" is missing, banners and both category lists are filled while hotPaths, routes and
     * comments stay empty.
     */
    private void parseHomeData(String jsonStr) {
        try {
            JSONObject main = new JSONObject(jsonStr);

            JSONObject data = main.getJSONObject("data");

            JSONArray banner = data.getJSONArray("banner");
            for (int i = 0; i < banner.length(); i++) {
                // Every banner field is required; one missing field stops the parse before this
                // banner is added.
                FirstPageBanner adData = new FirstPageBanner();
                JSONObject json = banner.getJSONObject(i);
                adData.setActionType(json.getInt("action_type"));
                adData.setImageUrl(json.getString("image"));
                adData.setLinkUrl(json.getString("url"));
                adData.setCorrelationId(json.getString("correlation_id"));
                banners.add(adData);
            }

            JSONArray category = data.getJSONArray("category");
            for (int i = 0; i < category.length(); i++) {
                JSONObject json = category.getJSONObject(i);
                // pid 0 puts a category in the first-level grid and any other pid puts it in the
                // second-level grid.
                if (json.getInt("pid") == 0) {
                    TourType appData = new TourType();
                    appData.setId(json.getInt("id"));
                    appData.setPid(json.getInt("pid"));
                    appData.setName(json.getString("name"));
                    appData.setActionType(json.getInt("action_type"));
                    appData.setIcon(json.getString("image"));
                    appData.setUrl(json.getString("url"));
                    oneLevelTypes.add(appData);
                } else {
                    TourType appData = new TourType();
                    appData.setId(json.getInt("id"));
                    appData.setPid(json.getInt("pid"));
                    appData.setName(json.getString("name"));
                    appData.setActionType(json.getInt("action_type"));
                    appData.setIcon(json.getString("image"));
                    appData.setUrl(json.getString("url"));
                    twoLevelTypes.add(appData);
                }
            }

            JSONArray hot = data.getJSONArray("hot");
            for (int i = 0; i < hot.length(); i++) {
                JSONObject json = hot.getJSONObject(i);
                FirstPage_HotPath hotData = new FirstPage_HotPath();
                hotData.setName(json.getString("name"));
                hotData.setImage(json.getString("image"));
                // country_id is tried first. If it is absent or not an int, city_id is stored
                // instead. If city_id also fails, the outer catch ends the whole parse.
                try {
                    // Only one of the two ids is set for each hot path, country_id having priority
                    // when both are present.
                    hotData.setCountryId(json.getInt("country_id"));
                } catch (Exception e) {
                    hotData.setCityId(json.getInt("city_id"));
                }
                hotPaths.add(hotData);
            }

            JSONArray route = data.getJSONArray("routes");
            for (int i = 0; i < route.length(); i++) {
                JSONObject json = route.getJSONObject(i);
                FirstPage_JinXuanLuXian routeData = new FirstPage_JinXuanLuXian();
                // Route id and days are read as strings, so numeric values in the reply are
                // accepted in their text form.
                routeData.setId(json.getString("id"));
                routeData.setDestination(json.getString("destination"));
                routeData.setImageUrl(json.getString("images"));
                routeData.setTitle(json.getString("title"));
                routeData.setDays(json.getString("days"));
                routes.add(routeData);
            }

            JSONArray comment = data.getJSONArray("comment");
            for (int i = 0; i < comment.length(); i++) {
                JSONObject json = comment.getJSONObject(i);
                FirstPage_KeHuPingJia commentData = new FirstPage_KeHuPingJia();
                commentData.setId(json.getString("id"));
                // The comment's image is optional. A missing or empty images array leaves the image
                // unset and the comment is still added.
                try {
                    commentData.setImageUrl(json.getJSONArray("images").getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // createtime is read as a long, and title, content and username are required; a
                // missing one stops the parse before this comment is added.
                commentData.setTimestamp(json.getLong("createtime"));
                commentData.setTitle(json.getString("title"));
                commentData.setContent(json.getString("content"));
                commentData.setUserName(json.getString("username"));
                comments.add(commentData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cacheResponse(String tag, String json) {
        // The reply is stored under tag; initCache reads it back with loadJson using the same
        // indexUrl key.
        cache.saveJson(tag, json);
    }

    /**
     * 热门路线使用
     */
    class HotPathPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * position here is a page index, each page holding three paths, so it ranges over the
         * length of hotPathDotViews; the selected dot gets the select icon and every other dot the
         * unselect icon.
         */
        @Override
        public void onPageSelected(int index) {
            // 循环修改底部圆点图标
            for (int i = 0; i < hotPathDotViews.length; i++) {
                if (i == index) {
                    hotPathDotViews[i].setImageResource(R.drawable.icon_firstpage_hotpath_select);
                } else {
                    hotPathDotViews[i].setImageResource(R.drawable.icon_firstpage_hotpath_unselect);
                }
            }
        }
    }

    /**
     * banner广告栏使用
     */
    class BannerPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Loops over banners.size(), which equals the length of bannerDotViews when the dots were
         * built from the same list in bindViews.
         */
        @Override
        public void onPageSelected(int index) {
            // 循环修改底部圆点图标
            for (int i = 0; i < banners.size(); i++) {
                if (i == index) {
                    bannerDotViews[i].setImageResource(R.drawable.icon_firstpage_banner_select);
                } else {
                    bannerDotViews[i].setImageResource(R.drawable.icon_firstpage_banner_unselect);
                }
            }
        }
    }

    /**
     * Each scroll message moves the banner one page forward and wraps to the first page after the
     * last, then schedules the next message after scrollDelay. Example with 3 banners: current 0
     * becomes 1, 1 becomes 2, and 2 becomes 0. When the pager or the list is missing or empty it
     * returns without rescheduling, which ends the loop until bindViews sends a new message.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == scrollMessageWhat) {
                if (bannerPager == null || banners == null || banners.isEmpty())
                    return;
                int selection = bannerPager.getCurrentItem();
                if (selection < banners.size() - 1) selection += 1;
                else selection = 0;
                bannerPager.setCurrentItem(selection);
                // After onDestroy has set the field to null, no next message is scheduled, so the
                // rotation stops.
                if (scrollHandler != null) {
                    scrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelay);
                }
            }
            super.handleMessage(message);
        }
    };

    /**
     * 生成圆形指示符，用于banner广告栏的pageradapter
     */
    private void buildBannerDots() {
        // With an empty list the container is cleared and the old bannerDotViews array is left in
        // place.
        if (banners == null || banners.size() <= 0) {
            bannerDots.removeAllViews();
            return;
        }
        bannerDots.removeAllViews();
        bannerDotViews = new ImageView[banners.size()];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One shared params object gives every dot a 9dp left margin.
        params.setMargins(DensityUtils.dp2px(9.0F), 0, 0, 0);
        // 循环将标签存入到集合中
        for (int i = 0; i < banners.size(); i++) {
            ImageView dotView = new ImageView(rootView.getContext());
            dotView.setLayoutParams(params);
            bannerDotViews[i] = dotView;
            // 循环标记底部选择的图标
            if (i == 0)
                dotView.setImageResource(R.drawable.icon_firstpage_banner_select);
            else
                dotView.setImageResource(R.drawable.icon_firstpage_banner_unselect);
            // 将标记底部小点的imageView控件添加显示在LinearLayout布局中
            bannerDots.addView(bannerDotViews[i]);
        }
        // Resetting to the first page keeps the pager in step with the first dot, which was just
        // given the select icon.
        bannerPager.setCurrentItem(0);// 显示第一页
        bannerDotViews[0].setEnabled(true);
        bannerPager.addOnPageChangeListener(new BannerPageListener());
    }

    /**
     * 生成圆形指示符，用于热门路线的pageradapter，每页三项
     */
    private void buildHotPathDots() {
        if (hotPaths == null || hotPaths.size() <= 0) {
            hotPathDots.removeAllViews();
            return;
        }
        hotPathDots.removeAllViews();
        int extraPage = 0;
        // Rounds up to whole pages of three: 7 paths gives 7 / 3 = 2 plus 1 for the remainder, so
        // 3 dots; 6 paths gives exactly 2.
        if (hotPaths.size() % 3 != 0) extraPage++;
        hotPathDotViews = new ImageView[hotPaths.size() / 3 + extraPage];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dp2px(8.0F), 0, 0, 0);
        // 循环将标签存入到集合中
        for (int i = 0; i < hotPaths.size() / 3 + extraPage; i++) {
            ImageView dotView = new ImageView(rootView.getContext());
            dotView.setLayoutParams(params);
            hotPathDotViews[i] = dotView;
            // 循环标记底部选择的图标
            if (i == 0)
                dotView.setImageResource(R.drawable.icon_firstpage_hotpath_select);
            else
                dotView.setImageResource(R.drawable.icon_firstpage_hotpath_unselect);
            // 将标记底部小点的imageView控件添加显示在LinearLayout布局中
            hotPathDots.addView(hotPathDotViews[i]);
        }
        // Resetting to the first page keeps the pager in step with the first dot, which starts
        // selected.
        hotPathPager.setCurrentItem(0);// 显示第一页
        hotPathDotViews[0].setEnabled(true);
        hotPathPager.addOnPageChangeListener(new HotPathPageListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
    }
}
