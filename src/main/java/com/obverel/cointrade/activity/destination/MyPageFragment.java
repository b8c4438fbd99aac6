/*
 * Shows the user page: a nickname taken from the shared consumer and entries for messages,
 * settings, collections, trips and service chat. Messages, collections and trips show the login
 * dialog instead when the consumer id is 0, while settings and chat always open. On each resume
 * the name is refreshed, and for a positive id a user info request is posted; a successful reply
 * updates the consumer's id, name and token, saves it with ConsumerDao and refreshes the name
 * again.
 */
package com.obverel.cointrade.activity.destination;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.my.MyCollectActivity;
import com.obverel.cointrade.activity.my.MyMessageActivity;
import com.obverel.cointrade.activity.my.SetActivity;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.Consumer;
import com.obverel.cointrade.database.ConsumerDao;
import com.obverel.cointrade.httprequest.MultipartHttpSender;
import com.obverel.cointrade.httprequest.OkHttpSender;
import com.obverel.cointrade.httprequest.RequestFailureCode;
import com.obverel.cointrade.util.AppUtils;
import com.obverel.cointrade.util.ResponseHandler;
import com.obverel.cointrade.util.ToastUtils;

import org.json.JSONObject;

public class MyPageFragment extends Fragment implements View.OnClickListener, MultipartHttpSender.RequestCallback {
    private View rootView;              // 缓存页面视图
    private Intent intent;              // 页面跳转

    /**
     * Both the request path and the substring onSuccess looks for in the reply url.
     */
    private String userInfoUrl = "User/info";                   // 用户信息
    private OkHttpSender requester = new OkHttpSender(this);    // 网络请求

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle state) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_mypage, null);
        bindClicks();
        refreshNickName();
        return rootView;
    }

    private void bindClicks() {
        rootView.findViewById(R.id.iv_userPic).setOnClickListener(this);
        rootView.findViewById(R.id.layout_meMessage).setOnClickListener(this);
        rootView.findViewById(R.id.layout_set).setOnClickListener(this);
        rootView.findViewById(R.id.layout_collect).setOnClickListener(this);
        rootView.findViewById(R.id.layout_xingcheng).setOnClickListener(this);
        rootView.findViewById(R.id.layout_server).setOnClickListener(this);
    }

    private void refreshNickName() {
        // A positive id shows the stored nickname; zero or a negative id shows the fixed default
        // name.
        if (AppApplication.consumer.getId() > 0) {// 用户昵称
            ((TextView) rootView.findViewById(R.id.tv_nickName)).setText(AppApplication.consumer.getNickName());
        } else {
            ((TextView) rootView.findViewById(R.id.tv_nickName)).setText("无疆行者");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_userPic:
            case R.id.layout_meMessage:
                // The user picture and the message entry share this branch: an id of 0 means not
                // logged in, so the login dialog opens instead of the message page.
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(rootView.getContext(), "", 200);
                } else {
                    intent = new Intent(rootView.getContext(), MyMessageActivity.class);
                    rootView.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_set:
                // Settings open without a login check.
                intent = new Intent(rootView.getContext(), SetActivity.class);
                rootView.getContext().startActivity(intent);
                break;
            case R.id.layout_collect:
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(rootView.getContext(), "", 200);
                } else {
                    intent = new Intent(rootView.getContext(), MyCollectActivity.class);
                    rootView.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_xingcheng:
                if (AppApplication.consumer.getId() == 0) {
                    AppUtils.showLoginDialog(rootView.getContext(), "", 200);
                } else {
                    ((MainActivity) rootView.getContext()).showMainFragment(1004);
                }
                break;
            case R.id.layout_server:
                intent = new Intent(rootView.getContext(), PublicWebViewActivity.class);
                // Unlike the home page chat entry, the address is used without extra query
                // parameters.
                intent.putExtra("url", AppUtils.serviceChatUrl);
                rootView.getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Called only from onResume, and only when the consumer id is positive, so the token sent
     * belongs to a logged-in user.
     */
    private void requestUserInfo() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        requester.postAsync(userInfoUrl, params);
    }

    @Override
    public void onSuccess(String tag, String url, String json) {
        // On any result code other than 200 the server message is shown and the consumer is left
        // unchanged.
        if (ResponseHandler.handleResponseCode(rootView.getContext(), json) != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(json));
            return;
        }
        if (url.contains(userInfoUrl)) {
            parseUserInfo(json);
            refreshNickName();
        }
    }

    @Override
    public void onFailure(String tag, String url, RequestFailureCode code) {
    }

    /**
     * Fields are set one at a time on the shared consumer, so if the reply lacks token, the id and
     * nickname already set stay in memory and saveUser is skipped.
     */
    private void parseUserInfo(String jsonStr) {
        try {
            JSONObject main = new JSONObject(jsonStr);

            JSONObject data = main.getJSONObject("data");
            AppApplication.consumer.setId(data.getInt("id"));
            AppApplication.consumer.setNickName(data.getString("username"));
            AppApplication.consumer.setToken(data.getString("token"));
            // Persisting keeps the stored consumer equal to the one in memory, including the token
            // returned by this reply.
            saveUser(AppApplication.consumer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUser(Consumer consumer) {
        new ConsumerDao(rootView.getContext()).saveConsumer(consumer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name is refreshed first from the in-memory consumer, so changes made on other
        // screens show at once; the request below may change it again when its reply arrives.
        refreshNickName();
        if (AppApplication.consumer.getId() > 0) {
            requestUserInfo();
        }
    }
}
