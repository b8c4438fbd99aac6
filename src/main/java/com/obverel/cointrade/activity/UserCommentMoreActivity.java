/*
 * Shows every customer comment in a list. initLayout binds an adapter to the shared comments list
 * and starts loadComments, which posts one request through the OkHttpSender. The activity
 * implements RequestCallback, so replies arrive in onSuccess or onFailure. onSuccess checks the
 * response code, parses the JSON into beans and swaps the list contents in place. The layered
 * frame switches between its loading, content, no-data and error views, and both error views retry
 * by calling loadComments again.
 */
package com.obverel.cointrade.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.adapter.CommentAdapter;
import com.obverel.cointrade.application.AppApplication;
import com.obverel.cointrade.bean.FirstPage_KeHuPingJia;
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

public class UserCommentMoreActivity extends BaseActivity implements OnClickListener, RequestCallback {

    private ListView listView;
    private EasyLayerFrameLayout layerFrame;

    private String commentPath = "Publics/getComment";
    /**
     * The adapter holds this same list, so rows change only by clearing and refilling it followed
     * by notifyDataSetChanged, never by reassigning the field.
     */
    private List<FirstPage_KeHuPingJia> comments = new ArrayList<>();
    /**
     * Built with this activity, which implements RequestCallback and receives the replies to
     * postAsync.
     */
    private OkHttpSender requester = new OkHttpSender(this);

    private CommentAdapter adapter;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_usercommentmore);

        initViews();

        // The adapter is attached before the first request, so a reply always finds a bound list
        // to refresh.
        adapter = new CommentAdapter(comments, this);
        listView.setAdapter(adapter);

        loadComments();
    }

    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_main);

        layerFrame = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        layerFrame.setNetWorkErrorView(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
        layerFrame.setGetDataErrorView(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
        }
    }

    private void loadComments() {
        // The full-screen loading view appears only when nothing is shown yet; on a retry with
        // rows already loaded, those rows stay visible.
        if (comments.isEmpty()) {
            layerFrame.showLoading();
        }

        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        // Page 1 with a page size of 1000 fetches everything in a single request; no further pages
        // are requested.
        params.put("page", 1); // 当前第几页
        params.put("pagesize", 1000); // 当前页的多少条数据
        requester.postAsync(commentPath, params);
    }

    @Override
    public void onSuccess(String tag, String requestPath, String data) {
        // Any code other than 200 shows the server's message as a toast and the data-error view,
        // whatever path the reply came from.
        int responseCode = ResponseHandler.handleResponseCode(this, data);
        if (responseCode != 200) {
            ToastUtils.showToast(ResponseHandler.parseErrorMessage(data));
            layerFrame.showGetDataError();
            return;
        }

        if (requestPath.contains(commentPath)) {
            List<FirstPage_KeHuPingJia> newComments = parseComments(data);

            // A null or empty result shows the no-data view but leaves earlier comments in the
            // list untouched.
            if (newComments != null && !newComments.isEmpty()) {
                layerFrame.showContent();
                comments.clear();
                comments.addAll(newComments);
                adapter.notifyDataSetChanged();
            } else {
                layerFrame.showNoData();
            }
        }
    }

    @Override
    public void onFailure(String tag, String requestPath, RequestFailureCode failureCode) {
        AppUtils.showRequestError(failureCode);
        // Only a connection failure gets the network-error view; every other failure code shows
        // the data-error view. Both views retry.
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE:
                layerFrame.showNetworkError();
                break;

            default:
                layerFrame.showGetDataError();
                break;
        }
    }

    /**
     * Items are added one by one, so a parse error returns whatever was built before it. For
     * example, if the third item lacks "title", the first two are returned. Malformed JSON or a
     * missing "data" array returns an empty list.
     */
    private List<FirstPage_KeHuPingJia> parseComments(String data) {
        List<FirstPage_KeHuPingJia> comments = null;
        try {
            comments = new ArrayList<>();
            JSONObject rootObject = new JSONObject(data);
            JSONArray dataArray = rootObject.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject commentObject = dataArray.getJSONObject(i);
                FirstPage_KeHuPingJia comment = new FirstPage_KeHuPingJia();
                comment.setId(commentObject.getString("id"));
                // Images are optional. Only the first URL is used, and a missing or empty "images"
                // array just leaves imageUrl unset without dropping the comment.
                try {
                    comment.setImageUrl(commentObject.getJSONArray("images").getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                comment.setTimestamp(commentObject.getLong("createtime"));
                comment.setTitle(commentObject.getString("title"));
                comment.setContent(commentObject.getString("content"));
                comment.setUserName(commentObject.getString("username"));
                comments.add(comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }

}
