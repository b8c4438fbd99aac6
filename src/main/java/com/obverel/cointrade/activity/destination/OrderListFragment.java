/*
 * Shows one list of trip orders, filtered by the status code set with setOrderStatus, and reloads
 * it from the server each time the fragment resumes. loadOrders posts the request through
 * httpSender, whose callbacks arrive in onSuccess or onFailure. Those callbacks choose the
 * loading, content, no-data or error state of easyLayout. The orders list is the same object given
 * to the adapter, so onSuccess refills it in place and notifies the adapter. Row actions come back
 * through onOrderAction with a position in that list, and open a details or payment screen keyed
 * by the order's order_sn.
 */
package com.obverel.cointrade.activity.destination;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.OrderActionListener;
import com.obverel.cointrade.adapter.OrderListAdapter;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.PayMoneyActivity;
import com.obverel.cointrade.activity.details.ProjectDetailsActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.OrderList;
import com.obverel.cointrade.customview.EasyLayerFrameLayout;
import com.obverel.cointrade.httprequest.MultipartHttpSender.RequestCallback;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements View.OnClickListener,OrderActionListener,RequestCallback {
    private View rootView ;
    private EasyLayerFrameLayout easyLayout;
    private ListView lv ;            //列表
    /**
     * Reused for each screen opened from onOrderAction.
     */
    private Intent intent ;
    private OrderListAdapter adapter ;    //适配器

    // 请求订单的网址
    private String orderUrl = "User/order" ;
    /**
     * Built with this fragment as its callback, so responses arrive in onSuccess and onFailure.
     */
    private OkHttpSender httpSender = new OkHttpSender(this) ;
    /**
     * Shared with the adapter. Its contents are replaced in place rather than the reference,
     * because the adapter keeps the object it was given.
     */
    private List<OrderList> orders = new ArrayList<>() ;
    /**
     * 0 means all orders and sends no status parameter; any other value goes to the server as
     * status. It must be set before the first resume to affect the first load.
     */
    private int orderStatus = 0 ;
    public OrderListFragment() {
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView =inflater.inflate(R.layout.fragment_mainpage_xingcheng_orderlist, null);
        initViews() ;
        adapter = new OrderListAdapter(orders , rootView.getContext() ,
                this) ;
        lv.setAdapter(adapter);

        return rootView;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        lv = (ListView) rootView.findViewById(R.id.lv_main);
        easyLayout = (EasyLayerFrameLayout) rootView.findViewById(R.id.easyLayout_main);
        // Both error views retry by calling loadOrders again.
        easyLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });

        easyLayout.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
        // The empty-state view has a button that jumps to another main-screen section through
        // onClick.
        View noDataView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.attach_userorder_nodata, null);
        noDataView.findViewById(R.id.btn_yuding).setOnClickListener(this);
        easyLayout.setNoDataShowView(noDataView);
    }

    /**
     * Shows the loading state and requests page 1 with a page size of 1000, so one request is
     * meant to return all orders of this status.
     */
    private void loadOrders() {
        easyLayout.showLoading();
        ArrayMap<String,Object> params = new ArrayMap<String,Object>(6);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device",2);
        // With status 2 the request sends token, device, status, page and pagesize; with status 0
        // it sends the same without status.
        if (orderStatus != 0) {
            params.put("status", orderStatus);
        }
        params.put("page", 1);
        params.put("pagesize",1000);
        httpSender.postAsync(orderUrl, params);
    }

    @Override
    public void onClick(View v) {
        // Assumes the host activity is MainActivity; 1002 is passed as given.
        switch (v.getId()){
            case R.id.btn_yuding:
                ((MainActivity)rootView.getContext()).showMainFragment(1002);
                return;
        }
    }
    @Override
    public void onOrderAction(int actionID, int pos) {
        // Action 10 opens details, 11 opens payment, and 12 and 13 open details with needShowPay
        // false. pos indexes orders, the list the adapter shows; unknown ids do nothing.
        switch (actionID) {
            case 10:
                intent = new Intent(rootView.getContext(),
                        ProjectDetailsActivity.class);
                intent.putExtra("order_sn", orders.get(pos).getOrderSn());
                rootView.getContext().startActivity(intent);
                break;
            case 11:
                // 支付
                intent = new Intent(rootView.getContext(),
                        PayMoneyActivity.class);
                intent.putExtra("order_sn", orders.get(pos).getOrderSn());
                rootView.getContext().startActivity(intent);
                break;
            case 12:
                intent = new Intent(rootView.getContext(),
                        ProjectDetailsActivity.class);
                intent.putExtra("needShowPay",false);
                intent.putExtra("order_sn", orders.get(pos).getOrderSn());
                rootView.getContext().startActivity(intent);
                break;
            case 13:
                intent = new Intent(rootView.getContext(),
                        ProjectDetailsActivity.class);
                intent.putExtra("needShowPay",false);
                intent.putExtra("order_sn",orders.get(pos).getOrderSn());
                rootView.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(String requestID, String url, String data) {
        // Any response code other than 200 shows the server's error message and the data-error
        // view, whose click retries.
        if (ResponseHandler.handleResponseCode(rootView.getContext(), data) != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(data));
            easyLayout.showGetDataError();
            return;
        }
        // Only responses for orderUrl are handled here.
        if (url.contains(orderUrl)) {
            ArrayList<OrderList> list = parseOrders(data);
            // An empty result shows the no-data view and leaves the previous contents of orders
            // untouched.
            if (list == null || list.isEmpty()) {
                easyLayout.showNoData();
            } else {
                easyLayout.showContent();
                // clear and addAll keep the same list object the adapter holds.
                orders.clear();
                orders.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(String requestID, String url, RequestFailureCode code) {
        AppUtils.showRequestError(code);
        // A connection failure gets the network-error view; every other failure code gets the
        // data-error view. Both views retry through loadOrders.
        switch (code) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout.showNetworkError();
                break;
            default:
                easyLayout.showGetDataError();
                break;
        }
    }

    /**
     * Builds OrderList objects from the response's data array. Every field is read with a strict
     * getter, so a missing or mistyped key throws; the exception is caught and the entries read
     * before it are returned. If the JSON or its data array cannot be read, the result is an empty
     * list.
     */
    private ArrayList<OrderList> parseOrders(String data) {
        // Local list, separate from the orders field despite sharing its name.
        ArrayList<OrderList> orders = null;
        try {
            orders = new ArrayList<>();
            JSONObject jobjs = new JSONObject(data);
            JSONArray array = jobjs.getJSONArray("data");
            for (int i = 0;i < array.length();i ++) {
                JSONObject item = array.getJSONObject(i);
                OrderList order = new OrderList();
                order.setId(item.getString("id"));
                order.setOrigin(item.getString("origin"));
                order.setDestination(item.getString("destination"));
                order.setStartDate(item.getString("start_date"));
                order.setEndDate(item.getString("end_date"));
                order.setOrderSn(item.getString("order_sn"));
                order.setAdult(item.getInt("adult"));
                order.setChildren(item.getInt("children"));
                order.setBaby(item.getInt("baby"));
                order.setDeposit(item.getDouble("deposit"));
                order.setStatus(item.getInt("status"));
                order.setDetailStatus(item.getInt("detail_status"));
                order.setUpdateTime(item.getLong("updatetime"));
                orders.add(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orders;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list when the user comes back from the details or payment
        // screens it opened.
        loadOrders();
    }
}
