/*
 * Builds the home screen as a grid of fixed menu tiles and opens a different activity when a tile
 * is tapped. onCreateView inflates the layout and then runs initView, initViewData and initEvent
 * in that order, since binding the adapter and attaching the click listener both need the grid
 * view that initView finds. A tap is routed by the tile's display name, so each name set in
 * initMenuModelList has to match a case label in the click switch exactly, or the tap does
 * nothing. Each launch goes through startMActivity, which adds a slide transition, and permission
 * results are passed on to updateUtil when it is non-null.
 */
package com.tortarel.mobile.stalls.modules.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.mobile.stalls.PayWebActivity;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.distributor.DistributorManageActivity;
import com.tortarel.mobile.stalls.modules.home.GridMenuAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillDistributionActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PfkdActivity;
import com.tortarel.mobile.stalls.modules.order.OrdersActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseListActivity;
import com.tortarel.mobile.stalls.modules.purchase.SupplierListActivity;
import com.tortarel.mobile.stalls.modules.stock.diaobo.DiaoboListActivity;
import com.tortarel.mobile.stalls.modules.stock.pandian.PandianListActivity;
import com.tortarel.mobile.stalls.modules.stock.ruku.RukuListActivity;
import com.tortarel.mobile.stalls.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	UpdateUtil updateUtil = null;

	/**
	 * Tiles appear in the grid in the order they are added here, and the click handler uses the
	 * grid position as an index into this list.
	 */
	List<MenuModel> menuModelList = new ArrayList<MenuModel>();

	GridMenuAdapter gridMenuAdapter;

	private GridView gridView;

	private ImageView mTopBackBtn;

	View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned root view to
		// the container itself.
		contentView = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		initViewData();
		initEvent();
		return contentView;
	}

	/**
	 * Lookups are scoped to the fragment's inflated layout, so this works only after contentView
	 * has been set in onCreateView.
	 */
	private View findViewById(int id) {
		return contentView.findViewById(id);
	}

	private void initViewData() {
		initMenuModelList();
		// The adapter is created only after the list has been filled, so the grid shows every tile
		// on its first layout.
		gridMenuAdapter = new GridMenuAdapter(getActivity(), menuModelList);
		gridView.setAdapter(gridMenuAdapter);
	}


	/**
	 * Each tile gets a picture key and a display name, and the name is the key that initEvent
	 * switches on. Several tiles share the "purchasein" picture key but keep distinct names, so
	 * they still open different screens.
	 */
	private void initMenuModelList(){

		MenuModel productMenu = new MenuModel();
		productMenu.setPic("order_product");
		productMenu.setName("商品");
		menuModelList.add(productMenu);

		MenuModel dpMenu = new MenuModel();
		dpMenu.setPic("fxs");
		dpMenu.setName("分销商管理");
		menuModelList.add(dpMenu);

		MenuModel wholeMenu = new MenuModel();
		wholeMenu.setPic("fxbh");
		wholeMenu.setName("分销报货");
		menuModelList.add(wholeMenu);


		MenuModel pfkd = new MenuModel();
		pfkd.setPic("order_bill_whole");
		pfkd.setName("批发开单");
		menuModelList.add(pfkd);



		MenuModel orderList = new MenuModel();
		orderList.setPic("orderlist");
		orderList.setName("订单列表");
		menuModelList.add(orderList);



		MenuModel cgd = new MenuModel();
		cgd.setPic("color_receive");
		cgd.setName("裁床单");
		menuModelList.add(cgd);




		MenuModel gys = new MenuModel();
		gys.setPic("color_supplier");
		gys.setName("供应商列表");
		menuModelList.add(gys);

		MenuModel cgrk = new MenuModel();
		cgrk.setPic("purchasein");
		cgrk.setName("入库");
		menuModelList.add(cgrk);


		MenuModel stock = new MenuModel();
		stock.setPic("purchasein");
		stock.setName("库存");
		menuModelList.add(stock);

		MenuModel diaobo = new MenuModel();
		diaobo.setPic("purchasein");
		diaobo.setName("调拨");
		menuModelList.add(diaobo);


		MenuModel pandian = new MenuModel();
		pandian.setPic("purchasein");
		pandian.setName("盘点");
		menuModelList.add(pandian);

	}

	/**
	 * 事件
	 */
	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The position maps straight into menuModelList because that same list backs the
				// grid's adapter.
				String name = menuModelList.get(position).getName();
				Intent intent = new Intent();
				// A String switch matches with equals, so a name with no case label falls through
				// to default and opens nothing.
				switch (name) {
					case "裁床单":
						intent.setClass(getActivity(), PurchaseListActivity.class);
						startMActivity(intent);
						break;
					case "入库":
						intent.setClass(getActivity(), PurchaseInListActivity.class);
						startMActivity(intent);
						break;
					case "库存":
						intent.setClass(getActivity(), RukuListActivity.class);
						startMActivity(intent);
						break;
					case "调拨":
						intent.setClass(getActivity(), DiaoboListActivity.class);
						startMActivity(intent);
						break;
					case "盘点":
						intent.setClass(getActivity(), PandianListActivity.class);
						startMActivity(intent);
						break;
					case "供应商列表":
						intent.setClass(getActivity(), SupplierListActivity.class);
						startMActivity(intent);
						break;

					case "商品":
						intent.setClass(getActivity(), ErpProductListActivity.class);
						startMActivity(intent);
						break;
					case "分销报货":
						intent.setClass(getActivity(), ErpStoreFrontBillDistributionActivity.class);
						startMActivity(intent);
						break;
					case "批发开单":
						intent.setClass(getActivity(), PfkdActivity.class);
						startMActivity(intent);
						break;
					case "订单列表":
						intent.setClass(getActivity(), OrdersActivity.class);
						startMActivity(intent);
						break;


					case "分销商管理":
						intent.setClass(getActivity(), DistributorManageActivity.class);
						startMActivity(intent);
						break;
					// Opens the web-view activity and passes it two extras, the page URL and the
					// title.
					case "h5测试":
						intent.setClass(getActivity(), PayWebActivity.class);
						// The page path is appended to the configured server root, so the host
						// follows MapiConfig.URL_ROOT.
						String url = MapiConfig.URL_ROOT+"/mobile/h5/scm/purchase/inList.aspx";
						intent.putExtra("url", url);
						intent.putExtra("title", "h5测试");
						startMActivity(intent);
						break;

					default:
						break;
				}

			}
		});

	}


	//权限管理
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The base Fragment handling runs first, and only then is the result passed on to the
		// update helper, if one is set.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (updateUtil != null) {
			updateUtil.requestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void initView() {
		mTopBackBtn = (ImageView) findViewById(R.id.top_back_btn);
		gridView = (GridView) findViewById(R.id.main_gradview);
	}



	/**
	 * overridePendingTransition must follow startActivity immediately to apply to that launch. The
	 * fragment must also be attached at this point, because getActivity() is dereferenced.
	 */
	public void startMActivity(Intent intent) {
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.anim_from_right,
				R.anim.anim_to_left);
	}

}
