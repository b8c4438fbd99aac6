package com.obverel.cointrade.activity.details.fragment;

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
import com.obverel.cointrade.bean.Feature;

/**
 * Shows one Feature's picture and text. setFeature must be called before the fragment is added;
 * it keeps the feature in the arguments too, so a fragment rebuilt by the system still has it.
 */
public class FeatureFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Feature feature;

    public void setFeature(Feature feature) {
        this.feature = feature;
        Bundle args = new Bundle();
        args.putSerializable("feature", feature);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (feature == null) {
            feature = (Feature) getArguments().getSerializable("feature");
        }
        rootView = inflater.inflate(R.layout.fragment_xianludetails_featurepic, null);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        SimpleDraweeView iv_pic = (SimpleDraweeView) rootView.findViewById(R.id.iv_pic);
        // An empty image url leaves the picture unset rather than parsing an empty Uri.
        if (!TextUtils.isEmpty(feature.getImageUrl())) {
            iv_pic.setImageURI(Uri.parse(feature.getImageUrl()));
        }
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(feature.getContent());
    }

    @Override
    public void onClick(View view) {
    }
}
