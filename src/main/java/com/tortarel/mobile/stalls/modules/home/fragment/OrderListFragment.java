/*
 * Shows sales and returns orders as two swipeable pages whose tab strip and two toolbar icons live
 * in the host activity, not in this fragment's layout. The fragment inflates its own pager layout,
 * then looks up the tab bar and icons in the activity, so the activity must be created and hold
 * those ids before init runs. Each page change keeps tab selection and icon visibility in step:
 * the icons show only on the sales page.
 */
package com.tortarel.mobile.stalls.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseFragment;
import com.tortarel.mobile.stalls.modules.order.ReturnOrdersFragment;
import com.tortarel.mobile.stalls.modules.order.SaleOrdersFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class OrderListFragment extends BaseFragment {

    /**
     * Toolbar icons owned by the activity; visible only while page 0 (sales) is current.
     */
    ImageView fliteBtn;
    ImageView editImg;

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied from the
        // container; the view is returned for the framework to attach.
        View view = inflater.inflate(R.layout.activity_orders, null);

        init(view);


        return view;
    }

    private void init(View view) {
        // The child fragment manager is used because the pages are nested in this fragment; page 0
        // is sales and page 1 is returns, and the tab provider and page listener below depend on
        // that order.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                .add("售货", SaleOrdersFragment.class)
                .add("退货", ReturnOrdersFragment.class)
                .create());

        // Looked up in the activity, not in view, so the activity layout must contain this id; it
        // is made visible explicitly here.
        tabLayout = getActivity().findViewById(R.id.tab_orderlist);

        tabLayout.setVisibility(View.VISIBLE);
        // Set before setViewPager, which builds the tab views through this provider; position 0
        // uses the left layout, other positions the right one, and tab 0 starts selected to match
        // the pager's first page.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View view = getLayoutInflater().inflate(
                        position == 0 ? R.layout.textview_left : R.layout.textview_right,
                        container, false);
                TextView titleView = view.findViewById(R.id.btn_chu);
                if (position == 0) {
                    titleView.setText("售货");
                    titleView.setSelected(true);
                } else {
                    titleView.setText("退货");
                }
                return view;
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_order);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        fliteBtn = (ImageView) getActivity().findViewById(R.id.iv_right);
        editImg = (ImageView) getActivity().findViewById(R.id.iv_edit);

        // Initial state comes from the current item, 0 on a fresh adapter, so the icons start
        // visible; the listener only covers later page changes.
        fliteBtn.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
        editImg.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);

        // Registered on the tab layout, which forwards pager events to it, rather than directly on
        // the pager.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                fliteBtn.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                editImg.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // Selection of the custom tab views is toggled by hand: selecting page 1 clears
                // tab 0 and selects tab 1.
                tabLayout.getTabAt(0).setSelected(position == 0);
                tabLayout.getTabAt(1).setSelected(position != 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
