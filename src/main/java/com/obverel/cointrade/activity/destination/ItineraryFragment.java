/*
 * Switches a trip screen between four order lists (all, unordered, ordered, finished) shown in one
 * container. Each tab button click goes through switchTab, which restyles the buttons, records
 * currentTab and runs one fade transaction. That transaction hides every list created so far and
 * then adds or shows the chosen one. A list is created on its first visit, with its own status
 * code, and later visits reuse it. selectTab lets outside code pick a tab; before onCreateView has
 * run, the choice is stored in pendingTab and applied when the view is built.
 */
package com.obverel.cointrade.activity.destination;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obverel.cointrade.R;

/**
 * 行程界面
 * Holds up to four OrderListFragments, one per tab, created lazily. It switches between them
 * with hide/show.
 */
public class ItineraryFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated layout. bindClicks and updateTabStyle look up every button through it, so they can
     * only run after onCreateView.
     */
    private View rootView;
    /**
     * Null until onCreateView. selectTab uses this to decide between storing the tab and switching
     * to it.
     */
    private FragmentManager fragmentManager;

    // 四个不同的列表
    private OrderListFragment allFragment, unorderedFragment,
    orderedFragment, overFragment ;

    /**
     * Tab codes shared by onClick, switchTab and updateTabStyle. Each maps to one button and one
     * list with its own status value: 1001 to 0, 1002 to 1, 1003 to 2 and 1004 to 3.
     */
    private final int allTabCode = 1001;
    private final int unorderedTabCode = 1002;
    private final int orderedTabCode = 1003;
    private final int overTabCode = 1004;

    // 当前界面
    private int currentTab = -1000;
    // 待跳转的界面
    private int pendingTab = allTabCode;

    public ItineraryFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 使用当前布局填充Fragment
        rootView = inflater.inflate(R.layout.fragment_mainpage_xingchengpage,
                null);

        // A non-null fragmentManager marks the view as created, and selectTab depends on this. The
        // child lists go through this fragment's own child manager into xingcheng_content.
        fragmentManager = getChildFragmentManager();

        // bindClicks and switchTab both read rootView, so they run only after the inflate above.
        bindClicks() ;
        // 显示待跳转的界面
        switchTab(pendingTab);
        // A new view starts with every tab grey, and switchTab skips the tab that is current.
        updateTabStyle(currentTab, true);

        return rootView;
    }

    /**
     * Called from outside to pick a tab. Before the view exists the code is only stored:
     * selectTab(1003) followed by onCreateView opens the ordered list. After that it switches at
     * once, unless the tab is already showing.
     */
    public void selectTab(int tab) {
        if (fragmentManager == null) {
            pendingTab = tab;
        } else if (tab != currentTab) {
            switchTab(tab);
        }
    }

    private void bindClicks() {
        // 全部按钮
        View allBtn = rootView
                .findViewById(R.id.btn_allList);
        allBtn.setOnClickListener(this);

        // 未预定按钮
        View unorderedBtn = rootView
                .findViewById(R.id.btn_unOrderList);
        unorderedBtn.setOnClickListener(this);

        // 已预订按钮
        View orderedBtn = rootView
                .findViewById(R.id.btn_orderedList);
        orderedBtn.setOnClickListener(this);

        // 已结束按钮
        View overBtn = rootView
                .findViewById(R.id.btn_overList);
        overBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the four buttons maps to its tab code; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_allList:
                switchTab(allTabCode);
                break;
            case R.id.btn_orderedList:
                switchTab(orderedTabCode);
                break;
            case R.id.btn_overList:
                switchTab(overTabCode);
                break;
            case R.id.btn_unOrderList:
                switchTab(unorderedTabCode);
                break;
        }
    }

    private void switchTab(int newTab) {

        // Repeat clicks on the tab already shown do nothing. currentTab starts at -1000, which
        // matches no tab code, so the first call always gets past this check.
        if (newTab == currentTab) {
            return;
        }

        // The old code is -1000 on the first switch; updateTabStyle has no case for it and does
        // nothing.
        updateTabStyle(currentTab, false);
        updateTabStyle(newTab, true);

        // Set before the switch below, which reads currentTab rather than newTab.
        currentTab = newTab;

        // Hiding the old list and showing the new one go into one transaction, so they happen
        // together under the fade.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // 隐藏所有fragment
        hideAllFragments(ft);

        switch (currentTab) {
            case allTabCode:
                // First visit: create the list, give it status 0 (OrderListFragment then sends no
                // status filter) and add it. setOrderStatus runs before add, so the status is in
                // place before the list's view is created.
                if(allFragment == null) {
                    allFragment = new OrderListFragment() ;
                    allFragment.setOrderStatus(0);
                    // 添加当前fragment
                    ft.add(R.id.xingcheng_content, allFragment);
                } else {
                    // 显示当前fragment
                    ft.show(allFragment);
                }
                // Each case commits its own transaction; the commit is carried out asynchronously
                // by the fragment manager.
                ft.commit();
                break;
            case unorderedTabCode:
                // Unordered tab: status 1, sent to the server as the status filter.
                if(unorderedFragment == null) {
                    unorderedFragment = new OrderListFragment() ;
                    unorderedFragment.setOrderStatus(1);
                    // 添加当前fragment
                    ft.add(R.id.xingcheng_content, unorderedFragment);
                } else {
                    // 显示当前fragment
                    ft.show(unorderedFragment);
                }
                ft.commit();
                break;
            case orderedTabCode:
                // Ordered tab: status 2.
                if(orderedFragment == null) {
                    orderedFragment = new OrderListFragment() ;
                    orderedFragment.setOrderStatus(2);
                    // 添加当前fragment
                    ft.add(R.id.xingcheng_content, orderedFragment);
                } else {
                    // 显示当前fragment
                    ft.show(orderedFragment);
                }
                ft.commit();
                break;
            case overTabCode:
                // Finished tab: status 3.
                if(overFragment == null) {
                    overFragment = new OrderListFragment() ;
                    overFragment.setOrderStatus(3);
                    // 添加当前fragment
                    ft.add(R.id.xingcheng_content, overFragment);
                } else {
                    // 显示当前fragment
                    ft.show(overFragment);
                }
                ft.commit();
                break;

        }
    }

    /**
     * Sets one button's text to blue when selected and to grey otherwise, looking the button up
     * from rootView each time. A code outside the four tabs, such as -1000, matches no case and
     * changes nothing.
     */
    private void updateTabStyle(int tab, boolean selected) {
        Resources r = getResources();
        switch (tab) {
            case allTabCode:
                Button allBtn = (Button) rootView.findViewById(R.id.btn_allList);
                if (selected) {
                    allBtn.setTextColor(r.getColor(R.color.blue_0498ff));
                } else {
                    allBtn.setTextColor(r.getColor(R.color.black_999999));
                }
                break;
            case unorderedTabCode:
                Button unorderedBtn = (Button) rootView.findViewById(R.id.btn_unOrderList);
                if (selected) {
                    unorderedBtn.setTextColor(r.getColor(R.color.blue_0498ff));
                } else {
                    unorderedBtn.setTextColor(r.getColor(R.color.black_999999));
                }
                break;
            case orderedTabCode:
                Button orderedBtn = (Button) rootView.findViewById(R.id.btn_orderedList);
                if (selected) {
                    orderedBtn.setTextColor(r.getColor(R.color.blue_0498ff));
                } else {
                    orderedBtn.setTextColor(r.getColor(R.color.black_999999));
                }
                break;
            case overTabCode:
                Button overBtn = (Button) rootView.findViewById(R.id.btn_overList);
                if (selected) {
                    overBtn.setTextColor(r.getColor(R.color.blue_0498ff));
                } else {
                    overBtn.setTextColor(r.getColor(R.color.black_999999));
                }
                break;
        }
    }

    /**
     * 隐藏所有的fragment
     */
    private void hideAllFragments(FragmentTransaction ft) {
        // Null checks are needed because lists exist only for tabs visited so far. The list about
        // to be shown is hidden here too; the show that follows in the same transaction makes it
        // visible again.
        if(allFragment != null) {
            ft.hide(allFragment);
        }
        if(unorderedFragment != null) {
            ft.hide(unorderedFragment);
        }
        if(orderedFragment != null) {
            ft.hide(orderedFragment);
        }
        if(overFragment != null) {
            ft.hide(overFragment);
        }
    }
}
