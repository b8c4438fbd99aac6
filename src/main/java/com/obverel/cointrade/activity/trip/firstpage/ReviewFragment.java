/*
 * Fills one customer-review card from the review set through setReview. That must happen before
 * the view is created, since initViews reads the review at once. Tapping the card opens
 * UserCommentMoreActivity with no extras.
 */
package com.obverel.cointrade.activity.trip.firstpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.UserCommentMoreActivity;
import com.obverel.cointrade.bean.FirstPage_KeHuPingJia;
import com.obverel.cointrade.util.TimeUtils;

public class ReviewFragment extends Fragment implements View.OnClickListener {
    private View rootView ;
    private FirstPage_KeHuPingJia review;        // 数据

    public void setReview(FirstPage_KeHuPingJia review) {
        this.review = review;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainpage_firstpage_kehupingjia,
                        null);
        initViews() ;

        return rootView;
    }

    private void initViews() {
        // 设置图片
        SimpleDraweeView picView = (SimpleDraweeView) rootView
                .findViewById(R.id.iv_pic);
        // The image is loaded only for a non-empty URL; otherwise the view is left unchanged.
        if (!TextUtils.isEmpty(review.getImageUrl())) {
            picView.setImageURI(Uri.parse(review.getImageUrl()));
        }

        // The user line below is the user name, a slash, then the review timestamp formatted as
        // yyyy-MM-dd by TimeUtils.
        rootView.findViewById(R.id.layout_mian).setOnClickListener(this);
        // 设置时间
        String date = TimeUtils.formatTimestamp(review.getTimestamp(), "yyyy-MM-dd");
        ((TextView) rootView.findViewById(R.id.tv_userMessage)).setText(review.getUserName() + "/" + date);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(review.getTitle());
        ((TextView) rootView.findViewById(R.id.tv_hint)).setText(review.getContent());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_mian:
                Intent intent = new Intent(rootView.getContext(), UserCommentMoreActivity.class);
                rootView.getContext().startActivity(intent);
                break;
        }
    }
}
