/*
 * Builds one banner page per FirstPageBanner in the constructor, loading each banner's image URL
 * and tagging the page with its list index. The pager then serves these cached views by position:
 * they are added on first instantiation and are never removed, and no state is saved. One shared
 * click listener reads the tag back to find the banner and switches on its action type. Depending
 * on the type, it either asks the hosting MainActivity to show a filtered route list or a
 * fragment, or starts a web page or route detail activity. Action types 1, 2, 4 and 5 cast the
 * context, so it must be a MainActivity for those taps.
 */
package com.obverel.cointrade.mainpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obverel.cointrade.R;
import com.obverel.cointrade.activity.MainActivity;
import com.obverel.cointrade.activity.PublicWebViewActivity;
import com.obverel.cointrade.activity.details.XianLuDetailsActivity;
import com.obverel.cointrade.activity.details.XianLuDetails_WebViewActivity;
import com.obverel.cointrade.bean.City;
import com.obverel.cointrade.bean.Country;
import com.obverel.cointrade.bean.FirstPageBanner;
import com.obverel.cointrade.bean.TourType;
import com.obverel.cointrade.bean.XianLuList;
import com.obverel.cointrade.util.AppUtils;

import java.util.ArrayList;

/**
 * 首页广告
 */
public class BannerPagerAdapter extends PagerAdapter{

    /**
     * Kept so the click listener can look up a banner by the index stored in the page tag. Index i
     * here matches index i in views.
     */
    private ArrayList<FirstPageBanner> banners;
    private ArrayList<View> views = new ArrayList<>();

    /**
     * Reused by every click, so it holds whichever intent was built last.
     */
    private Intent intent;
    private Context context;

    /**
     * All pages are inflated up front, so an empty list gives a pager with zero pages.
     */
    public BannerPagerAdapter(ArrayList<FirstPageBanner> banners, Context context) {
        this.banners = banners;
        this.context = context;
        BannerClickListener listener = new BannerClickListener();
        int size = banners.size();
        for(int i = 0 ; i < size ;i++){
            View view = LayoutInflater.from(this.context).inflate(R.layout.itemview_mainpage_firstpage_banneritem,null);
            ((SimpleDraweeView)view.findViewById(R.id.iv_loadpic)).setImageURI(Uri.parse(banners.get(i).getImageUrl()));
            // The tag holds the index as an Integer, and onClick turns it back through toString.
            // For example, tag 2 becomes "2" and then 2.
            view.setTag(i);
            view.setOnClickListener(listener);
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        // Counts the views built at construction, so later changes to the banners list do not
        // change the page count.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key object is its view, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public void startUpdate(View view) {}

    @Override
    public Object instantiateItem(View view, int i) {
        // destroyItem leaves pages attached, so adding a view that is already in the pager throws.
        // The exception is ignored and the same cached view is still returned.
        try {
            ((ViewPager) view).addView(views.get(i));
        }catch (Exception e){}

        return views.get(i);
    }

    @Override
    public void destroyItem(View view, int i, Object object) {}

    @Override
    public void finishUpdate(View view) {}

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {}

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so restoreState has nothing to read.
        return null;
    }

    class BannerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Recovers the banner index set on this page in the constructor.
            int position = Integer.valueOf(view.getTag().toString());
            // actionType picks the action. For 1, 4 and 5 the correlation id is numeric and goes
            // into an otherwise empty filter object. The other filters are passed as null.
            switch (banners.get(position).getActionType()) {
                case 4:
                    City city = new City();
                    // parseInt throws NumberFormatException when the correlation id is not
                    // numeric.
                    city.setId(Integer.parseInt(banners.get(position).getCorrelationId()));
                    ((MainActivity)context).showTourRoute(null,null,city,null);
                    break;
                case 5:
                    Country country = new Country();
                    country.setId(Integer.parseInt(banners.get(position).getCorrelationId()));
                    ((MainActivity)context).showTourRoute(null,country,null,null);
                    break;
                case 1:
                    TourType tourType = new TourType();
                    tourType.setId(Integer.parseInt(banners.get(position).getCorrelationId()));
                    ((MainActivity)context).showTourRoute(tourType,null,null,null);
                    break;
                case 2:
                    ((MainActivity)context).showMainFragment(1003);
                    break;
                case 3: //网页连接
                    // Opens the banner's linkUrl in the shared web view with its title bar hidden.
                    intent = new Intent(context, PublicWebViewActivity.class);
                    intent.putExtra("url",banners.get(position).getLinkUrl());
                    intent.putExtra("needTitleBar", false);
                    context.startActivity(intent);
                    break;
                case 6: //web页线路详情
                    intent = new Intent();
                    intent.setClass(context, XianLuDetails_WebViewActivity.class);
                    // Every "/wapi/" in the API base URL is removed to get the site root. A base
                    // ending in "/wapi/" loses that suffix, so correlation id 42 gives root +
                    // "/travel/tour.html?id=42".
                    String tempUrl = AppUtils.apiBaseUrl.replace("/wapi/","");
                    intent.putExtra("url", tempUrl+"/travel/tour.html?id=" + banners.get(position).getCorrelationId());
                    // The route object carries only the route id.
                    final XianLuList xiantu = new XianLuList();
                    xiantu.setId(banners.get(position).getCorrelationId());
                    intent.putExtra("xianLu",xiantu);
                    context.startActivity(intent);
                    break;
                case 7: //app页面线路详情
                    intent = new Intent();
                    intent.setClass(context, XianLuDetailsActivity.class);
                    // The native detail screen receives the correlation id as a String under
                    // "xlId", with no parsing.
                    intent.putExtra("xlId", banners.get(position).getCorrelationId());
                    context.startActivity(intent);
                    break;
                default:
                    // An unknown action type opens a page only when a link is present. Otherwise the
                    // tap does nothing.
                    if(!TextUtils.isEmpty(banners.get(position).getLinkUrl())){
                        //有链接的就是连接到网页的
                        intent = new Intent(context, PublicWebViewActivity.class);
                        intent.putExtra("url",banners.get(position).getLinkUrl());
                        intent.putExtra("needTitleBar", false);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
