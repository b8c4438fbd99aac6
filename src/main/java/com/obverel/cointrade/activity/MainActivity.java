/*
 * Hosts the home screen as five tabs whose fragments share one container; each tab is created on
 * first display, and tabs are swapped by hiding every fragment and showing or adding one in a
 * single transaction. switchTab is the one place where fragments change: it restyles the old and
 * new tab buttons, records currentTab and commits the change; showMainFragment, showRouteFragment,
 * showTourRoute, onNewIntent and onClick_Event all call into it. On start the activity also asks
 * for location permission, loads the cached server config, requests a fresh copy and starts a
 * version check. A successful config reply replaces both the global config and the cache.
 */
package com.obverel.cointrade.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.destination.CitySelectFragment;
import com.obverel.cointrade.activity.destination.DingzhiFragment;
import com.obverel.cointrade.activity.destination.HomeFragment;
import com.obverel.cointrade.activity.destination.ItineraryFragment;
import com.obverel.cointrade.activity.destination.MyPageFragment;
import com.obverel.cointrade.activity.destination.TourTypeFragment;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.AddressLocation;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.ConfigMessage;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.TourType;
import com.obverel.cointrade.database.JsonMessageDao;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AddressLocator;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.LogUtils;
import com.obverel.cointrade.util.PermissionHelper;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;
import com.obverel.cointrade.util.VersionUpdater;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: (首页,包含五个tab条目，采用show和hide的方式管理这些fragment)
 */
public class MainActivity extends BaseFragmentActivity implements PermissionHelper.PermissionCallback,
        MultipartHttpSender.RequestCallback {

    /**
     * Created in initLayout; onActivityResult and onRequestPermissionsResult forward to it without
     * a null check, so both rely on initLayout having run first.
     */
    private PermissionHelper permissionHelper;

    //定义需要授权的权限
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    //权限申请码
    private final int locationRequestCode = 20;

    /**
     * Relative path for the config request; onSuccess also checks reply URLs with contains against
     * it to recognise the config reply.
     */
    private String configPath = "Publics/info";
    /**
     * Built with this activity as its argument; onSuccess and onFailure are the request callback
     * methods this activity implements.
     */
    private OkHttpSender httpClient = new OkHttpSender(this);
    /**
     * Null until loadConfig runs; saveConfig writes through it.
     */
    private JsonMessageDao configStore;

    //主页 tab codes
    private final int firstTabCode = 1001;
    /**
     * These codes are the values carried by the showCode and showMainFragmentCode intent extras
     * and the cases matched by switchTab and updateTabStyle.
     */
    private final int routeTabCode = 1002;
    private final int customizeTabCode = 1003;
    private final int itineraryTabCode = 1004;
    private final int myTabCode = 1005;

    /**
     * Each tab fragment stays null until its tab is first shown and is then kept, so a non-null
     * field means that fragment was added to mainPage_content; tourRouteFragment is the only one
     * that is set back to null, when it is rebuilt.
     */
    private HomeFragment homeFragment;
    private CitySelectFragment routeListFragment;
    private TourTypeFragment tourRouteFragment;
    private DingzhiFragment customizeFragment;
    private ItineraryFragment itineraryFragment;
    private MyPageFragment myFragment;

    private FragmentManager fragmentManager;

    private String keyword; //关键字
    private String configKey = "configMessageKey";
    private boolean refreshPending; //是否下次显示 路线xianlu 更新路线数据
    private int searchMode = 0; //在路线界面 0显示路线列表，1显示查询的路线

    //目的地搜索信息
    private City city;
    /**
     * Filter fields stored by showTourRoute and passed to a TourTypeFragment only when switchTab
     * builds a new one.
     */
    private Country country;
    private TourType tourType;

    /**
     * Starts at a value that matches no tab code, so the first switchTab call never returns early,
     * and its updateTabStyle(-100, false) matches no case and changes nothing.
     */
    private int currentTab = -100;
    /**
     * Overwritten by a non-zero showCode extra, or by showMainFragment if that is called before
     * the fragment manager exists; initLayout reads it once.
     */
    private int initialTab = firstTabCode; //默认显示的tab页

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // Must be set before switchTab below, which begins a transaction on it; showMainFragment
        // treats a null value as meaning layout has not happened yet.
        fragmentManager = obtainFragmentManager();

        //接收处理其他界面跳转到首页tab 相应fragment页面
        Intent intent = this.getIntent();
        // 0 is the default when the extra is missing, and a 0 keeps initialTab at its earlier
        // value.
        int defaultTabCode = intent.getIntExtra("showCode", 0);
        if (defaultTabCode != 0) {
            initialTab = defaultTabCode;
        }
        switchTab(initialTab); //根据配置显示相应的tab，一般为显示第一个tab

        //请求定位
        permissionHelper = new PermissionHelper(this, this);
        // A grant for this request code is handled in onGranted, which starts the address lookup;
        // a denial is handled in onDenied.
        permissionHelper.requestPermissions(locationRequestCode, "请求定位权限,以便为你提供更好的服务", permissions);

        // loadConfig creates configStore, so it must run before requestConfig, whose reply is saved
        // through configStore in onSuccess.
        loadConfig(); //加载配置信息
        requestConfig();
        checkUpdate(); //检测版本更新
    }

    /**
     * 显示业务界面方法
     */
    public void showMainFragment(int code) {
        // With no fragment manager yet the code is only remembered, so initLayout shows it when it
        // runs.
        if (fragmentManager == null) {
            initialTab = code;
            return;
        }
        // switchTab also returns early on an equal code, so this check only skips the call.
        if (code != currentTab) {
            switchTab(code);
        }
    }

    /** 显示目的地界面 */
    public void showRouteFragment() {
        refreshPending = true; //下次显示xianlu 更新路线数据
        // Setting currentTab to 0 while the route tab is showing gets past switchTab's same-tab
        // return, so the route branch runs again in place. Example: currentTab 1002 becomes 0,
        // switchTab(1002) unstyles code 0 (no match), styles 1002 and reruns the route case.
        if (currentTab == routeTabCode) {
            currentTab = 0;
        }
        // Mode 0 picks the city list in switchTab; refreshPending stays true, because only the
        // filtered branch clears it.
        searchMode = 0;
        this.switchTab(routeTabCode);
    }

    /**  显示目的地界面,搜索条件 */
    public void showTourRoute(TourType tourType, Country country, City city, String keyword) {
        // The filters are only stored here; the refreshPending flag set below makes switchTab
        // build a new TourTypeFragment that receives them.
        this.tourType = tourType;
        this.country = country;
        this.city = city;
        this.keyword = keyword;
        if (currentTab == routeTabCode) {
            currentTab = 0;
        }
        // Mode 1 makes switchTab take the filtered route branch.
        searchMode = 1;
        refreshPending = true; //下次显示xianlu 更新路线数据
        this.switchTab(routeTabCode);
    }

    /** 接收跳转到首页指定tab的请求 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only positive codes act; a missing extra gives 0 and nothing changes.
            int mainFragmentCode = intent.getIntExtra("showMainFragmentCode", 0);
            if (mainFragmentCode > 0) {
                showMainFragment(mainFragmentCode);

                // A positive showXingChengCode then selects a sub-tab inside the itinerary
                // fragment; this is skipped when no itinerary fragment exists, for example before
                // layout.
                if (mainFragmentCode == itineraryTabCode) {
                    int showCode = intent.getIntExtra("showXingChengCode", 0);
                    if (showCode > 0 && itineraryFragment != null) {
                        itineraryFragment.selectTab(showCode);
                    }
                }
            }
        }
    }

    /**
     * 监听主页的切换tab事件
     */
    public void onClick_Event(View v) {
        // Each of the five tab button ids maps to one tab code; any other id does nothing.
        switch (v.getId()) {
            case R.id.relayout_first:
                switchTab(firstTabCode);
                break;

            case R.id.relayout_luxian:
                switchTab(routeTabCode);
                break;

            case R.id.relayout_dingzhi:
                switchTab(customizeTabCode);
                break;

            case R.id.relayout_xingcheng:
                // A user id of 0 means not logged in; the tab stays unchanged and a login dialog is
                // shown instead.
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(this, "", 200); // 未登录，提示登录
                } else {
                    switchTab(itineraryTabCode); //显示切换后的tab
                }
                break;

            case R.id.relayout_my:
                switchTab(myTabCode);
                break;
        }
    }

    /**
     * 主页tab切换方法
     */
    private void switchTab(int newTabCode) {
        // An equal code returns before any styling or transaction; callers that want the tab
        // rebuilt first reset currentTab.
        if (newTabCode == currentTab) return;
        // The old tab is unstyled before currentTab is overwritten, because currentTab is the only
        // record of which tab that was.
        updateTabStyle(currentTab, false); //恢复当前主题色设置
        updateTabStyle(newTabCode, true); //设置新的主题色
        currentTab = newTabCode; //刷新记录
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Every created fragment is hidden in the same transaction, so once a case commits, only
        // that case's fragment is visible.
        hideAllFragments(transaction);

        switch (currentTab) {
            case firstTabCode:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.mainPage_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                transaction.commit();
                break;

            case routeTabCode:
                // The route tab can hold both a city list and a filtered list in the container;
                // searchMode decides which one is shown, and the other is only hidden, not
                // removed.
                if (searchMode == 0) {
                    if (routeListFragment == null) {
                        routeListFragment = new CitySelectFragment();
                        transaction.add(R.id.mainPage_content, routeListFragment);
                    } else {
                        transaction.show(routeListFragment);
                    }
                } else {
                    // A pending refresh drops the old TourTypeFragment so a new one is built with
                    // the current filter fields; building one clears the flag.
                    if (refreshPending && tourRouteFragment != null) {
                        refreshPending = false;
                        transaction.remove(tourRouteFragment);
                        tourRouteFragment = null;
                    }
                    if (tourRouteFragment == null) {
                        tourRouteFragment = new TourTypeFragment();
                        // Cleared here too for the first filtered display, when there was no old
                        // fragment for the branch above to remove.
                        refreshPending = false;
                        // The filter is set on the new instance before the add is committed.
                        tourRouteFragment.setFilter(tourType, country, city, keyword); //设置过滤数据
                        transaction.add(R.id.mainPage_content, tourRouteFragment);
                    } else {
                        transaction.show(tourRouteFragment);
                    }
                }
                transaction.commit();
                break;

            case customizeTabCode:
                if (customizeFragment == null) {
                    customizeFragment = new DingzhiFragment();
                    transaction.add(R.id.mainPage_content, customizeFragment);
                } else {
                    transaction.show(customizeFragment);
                }
                transaction.commit();
                break;

            case itineraryTabCode:
                if (itineraryFragment == null) {
                    itineraryFragment = new ItineraryFragment();
                    transaction.add(R.id.mainPage_content, itineraryFragment);
                } else {
                    transaction.show(itineraryFragment);
                }
                transaction.commit();
                break;

            case myTabCode:
                if (myFragment == null) {
                    myFragment = new MyPageFragment();
                    transaction.add(R.id.mainPage_content, myFragment);
                } else {
                    transaction.show(myFragment);
                }
                transaction.commit();
                break;

        }
    }

    /**
     * 给tab条目设置图标和字体的颜色值
     */
    private void updateTabStyle(int tabCode, boolean isSelected) {
        // Each tab has an icon and a label found by id: selected uses the _select drawable and
        // blue text, unselected uses the _unselect drawable and grey text. Codes outside the five
        // cases, such as -100 or 0, change nothing.
        Resources res = getResources();
        switch (tabCode) {
            case firstTabCode:
                ImageView iv_first = (ImageView) findViewById(R.id.iv_first);
                TextView tv_first = (TextView) findViewById(R.id.tv_first);
                if (isSelected) {
                    iv_first.setImageResource(R.drawable.icon_mainpage_first_select);
                    tv_first.setTextColor(res.getColor(R.color.blue_25a6ff));
                } else {
                    iv_first.setImageResource(R.drawable.icon_mainpage_first_unselect);
                    tv_first.setTextColor(res.getColor(R.color.black_999999));
                }
                break;

            case routeTabCode:
                ImageView iv_luxian = (ImageView) findViewById(R.id.iv_luxian);
                TextView tv_luxian = (TextView) findViewById(R.id.tv_luxian);
                if (isSelected) {
                    iv_luxian.setImageResource(R.drawable.icon_mainpage_xianlu_select);
                    tv_luxian.setTextColor(res.getColor(R.color.blue_25a6ff));
                } else {
                    iv_luxian.setImageResource(R.drawable.icon_mainpage_xianlu_unselect);
                    tv_luxian.setTextColor(res.getColor(R.color.black_999999));
                }
                break;

            case customizeTabCode:
                ImageView iv_dingzhi = (ImageView) findViewById(R.id.iv_dingzhi);
                TextView tv_dingzhi = (TextView) findViewById(R.id.tv_dingzhi);
                if (isSelected) {
                    iv_dingzhi.setImageResource(R.drawable.icon_mainpage_dingzhi_select);
                    tv_dingzhi.setTextColor(res.getColor(R.color.blue_25a6ff));
                } else {
                    iv_dingzhi.setImageResource(R.drawable.icon_mainpage_dingzhi_unselect);
                    tv_dingzhi.setTextColor(res.getColor(R.color.black_999999));
                }
                break;

            case itineraryTabCode:
                ImageView iv_xingcheng = (ImageView) findViewById(R.id.iv_xingcheng);
                TextView tv_xingcheng = (TextView) findViewById(R.id.tv_xingcheng);
                if (isSelected) {
                    iv_xingcheng.setImageResource(R.drawable.icon_mainpage_xingcheng_select);
                    tv_xingcheng.setTextColor(res.getColor(R.color.blue_25a6ff));
                } else {
                    iv_xingcheng.setImageResource(R.drawable.icon_mainpage_xingcheng_unselect);
                    tv_xingcheng.setTextColor(res.getColor(R.color.black_999999));
                }
                break;

            case myTabCode:
                ImageView iv_my = (ImageView) findViewById(R.id.iv_my);
                TextView tv_my = (TextView) findViewById(R.id.tv_my);
                if (isSelected) {
                    iv_my.setImageResource(R.drawable.icon_mainpage_my_select);
                    tv_my.setTextColor(res.getColor(R.color.blue_25a6ff));
                } else {
                    iv_my.setImageResource(R.drawable.icon_mainpage_my_unselect);
                    tv_my.setTextColor(res.getColor(R.color.black_999999));
                }
                break;
        }
    }

    /**
     * 加载缓存的配置信息
     */
    private void loadConfig() {
        //尝试从应用缓存中读取
        configStore = new JsonMessageDao(AppApplication.appContext);
        String json = configStore.loadJson(configKey);
        // An empty cache, or a body from which parsing returns null, leaves
        // AppApplication.configMessage as it was.
        if (!TextUtils.isEmpty(json)) {
            ConfigMessage configMessage = parseConfigMessage(json);
            if (configMessage != null) {
                AppApplication.configMessage = configMessage;
            }
        }
    }

    /**
     * 检测版本更新
     */
    private void checkUpdate() {
        VersionUpdater versionUpdater = new VersionUpdater(this);
        versionUpdater.checkVersion(0);
    }

    /**
     * 请求配置信息(action=Publics/info)
     */
    private void requestConfig() {
        // The reply comes back through onSuccess, which recognises it by configPath.
        ArrayMap<String, Object> dataParams = new ArrayMap<>(2);
        dataParams.put("token", AppApplication.consumer.getToken());
        dataParams.put("device", 2);
        httpClient.postAsync(configPath, dataParams);
    }

    /**
     * 隐藏所有主页tab界面
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments that have been created are hidden; null fields are skipped.
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (routeListFragment != null)
            transaction.hide(routeListFragment);
        if (tourRouteFragment != null)
            transaction.hide(tourRouteFragment);
        if (customizeFragment != null)
            transaction.hide(customizeFragment);
        if (itineraryFragment != null)
            transaction.hide(itineraryFragment);
        if (myFragment != null)
            transaction.hide(myFragment);
    }

    /** 存放上次点击返回键时的系统时间 */
    private long lastBackPressTime = 0;

    /**
     * 监听主页返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 1500 ms exit. Example: a press at 10,000 ms shows the toast and
            // records 10,000; a second press at 11,200 gives 1,200, which is not above 1500, so
            // the app finishes and exits; a second press at 12,000 gives 2,000, so only the toast
            // shows again. Because the field starts at 0, the first press always shows the toast.
            if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                ToastUtils.showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back is consumed in both branches, so the default back handling never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ActivityResult回调处理方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class has handled the result; relies on permissionHelper from
        // initLayout.
        permissionHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requesting permission result callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
    }

    /**
     * PermissionCallback method
     */
    @Override
    public void onGranted(int requestCode, List<String> permissionNames) {
        // Only the location request code starts an address lookup, and a null location leaves the
        // earlier AppApplication.addressLocation in place.
        if (requestCode == locationRequestCode) { // 定位权限
            AddressLocator addressLocator = new AddressLocator(this);
            addressLocator.requestAddress(new AddressLocator.OnAddressListener() {
                @Override
                public void onAddressResult(AddressLocation locationData) {
                    //记录定位数据
                    if (locationData != null) {
                        AppApplication.addressLocation = locationData;
                        LogUtils.logEmpty("test", "定位=" + locationData.getFormattedAddress());
                    }
                }
            });
        }
    }

    /**
     * Denial is ignored, so without the permission this screen never sets
     * AppApplication.addressLocation.
     */
    @Override
    public void onDenied(int requestCode, List<String> permissionNames) {
    }

    /**
     * MultipartHttpSender.RequestCallback Method
     */
    @Override
    public void onSuccess(String requestId, String requestUrl, String responseBody) {
        // Any code other than 200 ends handling here, so neither the global config nor the cache
        // changes.
        int responseCode = ResponseHandler.handleResponseCode(this, responseBody);
        if (responseCode != 200)
            return;
        if (requestUrl.contains(configPath)) { //获取配置信息
            ConfigMessage configMessage = parseConfigMessage(responseBody);
            if (configMessage != null) {
                AppApplication.configMessage = configMessage;
                // The raw body is cached only after parseConfigMessage returns an object, and
                // loadConfig parses that same text again on the next start.
                saveConfig(configKey, responseBody);
            }
        }
    }

    @Override
    public void onFailure(String requestId, String requestUrl, RequestFailureCode failureCode) {
    }

    /**
     *  解析请求到的ConfigMessage数据
     */
    public ConfigMessage parseConfigMessage(String jsonStr) {
        // Returns null only when the text is not a JSON object or has no data object; if a later
        // key such as email or hotel_expectation is missing, the exception is caught and the
        // partly filled message is still returned.
        ConfigMessage configMessage = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject dataJson = jsonObject.getJSONObject("data");

            configMessage = new ConfigMessage();
            configMessage.setRecordNumber(dataJson.getString("beian")); //备案信息
            configMessage.setServicePhone(dataJson.getString("service")); //客服电话
            configMessage.setAddress(dataJson.getString("address")); //公司地址
            configMessage.setEmail(dataJson.getString("email")); //公司邮箱

            // Entries are read as strings in array order, and an empty array gives an empty list.
            JSONArray itemsArray = dataJson.getJSONArray("hotel_expectation");
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < itemsArray.length(); i++) {
                String item = itemsArray.getString(i);
                items.add(item);
            }
            configMessage.setHotelTypes(items);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return configMessage;
    }

    /**
     * 保存配置信息
     */
    private void saveConfig(String key, String configJson) {
        // Uses the store that loadConfig created.
        configStore.saveJson(key, configJson);
    }
}
