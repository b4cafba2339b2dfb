/*
 * Shows the menus of one role as rows with switches and saves the ones switched on. init reads the
 * role key from the intent and requests LoadRoleMenu. It then sets up the adapter, whose data list
 * receives the returned MenuModel objects. The switches in PermissionAllocationAdapter write
 * directly to each model's has flag. On commit, getMenuIds reads those flags back from the same
 * list and saveRoleMenu posts the ids.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionAllocationActivity extends BaseActivity {

	PermissionAllocationAdapter mAdapter;
	private RecyclerView mRecycleView;
	/**
	 * Role id that is sent with both the load and the save request; it defaults to 0 when the
	 * intent has no "key" extra.
	 */
	private int key = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_allocation);
		init();
	}


	private void init() {
		initTitleLayout(getIntent().getStringExtra("title"));
		key = getIntent().getIntExtra("key", 0);
		getRoleMenu();
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<Integer> menuIds = getMenuIds();
				saveRoleMenu(menuIds);
			}
		});
		mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecycleView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new PermissionAllocationAdapter(this);
		mAdapter.bindToRecyclerView(mRecycleView);
		mAdapter.setEmptyView(R.layout.layout_empty);
	}


	public void getRoleMenu() {
		ArrayList<Object> list = new ArrayList<>();
		list.add(key);
		JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "LoadRoleMenu", list, new RequestCallBack<ArrayList<MenuModel>>() {
			@Override
			public void onSuccess(ArrayList<MenuModel> t) {
				// The adapter keeps these exact instances, so flags toggled by the switches are
				// later read by getMenuIds.
				mAdapter.setNewData(t);
			}

			@Override
			public void onFailure(int statusCode, String msg) {

			}
		});
	}

	/**
	 * Collects the ids of rows whose switch is on, in list order; for example rows (3, on), (7,
	 * off), (9, on) give [3, 9], and no rows give an empty list.
	 */
	private ArrayList<Integer> getMenuIds() {
		ArrayList<Integer> list = new ArrayList<>();
		List<MenuModel> data = mAdapter.getData();
		for (MenuModel model : data) {
			if (model.has) {
				list.add(model.menu_id);
			}
		}
		return list;
	}

	public void saveRoleMenu(ArrayList<Integer> list) {

		// Builds a JSON object keyed by the role key as a string, e.g. key 5 with ids [3, 9]
		// becomes {"5":[3,9]}, sent as the single request argument.
		JSONObject object = new JSONObject();
		object.put(key+"", list);
		ArrayList<Object> radio = new ArrayList<>();
		radio.add(object.toJSONString());
		JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "SaveRoleMenu", radio, new RequestCallBack() {
			@Override
			public void onSuccess(Object t) {

			}

			@Override
			public void onFailure(int statusCode, String msg) {
				Toast.makeText(PermissionAllocationActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}


}
