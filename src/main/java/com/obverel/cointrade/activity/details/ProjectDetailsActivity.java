/*
 * Loads one order's details by its order number and shows them on a scrolling page. initLayout
 * reads the extras and calls requestDetail, which posts the request while the layered layout shows
 * loading. onSuccess parses the response into a ProjectDetails, keeps it in details and calls
 * bindDetails, which fills the banner, fee rows, feature pager and day-by-day step list. The
 * banner auto-advances through slideHandler messages every four seconds and loops back to the
 * first image, PageChangeListener keeps the dots in step, and onDestroy ends the loop. The title
 * background fades in with scrolling, and the buttons open customer service, the price notes or
 * payment using the loaded details.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.BaseFragmentActivity;
import com.obverel.cointrade.activity.PayMoneyActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.adapter.FeatureFragmentAdapter;
import com.obverel.cointrade.adapter.PicturePagerAdapter;
import com.obverel.cointrade.adapter.XianLuStepAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Feature;
import com.obverel.cointrade.bean.ProjectDetails;
import com.obverel.cointrade.bean.XianLuStep;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.customview.ScorllViewListView;
import com.obverel.cointrade.customview.ScrollActionScrollView;
import com.obverel.cointrade.customview.dialog.PriceHintDialog;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.DensityUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.TimeUtils;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, MultipartHttpSender.RequestCallback {
	/**
	 * Switches between loading, content, network-error and data-error states. Both error views
	 * retry requestDetail.
	 */
	private EasyLayerFrameLayout layerLayout;
    /**
     * Holds the launching Intent at first, then onClick overwrites it with each Intent it starts.
     */
    private Intent intent;
    private String orderSn;//订单编号
    /**
     * Defaults to true when the extra is absent. false hides the bottom payment layout.
     */
    private boolean needShowPay;//是否有底部支付布局
    /**
     * Null until a response has been parsed successfully, and it is only replaced by a later
     * successful parse.
     */
    private ProjectDetails details;
    private RelativeLayout titleLayout;
    private ScrollActionScrollView scrollView;

    /**
     * Used both as the request path and to recognise this request's response URL.
     */
    private String detailPath = "User/orderDetail2";//订单详情
    private OkHttpSender httpRequest = new OkHttpSender(this);//网络请求

    private ViewPager bannerPager;// 轮播图
    private LinearLayout dotLayout;// 轮播图下面的那个小点布局
    private ArrayList<String> bannerUrls = new ArrayList<>();// 轮播图中的  网络图片
    private PicturePagerAdapter bannerAdapter;
    /**
     * Rebuilt by setupDots with one dot per banner URL, in the same order as the pages.
     */
    private ImageView[] dots;// 轮播图下面小点控件集合

    /**
     * The what code of the delayed message that makes slideHandler advance the banner.
     */
    private final int slideMessage = 556;// 轮播图 切图消息

    private int slideDelay = 4 * 1000;// 轮播图 切图延迟 4秒钟

    /**
     * Each slideMessage moves the banner one page and sends the next message, forming a loop. With
     * 3 images, page 0 goes to 1, then 2, then wraps to 0.
     */
    private Handler slideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case slideMessage:
                    // Returning here sends no further message, so the loop ends while there are no
                    // images.
                    if (bannerPager == null || bannerUrls == null || bannerUrls.isEmpty()) return;
                    int item = bannerPager.getCurrentItem();//当前项
                    if (item < bannerUrls.size() - 1) {
                        item++;
                    } else {
                        item = 0;
                    }
                    bannerPager.setCurrentItem(item);
                    // onDestroy sets the field to null, and this check keeps a message already
                    // handled from rescheduling after that.
                    if (slideHandler != null) {
                        slideHandler.sendEmptyMessageDelayed(slideMessage, slideDelay);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
	public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_projectdetails);
        intent = getIntent();
        needShowPay = intent.getBooleanExtra("needShowPay", true);
        orderSn = intent.getStringExtra("order_sn");
        initViews();
        // Runs after initViews because requestDetail needs layerLayout to show loading.
        requestDetail();
	}

	private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.btn_payMoney).setOnClickListener(this);
        findViewById(R.id.layout_service).setOnClickListener(this);// 转接人工客服
        findViewById(R.id.btn_lookPriceHint).setOnClickListener(this);//查看价格说明
        bannerPager = (ViewPager) findViewById(R.id.vp_banner);
        dotLayout = (LinearLayout) findViewById(R.id.ly_vpdian);//轮播图下面那个小点布局控件
        if (!needShowPay) {
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        }
        scrollView = (ScrollActionScrollView) findViewById(R.id.sv_main);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        layerLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);

        // A tap on either error view sends the detail request again.
        layerLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });
        layerLayout.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });

        // The title background fades in over the first 180dp of scroll, with alpha = y * 255 /
        // titleHeight. With titleHeight at 540 px, y = 270 gives 127. y is clamped to
        // 0..titleHeight, so the top is fully transparent and past it fully opaque.
        final int titleHeight = DensityUtils.dp2px(180.0F);
        scrollView.setScrollViewListener(new ScrollActionScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ScrollActionScrollView scrollView, int x, int y, int oldx, int oldy) {
                int alpha = Math.min(Math.max(y, 0), titleHeight) * 255 / titleHeight;
                // mutate gives this layout its own drawable state, so changing the alpha does not
                // change other views that share the background.
                titleLayout.getBackground().mutate().setAlpha(alpha);
            }
        });
	}

    //获取详情
    private void requestDetail() {
        // The loading state lasts until onSuccess or onFailure switches to content or to an error
        // view.
        layerLayout.showLoading();
        ArrayMap<String, Object> params = new ArrayMap<String, Object>(4);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        // The order number comes from the order_sn extra read in initLayout.
        params.put("order_sn", orderSn);
        httpRequest.postAsync(detailPath, params);
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_topTitleBack:
				finish();
				break;
			case R.id.layout_service://转接人工客服
				// 启动一个Activity
				intent = new Intent(this, PublicWebViewActivity.class);
				intent.putExtra("url", AppUtils.serviceChatUrl);// 客服地址
				startActivity(intent);
				break;
			case R.id.btn_lookPriceHint:
				// The dialog shows the included and excluded fee texts from the loaded details.
				new PriceHintDialog(this, details.getFeeContent(), details.getFeeNotContent()).show();
				break;
			case R.id.btn_payMoney:
				intent = new Intent(this, PayMoneyActivity.class);
                // The order number is taken from the parsed details rather than from the launching
                // extra.
                intent.putExtra("order_sn",details.getOrderSn());
                startActivity(intent);
				break;
		}
	}


    @Override
    public void onSuccess(String requestId, String url, String response) {
        // A non-200 code shows the server's message and, for the detail request, the retryable
        // data-error view.
        if (ResponseHandler.handleResponseCode(this, response) != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(response));
            if (url.contains(detailPath)) {
                layerLayout.showGetDataError();
            }
            return;
        }
        if (url.contains(detailPath)) {
            // The local variable shadows the field, and the field is only set when parsing
            // succeeds. A failed parse shows the error view and keeps any earlier details.
            ProjectDetails details = parseDetails(response);
            if (details != null) {
                layerLayout.showContent();
                this.details = details;
                bindDetails();
            } else {
                layerLayout.showGetDataError();
            }
        }

    }

    @Override
    public void onFailure(String requestId, String url, RequestFailureCode code) {
        AppUtils.showRequestError(code);
        // A connection failure shows the network-error view, and any other code shows the
        // data-error view. Both let the user retry.
        switch (code) {
            case NETWORK_CONNECT_FAILURE:
                layerLayout.showNetworkError();
                break;
            default:
                layerLayout.showGetDataError();
                break;
        }
    }

    private void bindDetails() {
        if (details == null) {
            return;
        }

        // Starts the title background almost transparent, close to the alpha of 0 the scroll
        // listener gives at the top.
        titleLayout.getBackground().mutate().setAlpha(2);

        // setupBanner hides the banner section when there are no image URLs.
        setupBanner();

        String updateTime = TimeUtils.formatTimestamp(details.getUpdateTime(), "yyyy-MM-dd HH:mm");
        findViewById(R.id.tv_updateDate).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_updateDate)).setText("更新时间：" + updateTime);
        ((TextView) findViewById(R.id.tv_sn)).setText("订单号：" + details.getOrderSn());
        // need_content is rendered as HTML after a trailing break is trimmed.
        if (!TextUtils.isEmpty(details.getNeedContent())) {
            ((TextView) findViewById(R.id.tv_userNeedHint)).setText(Html.fromHtml(AppUtils.trimTrailingBreak(details.getNeedContent())));
        }

        // A row reads "￥fee x count": adult_fee "1200" with 2 adults shows "￥1200x2". It shows "—"
        // when the count is 0 or the fee is empty or "0".
        if (details.getAdult()>0 && !TextUtils.isEmpty(details.getAdultFee())  && !details.getAdultFee().equals("0")) {
            ((TextView) findViewById(R.id.tv_adult)).setText("￥" + details.getAdultFee() + "x" + details.getAdult());
        } else {
            ((TextView) findViewById(R.id.tv_adult)).setText("—");
        }
        // Children follow the same rule as adults: the count must be above 0 and the fee non-empty
        // and not "0".
        if (details.getChildren()>0 && !TextUtils.isEmpty(details.getChildrenFee()) && !details.getChildrenFee().equals("0")) {
            ((TextView) findViewById(R.id.tv_child)).setText("￥" + details.getChildrenFee() + "x" + details.getChildren());
        } else {
            ((TextView) findViewById(R.id.tv_child)).setText("—");
        }
        // Babies follow the same rule, so a baby count of 0 shows "—" whatever the fee.
        if (details.getBaby()>0 && !TextUtils.isEmpty(details.getBabyFee()) && !details.getBabyFee().equals("0")) {
            ((TextView) findViewById(R.id.tv_baby)).setText("￥" + details.getBabyFee() + "x" + details.getBaby());
        } else {
            ((TextView) findViewById(R.id.tv_baby)).setText("—");
        }
        ((TextView) findViewById(R.id.tv_allPrice)).setText("￥" + details.getTotal());// 总钱数

        if (details.getFeatures() != null && !details.getFeatures().isEmpty()) {
            findViewById(R.id.layout_xcts).setVisibility(View.VISIBLE);// 设置行程特色
            // Each feature gets a page. An offscreen limit of 2 keeps two pages on each side of
            // the current one alive, and the pages are 10dp apart.
            FeatureFragmentAdapter fadapter = new FeatureFragmentAdapter(obtainFragmentManager(), details.getFeatures());
            ViewPager pager = (ViewPager) findViewById(R.id.vp_pic);
            pager.setAdapter(fadapter);
            pager.setOffscreenPageLimit(2);
            pager.setPageMargin(DensityUtils.dp2px(10.0F));
        }

        // The step list is only shown when the overview parsed into at least one step.
        if (details.getSteps() != null && !details.getSteps().isEmpty()) {
             findViewById(R.id.layout_xingchenghint).setVisibility(View.VISIBLE);// 设置行程提示
            XianLuStepAdapter xianluStepAdapter = new XianLuStepAdapter(details.getSteps(), this);
            ((ScorllViewListView) findViewById(R.id.lv_main)).setAdapter(xianluStepAdapter);
        }

        // A deposit of 0 or less disables the pay button. Otherwise the button stays as the layout
        // defines it.
        if (details.getDeposit() <= 0) {// 没钱 不能支付
            ((Button) findViewById(R.id.btn_payMoney)).setEnabled(false);
        }
    }

    /**
     * Maps the response's "data" object onto ProjectDetails. A missing or mistyped key in the
     * outer block stops parsing there and returns null. Images, special and overview each have
     * their own try, so one of them failing leaves only that part null.
     */
    private ProjectDetails parseDetails(String json) {
        ProjectDetails details = null;
        try {
            details = new ProjectDetails();
            // A missing data object throws here and sends control to the outer catch, which
            // returns null.
            JSONObject jobj = new JSONObject(json).getJSONObject("data");
            details.setId(jobj.getString("id"));//ID
            details.setOrderSn(jobj.getString("order_sn"));//订单编号
            try {
            	ArrayList<String> urls = new ArrayList<String>();
                // The image string is split on commas and empty pieces are dropped, so "a,,b,"
                // gives the two URLs a and b.
                String[] imgs = jobj.getString("images").split(",");
                for (String img: imgs) {
                    if (!TextUtils.isEmpty(img)) {
                        urls.add(img);
                    }
                }
                details.setImageUrls(urls);
            } catch (Exception e){
                e.printStackTrace();
            }
            details.setTitle(jobj.getString("title"));//标题
            details.setDestination(jobj.getString("destination"));//目的地
            details.setDays(jobj.getString("days"));//行程游玩天数
            // getInt, getDouble and getLong throw when a value is missing or not numeric, which
            // ends the outer block and makes the result null.
            details.setAdult(jobj.getInt("adult"));//成人数量
            details.setAdultFee(jobj.getString("adult_fee"));//成人费用
            details.setDeposit(jobj.getDouble("deposit"));//订金
            details.setChildren(jobj.getInt("children"));//儿童数量
            details.setChildrenFee(jobj.getString("children_fee"));//儿童费用
            details.setBaby(jobj.getInt("baby"));//婴儿数量
            details.setBabyFee(jobj.getString("baby_fee"));//婴儿费用
            details.setTotal(jobj.getString("total"));//小计总费用
            details.setNeedContent(jobj.getString("need_content"));//用户需求 说明
            details.setFeeContent(jobj.getString("fee_content"));//费用包含
            details.setUpdateTime(jobj.getLong("updatetime"));// 更新时间
            details.setFeeNotContent(jobj.getString("fee_not_content"));//费用不包含
            try {
            	ArrayList<Feature> fs = new ArrayList<Feature>();
                // A missing or bad special array leaves features null, and bindDetails then keeps
                // the feature section hidden.
                JSONArray fary = jobj.getJSONArray("special");
                for (int i=0; i<fary.length(); i++) {
                    JSONObject fobj = fary.getJSONObject(i);
                    Feature f = new Feature();
                    f.setImageUrl(fobj.getString("images"));//特色 图片
                    f.setContent(fobj.getString("content"));//特色 详情
                    fs.add(f);
                }
                details.setFeatures(fs);
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
            	ArrayList<XianLuStep> steps = new ArrayList<XianLuStep>();
                JSONArray sary = jobj.getJSONArray("overview");
                for (int i = 0; i < sary.length(); i++) {
                    JSONObject sobj = sary.getJSONObject(i);
                    XianLuStep step = new XianLuStep();
                    // The places of a day are joined with arrows, with none after the last, so
                    // ["A","B","C"] becomes "A → B → C".
                    JSONArray psay = sobj.getJSONArray("route");
                    StringBuffer ps = new StringBuffer();
                    for (int j = 0; j < psay.length(); j++) {
                        ps.append(psay.getString(j));// 经过地
                        if (j != psay.length() - 1) {
                            ps.append(" → ");
                        }
                    }
                    step.setRoute(ps.toString());// 设置经过地
                    step.setDay(sobj.getString("day"));// 天数
                    step.setDescription(sobj.getString("description"));// 描述
                    step.setFood(sobj.getString("food"));// 餐食
                    step.setSleep(sobj.getString("sleep"));// 住宿
                    step.setTravel(sobj.getString("travel"));
                    steps.add(step);
                }
                // setSteps runs only after the loop, so one bad day entry leaves steps null rather
                // than partly filled.
                details.setSteps(steps);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
            details = null;
        }
        return details;
    }

    // 初始化轮播图
    private void setupBanner() {
        // With no images, the banner is hidden and no slide message is scheduled.
        if (details.getImageUrls() == null || details.getImageUrls().isEmpty()) {
            findViewById(R.id.layout_banner).setVisibility(View.GONE);// 轮播图布局
            return;
        }
        // The list is cleared first so that reloading the details does not duplicate the images.
        bannerUrls.clear();// 清空集合
        bannerUrls.addAll(details.getImageUrls());// 添加网络图片集合
        findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);// 显示 轮播图布局

        bannerAdapter = new PicturePagerAdapter(bannerUrls, this);
        bannerPager.setAdapter(bannerAdapter);
        if (slideHandler != null) {
            slideHandler.sendEmptyMessageDelayed(slideMessage, slideDelay);// 发消息延迟4秒钟切图
        }
        // The dots are built after the adapter is set, because setupDots resets the pager to page
        // 0.
        setupDots();// 初始化点
    }

    private void setupDots() {// 初始化点
        if (bannerUrls == null || bannerUrls.size() <= 0) {
            dotLayout.removeAllViews();// 清空所有视图
            return;
        }
        dotLayout.removeAllViews();
        dots = new ImageView[bannerUrls.size()];
        // One params object with a 5dp left margin is shared by every dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dp2px(5.0F), 0, 0, 0);
        for (int i = 0; i < bannerUrls.size(); i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(params);
            dots[i] = image;
            // Only the first dot starts selected, matching setCurrentItem(0) below.
            if (i == 0) {
                image.setImageResource(R.drawable.icon_mepage_banner_select);
            } else {
                image.setImageResource(R.drawable.icon_mepage_banner_unselect);
            }
            dotLayout.addView(dots[i]);// 加入控件
        }
        bannerPager.setCurrentItem(0);
        dots[0].setEnabled(true);
        // Later page changes, whether by swipe or by the auto-slide, update the dots through this
        // listener.
        bannerPager.setOnPageChangeListener(new PageChangeListener());// banner拖动监听 设置小点变化
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (slideHandler != null) {
            // Passing null removes every pending message, and setting the field to null stops
            // handleMessage from rescheduling.
            slideHandler.removeCallbacksAndMessages(null);
            slideHandler = null;
        }
    }

    //banner拖动监听 设置小点变化
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {// 手势状态该表 空闲 正在滑动 滑动完成
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {// 滑动距离改变 当前位置 偏移百分比 偏移像素点
        }

        @Override
        public void onPageSelected(int arg0) {// 滑动完成以后最终的位置
            // Only the dot at the selected index gets the selected icon. The dots array matches
            // the size of bannerUrls because setupDots builds both from it.
            for (int i = 0; i < bannerUrls.size(); i++) {
                if (i == arg0) {
                    dots[i].setImageResource(R.drawable.icon_mepage_banner_select);
                } else {
                    dots[i].setImageResource(R.drawable.icon_mepage_banner_unselect);
                }
            }
        }
    }
}
