/*
 * Shows one travel route's details, loaded by the route id passed in the launching intent under
 * "xlId". initLayout wires the views and calls requestDetails, and the POST answer arrives in
 * onSuccess or onFailure. Those callbacks tell requests apart by which endpoint path the URL
 * contains. A detail response goes through parseDetails into xianLuDetails, and bindDetails fills
 * the screen from it, so the collect, order and service buttons expect that field to be set.
 * Collect and uncollect share the same callbacks and flip the local collect status only after a
 * success. A Handler loop advances the banner every few seconds until onDestroy stops it.
 */
package com.obverel.cointrade.activity.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseFragmentActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.UserDestineActivity;
import com.obverel.cointrade.adapter.FeatureFragmentAdapter;
import com.obverel.cointrade.adapter.PicturePagerAdapter;
import com.obverel.cointrade.adapter.XianLuStepAdapter;
import com.obverel.cointrade.adapter.XingChengPicAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Feature;
import com.obverel.cointrade.bean.XianLuDetails;
import com.obverel.cointrade.bean.XianLuStep;
import com.obverel.cointrade.bean.XingChengPic;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.customview.ScorllViewListView;
import com.obverel.cointrade.customview.ScrollActionScrollView;
import com.obverel.cointrade.customview.dialog.LoadingDialog;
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
 * 线路详情
 */
public class XianLuDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, MultipartHttpSender.RequestCallback {

    /**
     * Holds the last successfully parsed details. It is replaced only when a detail response
     * parses, and its collect status is updated in place after collect or uncollect succeeds.
     */
    private XianLuDetails xianLuDetails;
    private EasyLayerFrameLayout loadingLayout;

    private Intent intent;
    /**
     * Route id read from the "xlId" extra and sent as route_id in both the detail and the collect
     * requests.
     */
    private String routeId;
    private LoadingDialog loadingDialog;

    private ScrollActionScrollView scrollView;
    private RelativeLayout titleLayout;

    private ViewPager bannerPager;
    private LinearLayout bannerDots;
    private PicturePagerAdapter bannerAdapter;
    private ImageView[] dotViews;

    private ImageView collectIcon;
    private TextView collectText;

    //请求URL
    private String detailUrl = "Publics/detail2";
    /**
     * The three paths must stay distinct as substrings, because onSuccess and onFailure pick the
     * handler with url.contains on each of them.
     */
    private String collectUrl = "User/dealCollect";
    private String cancelCollectUrl = "User/cancelCollect";

    /**
     * One sender serves every request of this screen and reports back to this activity through the
     * RequestCallback methods.
     */
    private OkHttpSender httpRequest = new OkHttpSender(this);
    /**
     * The pager adapter, the dot views and the auto-scroll loop all read this list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> bannerUrls = new ArrayList<String>();

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xianludetails);
        intent = getIntent();
        routeId = intent.getStringExtra("xlId");
        initViews();
        // The first load starts at once; later retries come from the error views set up in
        // initViews.
        requestDetails();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.btn_toOrder).setOnClickListener(this);
        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.layout_service).setOnClickListener(this);

        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        bannerDots = (LinearLayout) findViewById(R.id.ly_vpdian);

        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectText = (TextView) findViewById(R.id.tv_collect);

        scrollView = (ScrollActionScrollView) findViewById(R.id.sv_main);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);

        loadingLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        // Both error views retry with the same detail request, which puts the layout back into its
        // loading state.
        loadingLayout.setNetWorkErrorView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestDetails();
            }
        });

        loadingLayout.setGetDataErrorView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestDetails();
            }
        });

        // Fades the title bar in over the first 180dp of scroll: y is clamped to 0..max and scaled
        // to 0..255. If 180dp were 360px, y = 90 gives 90 * 255 / 360 = 63, any y of 360 or more
        // gives 255, and overscroll below 0 gives 0.
        final int maxScrollHeight = DensityUtils.dp2px(180);
        scrollView.setScrollViewListener(new ScrollActionScrollView.ScrollViewListener() {

            @Override
            public void onScrolled(ScrollActionScrollView scrollView, int x, int y, int oldx, int oldy) {
                int alpha = Math.min(Math.max(y, 0), maxScrollHeight) * 255 / maxScrollHeight;
                // mutate() gives this drawable its own state, so the alpha change does not spread
                // to other views using the same background resource.
                titleLayout.getBackground().mutate().setAlpha(alpha);
            }
        });
    }

    /**
     * Shows the loading layer and posts the detail request; the answer comes back asynchronously
     * in onSuccess or onFailure.
     */
    private void requestDetails() {
        loadingLayout.showLoading();
        ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("route_id", routeId);
        httpRequest.postAsync(detailUrl, params);
    }

    /**
     * Toggles the collect state on the server, with the current local status picking the endpoint.
     * Status 1 means collected and calls cancel; any other value calls collect. It reads
     * xianLuDetails, so it needs a completed detail load.
     */
    private void collectRoute() {
        // The dialog is built once and reused; both callbacks dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.setMessage("请稍后...");
        }
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("route_id", routeId);
        if (xianLuDetails.getCollectStatus() == 1) {
            httpRequest.postAsync(cancelCollectUrl, params);
        } else {
            httpRequest.postAsync(collectUrl, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;

            case R.id.btn_toOrder:
                // Passes the route id and destination from the loaded details to the booking
                // screen.
                intent = new Intent(this, UserDestineActivity.class);
                intent.putExtra("route_id", xianLuDetails.getId());
                intent.putExtra("targetCityStr", xianLuDetails.getDestination());
                startActivity(intent);
                break;

            case R.id.layout_collect:
                // A consumer id of 0 is treated as not logged in, so the login dialog is shown
                // instead of the request being sent.
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(this, "", 200);
                } else {
                    collectRoute();
                }
                break;

            case R.id.layout_service:
                intent = new Intent(this, PublicWebViewActivity.class);
                // The chat URL gets the route title as enterurl and the user's phone as
                // pagereferrer, appended as plain text.
                intent.putExtra("url", AppUtils.serviceChatUrl + "&enterurl=" + xianLuDetails.getTitle() + "&pagereferrer=" + AppApplication.consumer.getPhone());
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs for every request of this screen. Any code other than 200 shows the server's message.
     * Only a failed detail request switches to the data-error view, so a failed collect leaves the
     * page as it was.
     */
    @Override
    public void onSuccess(String requestId, String url, String resultStr) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (ResponseHandler.handleResponseCode(this, resultStr) != 200) {
            //异常返回码
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(resultStr));
            if (url.contains(detailUrl)) {
                loadingLayout.showGetDataError();
            }
            return;
        }
        // A detail response that fails to parse shows the no-data view and keeps the previous
        // xianLuDetails.
        if (url.contains(detailUrl)) {
            XianLuDetails temDetails = parseDetails(resultStr);
            if (temDetails != null) {
                loadingLayout.showContent();
                xianLuDetails = temDetails;
                bindDetails();
            } else {
                loadingLayout.showNoData();
            }
        } else if (url.contains(collectUrl)) {
            ToastUtils.showToast("收藏成功");
            // The local status changes only here, after the server confirms, so the next tap picks
            // the opposite endpoint.
            xianLuDetails.setCollectStatus(1);
            updateCollectState(true);
        } else if (url.contains(cancelCollectUrl)) {
            ToastUtils.showToast("取消成功");
            xianLuDetails.setCollectStatus(0);
            updateCollectState(false);
        }
    }

    /**
     * Every network-level failure dismisses the dialog and reports the error. Only detail requests
     * change the loading layer: a connection failure gets the network-error view and any other
     * code the data-error view, and both offer a retry.
     */
    @Override
    public void onFailure(String requestId, String url, RequestFailureCode requestFailureCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppUtils.showRequestError(requestFailureCode);
        if (!url.contains(detailUrl)) {
            return; //收藏请求失败时保留已显示的详情
        }
        switch (requestFailureCode) {
            case NETWORK_CONNECT_FAILURE:
                loadingLayout.showNetworkError();
                break;
            default:
                loadingLayout.showGetDataError();
                break;
        }
    }

    /**
     * 显示线路详情信息
     */
    private void bindDetails() {
        if (xianLuDetails == null)
            return;
        // Resets the title background to near-transparent before the banner is set up, matching
        // the unscrolled look.
        titleLayout.getBackground().mutate().setAlpha(2);
        initBanner();
        ((TextView) findViewById(R.id.tv_title)).setText(xianLuDetails.getTitle());
        ((TextView) findViewById(R.id.tv_goPath)).setText("目的地: " + xianLuDetails.getDestination());
        // An empty days value hides the label with INVISIBLE, so its space in the layout is kept.
        if (TextUtils.isEmpty(xianLuDetails.getDays())) {
            findViewById(R.id.tv_timeHint).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.tv_timeHint).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_timeHint)).setText("天数: " + xianLuDetails.getDays());
        }
        ((TextView) findViewById(R.id.tv_price)).setText("￥" + xianLuDetails.getPrice());
        //用户需知
        if (!TextUtils.isEmpty(xianLuDetails.getInfoContent())) {
            ((TextView) findViewById(R.id.tv_userNeedHint)).setText(Html.fromHtml(AppUtils.trimTrailingBreak(xianLuDetails.getInfoContent())));
        }
        // Itinerary pictures and the info text share one spot. With pictures present, the list is
        // shown and the text hidden; otherwise the list is hidden and the text shown, even when
        // the text was left unset because the info content was empty.
        if (xianLuDetails.isHasItineraryPics() && xianLuDetails.getItineraryPics() != null && !xianLuDetails.getItineraryPics().isEmpty()) {
            ScorllViewListView pictureListView = (ScorllViewListView) findViewById(R.id.lv_xingchengpic);
            pictureListView.setAdapter(new XingChengPicAdapter(xianLuDetails.getItineraryPics(), this));
            pictureListView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_userNeedHint).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lv_xingchengpic).setVisibility(View.GONE);
            findViewById(R.id.tv_userNeedHint).setVisibility(View.VISIBLE);
        }
        //线路特色
        if (xianLuDetails.getFeatures() != null && !xianLuDetails.getFeatures().isEmpty()) {
            findViewById(R.id.layout_xcts).setVisibility(View.VISIBLE);
            FeatureFragmentAdapter adapter = new FeatureFragmentAdapter(obtainFragmentManager(), xianLuDetails.getFeatures());
            ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pic);
            viewPager.setAdapter(adapter);
            // Keeps two feature pages on each side alive and leaves 10dp between pages.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setPageMargin(DensityUtils.dp2px(10));
        }
        //路线行程
        if (xianLuDetails.getSteps() != null && !xianLuDetails.getSteps().isEmpty()) {
            findViewById(R.id.layout_xingchenghint).setVisibility(View.VISIBLE);
            ((ScorllViewListView) findViewById(R.id.lv_main)).setAdapter(new XianLuStepAdapter(xianLuDetails.getSteps(), this));
        }
        //预订说明
        if (!TextUtils.isEmpty(xianLuDetails.getBookContent())) {
            ((TextView) findViewById(R.id.tv_yudingHitn)).setText(Html.fromHtml(AppUtils.trimTrailingBreak(xianLuDetails.getBookContent())));
        }

        // Sets the collect button from the freshly loaded status, so a reload overrides any
        // earlier local toggle.
        if (xianLuDetails.getCollectStatus() == 1) {
            updateCollectState(true);
        } else {
            updateCollectState(false);
        }
    }

    /**
     * Only changes the icon, label and colour; callers keep the stored collect status in step
     * themselves.
     */
    private void updateCollectState(boolean isCollected) {
        if (isCollected) {
            collectIcon.setImageResource(R.drawable.icon_xianludetails_collected);
            collectText.setText("已收藏");
            collectText.setTextColor(getResources().getColor(R.color.blue_0498ff));
        } else {
            collectIcon.setImageResource(R.drawable.icon_xianludetails_uncollect);
            collectText.setText("收藏");
            collectText.setTextColor(getResources().getColor(R.color.black_999999));
        }
    }

    /**
     * Builds details from the response's data object. The fields read directly in the outer try
     * are required: if id, title, destination, days, price, collect_status or book_content is
     * missing or of the wrong type, the whole parse returns null. Images, itinerary pictures,
     * features and steps each sit in their own try, so a bad section is left unset while the rest
     * still loads.
     */
    private XianLuDetails parseDetails(String json) {
        XianLuDetails details = null;
        try {
            details = new XianLuDetails();
            JSONObject data = (new JSONObject(json)).getJSONObject("data");
            details.setId(data.getString("id"));

            try {
                ArrayList<String> scenics = new ArrayList<String>();
                // Splits the comma list and drops empty entries, so "a.jpg,,b.jpg," yields two
                // URLs.
                String[] pics = data.getString("images").split(",");
                for (String pic : pics) {
                    if (!TextUtils.isEmpty(pic)) {
                        scenics.add(pic);
                    }
                }
                details.setImageUrls(scenics);
            } catch (Exception e) {
                e.printStackTrace();
            }
            details.setTitle(data.getString("title"));
            details.setDestination(data.getString("destination"));
            details.setDays(data.getString("days"));
            details.setPrice(data.getString("price"));
            details.setCollectStatus(data.getInt("collect_status"));
            details.setBookContent(data.getString("book_content"));
            //用户需知
            try {
                // info_content is stored before is_input is read, so when is_input is missing the
                // text is kept but no pictures are set.
                details.setInfoContent(data.getString("info_content"));
                // When is_input is 1, info_content is read as a comma list of picture URLs, so
                // "a.jpg,b.jpg" gives two pictures. Unlike the banner list, entries here are not
                // filtered.
                if (data.getInt("is_input") == 1) {  //存在行程图片
                    details.setHasItineraryPics(true);
                    String[] pics = data.getString("info_content").split(",");
                    ArrayList<XingChengPic> pictures = new ArrayList<XingChengPic>();
                    for (String string : pics) {
                        XingChengPic temPic = new XingChengPic();
                        temPic.setUrl(string);
                        pictures.add(temPic);
                    }
                    if (!pictures.isEmpty()) {
                        details.setItineraryPics(pictures);
                    }
                }
            } catch (Exception e) {
            }

            //线路特色
            try {
                // If one element lacks images or content, the exception comes before setFeatures,
                // so the whole feature list is left unset.
                ArrayList<Feature> features = new ArrayList<Feature>();
                JSONArray specialArray = data.getJSONArray("special");
                JSONObject specialObject = null;
                for (int i = 0; i < specialArray.length(); i++) {
                    specialObject = specialArray.getJSONObject(i);
                    Feature temFeature = new Feature();
                    temFeature.setImageUrl(specialObject.getString("images"));
                    temFeature.setContent(specialObject.getString("content"));
                    features.add(temFeature);
                }
                details.setFeatures(features);
            } catch (Exception e) {
                //如果不存在则不进行解析操作
            }

            //路线行程
            try {
                ArrayList<XianLuStep> steps = new ArrayList<XianLuStep>();
                JSONArray stepArray = data.getJSONArray("overview");
                JSONObject temStep = null;
                for (int i = 0; i < stepArray.length(); i++) {
                    temStep = stepArray.getJSONObject(i);
                    XianLuStep step = new XianLuStep();

                    // Joins the route stops with arrows: ["A","B","C"] becomes "A → B → C", and a
                    // single stop gets no arrow.
                    JSONArray routeJsonArray = temStep.getJSONArray("route");
                    StringBuffer sb = new StringBuffer();
                    for (int index = 0; index < routeJsonArray.length(); index++) {
                        sb.append(routeJsonArray.getString(index));
                        if (index != routeJsonArray.length() - 1) {
                            sb.append(" → ");
                        }
                    }

                    step.setRoute(sb.toString());
                    step.setDay(temStep.getString("day"));
                    step.setDescription(temStep.getString("description"));
                    step.setFood(temStep.getString("food"));
                    step.setSleep(temStep.getString("sleep"));
                    step.setTravel(temStep.getString("travel"));
                    steps.add(step);
                }
                details.setSteps(steps);
            } catch (Exception e) {
                //如果不存在则不进行解析操作
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure in any required field makes the result null, which onSuccess shows as no
            // data.
            details = null;
        }
        return details;
    }

    /**
     * Hides the banner when there are no images. Otherwise it refills bannerUrls, sets a new
     * adapter, schedules the first auto-scroll tick and rebuilds the dots.
     */
    private void initBanner() {
        if (xianLuDetails.getImageUrls() == null || xianLuDetails.getImageUrls().isEmpty()) {
            findViewById(R.id.layout_banner).setVisibility(View.GONE);
        } else {
            bannerUrls.clear();
            bannerUrls.addAll(xianLuDetails.getImageUrls());
            findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);
            bannerAdapter = new PicturePagerAdapter(bannerUrls, this);
            bannerPager.setAdapter(bannerAdapter);
            //启动自动播放
            if (autoScrollHandler != null) {
                // Each handled tick posts the next one, so this single post starts the loop. The
                // null check stops it once onDestroy has run.
                autoScrollHandler.sendEmptyMessageDelayed(autoScrollMessage, autoScrollDelay);
            }
            initBannerDots();
        }
    }

    /**
     * Creates one dot per banner URL, with the first one selected, and keeps them in dotViews so
     * onPageSelected can recolour them. bannerUrls is refilled only in initBanner, which calls
     * this afterwards, so the two stay the same length.
     */
    private void initBannerDots() {
        if (bannerUrls != null && bannerUrls.size() > 0) {
            bannerDots.removeAllViews();
            dotViews = new ImageView[bannerUrls.size()];
            ImageView imageView = null;
            // All dots share one LayoutParams object, each getting a 5dp left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(5), 0, 0, 0);
            for (int index = 0; index < bannerUrls.size(); index++) {
                imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                dotViews[index] = imageView;
                if (index == 0) {
                    imageView.setImageResource(R.drawable.icon_mepage_banner_select);
                } else {
                    imageView.setImageResource(R.drawable.icon_mepage_banner_unselect);
                }
                bannerDots.addView(dotViews[index]);
            }
            bannerPager.setCurrentItem(0);
            dotViews[0].setEnabled(true);
            bannerPager.setOnPageChangeListener(new PageChangeListener());
        } else {
            bannerDots.removeAllViews();
        }
    }

    //轮播图自动滚动
    private final int autoScrollMessage = 556;
    /**
     * Delay in milliseconds between banner advances.
     */
    private int autoScrollDelay = 4000;
    /**
     * Created with the activity on the main thread, so ticks are handled there and may touch
     * views.
     */
    private Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == autoScrollMessage) {
                // Ends the loop without rescheduling when there is nothing to page through.
                if (bannerPager == null || bannerUrls == null || bannerUrls.isEmpty()) {
                    return;
                }
                // Advances one page and wraps from the last page to the first: with three images,
                // page 2 goes back to 0.
                int pageIndex = bannerPager.getCurrentItem();
                if (pageIndex < bannerUrls.size() - 1) {
                    pageIndex++;
                } else {
                    pageIndex = 0;
                }
                bannerPager.setCurrentItem(pageIndex);
                if (autoScrollHandler != null) {
                    autoScrollHandler.sendEmptyMessageDelayed(autoScrollMessage, autoScrollDelay);
                }
            }
            super.handleMessage(msg);
        }
    };

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Highlights only the dot at the selected position, for both swipes and auto-scroll moves.
         */
        @Override
        public void onPageSelected(int position) {
            for (int index = 0; index < bannerUrls.size(); index++) {
                if (index == position) {
                    dotViews[index].setImageResource(R.drawable.icon_mepage_banner_select);
                } else {
                    dotViews[index].setImageResource(R.drawable.icon_mepage_banner_unselect);
                }
            }
        }
    }

    /**
     * Removes every pending tick and clears the handler, so neither the loop nor initBanner can
     * post again after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler = null;
        }
    }
}
