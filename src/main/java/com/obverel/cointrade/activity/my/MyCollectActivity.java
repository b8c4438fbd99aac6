/*
 * Lists the user's saved routes. initLayout wires the views and an adapter over collectList, then
 * loadCollectList posts one request, and onResume posts it again so the list refreshes whenever
 * the screen comes back to the front. The reply arrives through onSuccess or onFailure. These
 * switch layoutFrame between its loading, content, no-data and error states, and onSuccess refills
 * collectList from parseCollectList. Tapping an item reaches onOrderAction, which opens the route
 * details with that item's id.
 */
package com.obverel.cointrade.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.adapter2.RouteListAdapter;
import com.obverel.cointrade.activity.BaseActivity;
import com.obverel.cointrade.activity.details.XianLuDetailsActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.XianLuList;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener, OrderActionListener, MultipartHttpSender.RequestCallback {

    private RouteListAdapter adapter;
    private ListView listView;
    private EasyLayerFrameLayout layoutFrame;

    private String collectUrl = "User/collect2";
    /**
     * onSuccess refills this list in place rather than replacing it. Whether it is empty decides
     * if a reload shows the loading view.
     */
    private List<XianLuList> collectList = new ArrayList<>();


    private OkHttpSender httpRequest = new OkHttpSender(this);

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mycollect);

        initViews();
        adapter = new RouteListAdapter(collectList, this, this);
        listView.setAdapter(adapter);

        loadCollectList();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_main);
        layoutFrame = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        // Both error views retry with the same request, so the user can clear a network or data
        // error by tapping without leaving the screen.
        layoutFrame.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCollectList();
            }
        });
        layoutFrame.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCollectList();
            }
        });
        layoutFrame.setNoDataContent(0, "收藏空空如也...");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topTitleBack:
                this.finish();
                break;
        }
    }

    /**
     * 请求收藏列表
     */
    private void loadCollectList() {
        // If items are already shown, as on a refresh from onResume, the list stays visible during
        // the request instead of being covered by the loading view.
        if (collectList.isEmpty()) {
            layoutFrame.showLoading();
        }
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("page", 1);
        // Page 1 with a page size of 1000 fetches the whole list in one request, and no later
        // pages are requested.
        params.put("pagesize", 1000);
        httpRequest.postAsync(collectUrl, params);
    }

    @Override
    public void onOrderAction(int actionCode, int index) {
        // Only action code 0 is handled. The item id, set from "id" in parseCollectList, is passed
        // on as xlId.
        if (actionCode == 0) {
            Intent intent = new Intent(this, XianLuDetailsActivity.class);
            intent.putExtra("xlId", collectList.get(index).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(String requestId, String url, String result) {
        // A code other than 200 shows the server's error message and the data error view, whose
        // retry calls loadCollectList again.
        int resultCode = ResponseHandler.handleResponseCode(this, result);
        if (resultCode != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(result));
            layoutFrame.showGetDataError();
            return;
        }
        if (url.contains(collectUrl)) {
            List<XianLuList> list = parseCollectList(result);
            // A null or empty parse result shows the no-data view and leaves collectList and the
            // adapter as they were.
            if (list != null && !list.isEmpty()) {
                layoutFrame.showContent();
                collectList.clear();
                collectList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                layoutFrame.showNoData();
            }
        }
    }

    @Override
    public void onFailure(String requestId, String url, RequestFailureCode failureCode) {
        AppUtils.showRequestError(failureCode);
        // A connection failure gets the network error view and every other failure code gets the
        // data error view. Both retry through loadCollectList.
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE:
                layoutFrame.showNetworkError();
                break;
            default:
                layoutFrame.showGetDataError();
                break;
        }
    }

    private List<XianLuList> parseCollectList(String result) {
        List<XianLuList> list = null;
        // getString and getInt throw on a missing key, so one bad item ends the loop, and the
        // items added before it are still returned. An error before the array is reached returns
        // an empty list.
        try {
            list = new ArrayList<>();
            JSONObject obj = new JSONObject(result);
            JSONObject data = obj.getJSONObject("data");
            JSONArray array = data.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                XianLuList bean = new XianLuList();
                bean.setId(item.getString("id"));
                bean.setDestination(item.getString("destination"));
                bean.setImageUrl(item.getString("images"));
                bean.setTitle(item.getString("title"));
                bean.setDays(item.getString("days"));
                bean.setPrice(item.getString("price"));
                bean.setType(item.getInt("type"));
                bean.setCategoryName(item.getString("cat_name"));
                bean.setParentCategoryName(item.getString("cat_pname"));
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCollectList();
    }

}
