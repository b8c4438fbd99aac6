/*
 * First-run walkthrough that records in shared preferences that it has been shown, then displays
 * three inflated pages in a ViewPager with a row of three indicator dots. The adapter hands out
 * views from the shared pageViews list, and the page-change listener keeps the dot images in step
 * with the selected page. Only the button on the third page leaves, opening MainActivity and
 * closing this screen.
 */
package com.obverel.cointrade.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obverel.cointrade.R;
import com.obverel.cointrade.util.DensityUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;

    private ArrayList<View> pageViews;

    private LinearLayout pointLayout;
    private ImageView pointImage;
    private ImageView[] pointImages;

    private int pageWidth;
    private int currentPage = 0;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        // Storing isFirstInto=1 is what makes LogoActivity skip this guide on later launches;
        // commit writes it synchronously before the views are built.
        SharedPreferences sp = getSharedPreferences("wj",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("isFirstInto",1);
        editor.commit();
        initViews();
    }

    private void initViews() {
        pointLayout = (LinearLayout) findViewById(R.id.layout_dian);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object, with a 25dp left margin converted to pixels, is shared by all three
        // dots.
        params.setMargins(DensityUtils.dp2px(25.0F), 0, 0, 0);

        // The dot count must match the three pages added below, because onPageSelected indexes
        // pointImages by page position.
        pointImages = new ImageView[3];
        for (int i = 0; i < pointImages.length; i++) {
            pointImage = new ImageView(this);
            pointImage.setLayoutParams(params);

            pointImages[i] = pointImage;
            // The pager opens on page 0, so only the first dot starts selected.
            if (i == 0) {
                pointImages[i].setImageResource(R.drawable.icon_guidepage_pagenumpoint_selected);
            } else {
                pointImages[i].setImageResource(R.drawable.icon_guidepage_pagenumpoint_unselected);
            }

            pointLayout.addView(pointImages[i]);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        pageWidth = displayMetrics.widthPixels / 3;


        pageViews = new ArrayList<>();

        View page01 = View.inflate(this, R.layout.guide_page01, null);
        pageViews.add(page01);


        View page02 = View.inflate(this, R.layout.guide_page02, null);
        pageViews.add(page02);


        View page03 = View.inflate(this, R.layout.guide_page03, null);
        pageViews.add(page03);

        // The enter button lives only in the third page's layout, so the app can be entered only
        // after swiping to the last page.
        Button btn_intoApp=(Button) page03.findViewById(R.id.btn_intoApp);
        btn_intoApp.setVisibility(View.VISIBLE);
        btn_intoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this ,MainActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.guide_view);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy the page list is emptied and the arrays dropped, releasing the inflated
        // views.
        pageViews.clear();
        pageViews = null;
        pointImages = null;
    }


    /**
     * Serves the prebuilt views directly, so each view is its own key; that is why
     * isViewFromObject is a plain identity check.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The view is added to the pager and also returned as the key object for this
            // position.
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * Identity comparison works because instantiateItem returns the very view it added.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // currentPage records the selected index but is not read elsewhere in this class.
            currentPage = position;
            // Each pass re-marks the selected dot and unselects dot i if it differs; for position
            // 2, dots 0 and 1 end unselected and dot 2 selected.
            for (int i = 0; i < pointImages.length; i++) {
                pointImages[position].setImageResource(R.drawable.icon_guidepage_pagenumpoint_selected);
                if (position != i) {
                    pointImages[i].setImageResource(R.drawable.icon_guidepage_pagenumpoint_unselected);
                }
            }
        }
    }

}
