/*
 * Sets up process-wide state when the app starts and keeps it in static fields that activities
 * read directly, such as consumer and configMessage. onCreate runs its steps in order. It stores
 * the application context and screen width, starts Fresco with a fixed font scale, reads the
 * channel, loads the saved user, logs, starts the analytics SDK, and asks AddressLocator for a
 * location, which arrives later through onAddressResult. appContext is assigned before
 * getChannelName runs because that method uses it.
 */
package com.obverel.cointrade.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.obverel.cointrade.bean.AddressLocation;
import com.obverel.cointrade.bean.ConfigMessage;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.util.AddressLocator;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.LogUtils;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fresco初始化，渠道号初始化，用户信息初始化，统计初始化，位置定位请求
 */
public class AppApplication extends Application implements AddressLocator.OnAddressListener {

    public static int screenWidth;//屏幕宽度

    public static Context appContext;//App上下文
    public static String channelName;//渠道号
    /**
     * Starts as an empty Consumer, so reads before initConsumer get an object rather than null.
     * onCreate replaces it with the stored user, and SetActivity resets it on logout.
     */
    public static Consumer consumer = new Consumer();//消费者
    public static AddressLocation addressLocation;//地址位置
    /**
     * Not assigned in this class. AboutMeActivity and SetActivity check it for null before use.
     */
    public static ConfigMessage configMessage;//配置参数

    private static String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Built from the external storage path taken once at class load. For example, a storage path
     * of /sdcard gives /sdcard/wj/images/.
     */
    public static String imageCachePath = sdcardPath + "/wj/images/";//图片缓存保存位置

    //全局线程管理
    public static ExecutorService executor = Executors.newFixedThreadPool(5);
    public static ArrayList<Activity> activities = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();

        //初始化上下文
        appContext = this.getApplicationContext();
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;

        //初始化Fresco
        initFresco();
        //初始化渠道号
        channelName = getChannelName();
        //初始化用户
        initConsumer();

        LogUtils.logEmpty("test", "渠道=" + AppUtils.getChannel() + "--包名="+getPackageName()+"--版本=" + AppUtils.getVersionName());
        //初始化统计组件
        initUmeng();
        //请求地址位置
        new AddressLocator(appContext).requestAddress(this);
    }

    /**
     * 初始化Fresco并固定字体缩放比例
     */
    private void initFresco() {
        Fresco.initialize(this);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // A font scale of 1 makes text ignore the system font-size setting, and
        // updateConfiguration applies it to these resources.
        config.fontScale = 1f;//设置默认
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * 定位回调
     */
    @Override
    public void onAddressResult(AddressLocation location) {
        // A null result keeps the previous location.
        if (location != null) {
            addressLocation = location;
        }
    }

    /**
     * 获取配置的渠道号
     */
    private String getChannelName() {
        SharedPreferences preferences = getSharedPreferences("wj", MODE_PRIVATE);
        // The channel is cached in the "wj" preferences. Only a launch that finds the stored value
        // empty, such as the first, reads the UMENG_CHANNEL meta-data and saves it.
        String channel = preferences.getString("channelName", "");
        if (TextUtils.isEmpty(channel)) {
            // "none" stays only when the package lookup throws; otherwise the meta-data value
            // replaces it.
            channel = "none";
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("channelName", channel);
            editor.commit();
        }
        return channel;
    }

    /**
     * 初始化Umeng统计
     */
    private void initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_SECRET");
        UMConfigure.setLogEnabled(false);
    }

    /**
     * 加载本地保存的用户
     */
    private void initConsumer() {
        consumer = new ConsumerDao(this).loadConsumer();
        LogUtils.logDebug("id=" + consumer.getId());
    }

    /**
     * 关闭类名包含指定字符串的activity
     */
    public static void finishActivitiesByName(String activityName) {
        for (Activity activity : activities) {
            // Matches a substring of the fully qualified class name, so "Login" would finish
            // LoginActivity and any other activity whose name contains it.
            if (activity != null
                    && activity.getClass().getName().contains(activityName)) {
                activity.finish();
            }
        }
    }
}
