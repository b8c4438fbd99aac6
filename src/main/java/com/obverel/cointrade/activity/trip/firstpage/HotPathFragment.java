/*
 * Shows up to three hot destinations in three fixed slots of one card, and opens a route screen
 * when a slot is tapped. The list must be set through setList before the view is created, because
 * initViews reads it straight away. Each visible slot gets an image, a name and this fragment as
 * its click listener. onClick turns the slot into a list index for openItem, which builds a City
 * or Country and passes it to MainActivity.showTourRoute.
 */
package com.obverel.cointrade.activity.trip.firstpage;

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
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.FirstPage_HotPath;

import java.util.ArrayList;

public class HotPathFragment extends Fragment implements View.OnClickListener {
    private View rootView ;
    /**
     * Slot n shows entry n-1; entries after the third are not shown.
     */
    private ArrayList<FirstPage_HotPath> list;           // 数据

    public void setList(ArrayList<FirstPage_HotPath> list) {
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_mainpage_firstpage_hotpath, null);

        initViews() ;
        return rootView;
    }

    private void initViews() {

        // An empty list returns before any slot is hidden, so the layout keeps its inflated
        // visibility and no slot gets a click listener.
        if (list.isEmpty()) {
            return ;
        }
        // All three slots are hidden first, and the switch below shows only those with data; a
        // list of two leaves slot 3 hidden.
        rootView.findViewById(R.id.layout_main_03).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.layout_main_02).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.layout_main_01).setVisibility(View.INVISIBLE);

        // The cases fall through on purpose: size 3 fills slots 3, 2 and 1, and size 2 fills slots
        // 2 and 1. Sizes above 3 fill the three slots from the first three entries.
        switch (Math.min(list.size(), 3)) {
            case 3:
                rootView.findViewById(R.id.layout_main_03).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_main_03).setOnClickListener(this);
                // The image is set only for a non-empty URL; otherwise the image view is left
                // unchanged. The same applies to slots 2 and 1.
                if (!TextUtils.isEmpty(list.get(2).getImage())) {
                    ((SimpleDraweeView)rootView.findViewById(R.id.iv_pic_03)).setImageURI(Uri.parse(list.get(2).getImage()));
                }
                ((TextView)rootView.findViewById(R.id.tv_name_03)).setText(list.get(2).getName());
            case 2:
                rootView.findViewById(R.id.layout_main_02).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_main_02).setOnClickListener(this);
                if (!TextUtils.isEmpty(list.get(1).getImage())) {
                    ((SimpleDraweeView)rootView.findViewById(R.id.iv_pic_02)).setImageURI(Uri.parse(list.get(1).getImage()));
                }
                ((TextView)rootView.findViewById(R.id.tv_name_02)).setText(list.get(1).getName());
            case 1:
                rootView.findViewById(R.id.layout_main_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_main_01).setOnClickListener(this);
                if (!TextUtils.isEmpty(list.get(0).getImage())) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.iv_pic_01)).setImageURI(Uri.parse(list.get(0).getImage()));
                }
                ((TextView) rootView.findViewById(R.id.tv_name_01)).setText(list.get(0).getName());
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Only the slots made visible above have this listener, so the index passed to openItem is
        // always inside the list.
        switch (v.getId()) {
            case R.id.layout_main_01:
                openItem(0);
                break;
            case R.id.layout_main_02:
                openItem(1);
                break;
            case R.id.layout_main_03:
                openItem(2);
                break;
        }
    }

    /**
     * A positive cityId opens a city route with that id. Otherwise it opens a country route using
     * the countryId. Both paths assume the host activity is MainActivity.
     */
    private void openItem(int index) {

        if (list.get(index).getCityId() > 0) {
            // The item's name goes along as the city or country name, and the other route
            // arguments are null.
            City city = new City();
            city.setId(list.get(index).getCityId());
            city.setName(list.get(index).getName());
            ((MainActivity)rootView.getContext()).showTourRoute(null, null, city, null);
        } else {
            Country country = new Country();
            country.setId(list.get(index).getCountryId());
            country.setName(list.get(index).getName());
            ((MainActivity) rootView.getContext()).showTourRoute(null, country, null, null);
        }
    }
}
