/*
 * Shows the stall's orders in two swipeable tabs: the first tab holds SaleOrdersFragment and the
 * second holds ReturnOrdersFragment. A ViewPager is driven by a FragmentPagerItemAdapter and
 * linked to a SmartTabLayout that draws custom left and right tab views. A page-change listener
 * keeps the selected state of the two tab views matched to the visible page.
 */
package com.tortarel.mobile.stalls.modules.order;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * 档口版的订单页面
 */
public class OrdersActivity extends BaseActivity {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initTitleLayout("");
        // tab
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(getString(R.string.shouhuo), SaleOrdersFragment.class)
                .add(getString(R.string.tuihuo), ReturnOrdersFragment.class)
                .create());

        // tab top title layout
        findViewById(R.id.top_title).setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tab_orderlist);
        tabLayout.setVisibility(View.VISIBLE);

        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(final ViewGroup container, int position, PagerAdapter adapter) {
                // Position 0 gets the left-shaped layout and every other position gets the right
                // one. The first tab starts selected because the pager opens on page 0.
                View view = getLayoutInflater().inflate(position == 0 ? R.layout.textview_left : R.layout.textview_right, container, false);
                TextView title = (TextView) view.findViewById(R.id.btn_chu);
                if (position == 0) {
                    title.setText(getString(R.string.shouhuo));
                    title.setSelected(true);
                } else {
                    title.setText(getString(R.string.tuihuo));
                }
                return view;
            }
        });

        viewPager = findViewById(R.id.viewpager_order);
        viewPager.setAdapter(adapter);
        // The adapter must already be set, because the tab layout builds one tab per adapter page
        // through the TabProvider above.
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two tabs exist: page 0 selects the first tab, any other page selects the
                // second, and the other tab is deselected.
                if (position == 0) {
                    tabLayout.getTabAt(0).setSelected(true);
                    tabLayout.getTabAt(1).setSelected(false);
                } else {
                    tabLayout.getTabAt(0).setSelected(false);
                    tabLayout.getTabAt(1).setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
