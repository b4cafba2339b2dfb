/*
 * Lists the users returned by GetUsers. Each row shows the user number, name, creation date and
 * enabled status. The title button always opens UserUpdateActivity to create a user. A row click
 * opens it with that user's model only when roles contains 12. roles is taken from the entry whose
 * u_id equals the signed-in user's id, so it depends on the list having loaded. Any RESULT_OK
 * returning from those screens reloads the list.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.UserManageModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description 用户管理界面
 **/
public class UserManageActivity extends BaseActivity {

	private ListView listView;
	private ArrayList<UserManageModel> models;
	/**
	 * Starts empty, so every row click is refused until a loaded list contains the current user.
	 */
	public ArrayList<Integer> roles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		listView = (ListView) findViewById(R.id.listview);
		initTitleLayout(getString(R.string.yonghuguanli));
		TextView rightTxt = (TextView) findViewById(R.id.right_title_text_view);
		rightTxt.setText(getString(R.string.xinjianyonghu));
		rightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserManageActivity.this, UserUpdateActivity.class);
				intent.putExtra("isHalfTran", false);
				// onActivityResult ignores the request code 10 and reloads on any RESULT_OK.
				startMActivityForResult(intent, 10);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (roles.contains(12)) {//管理员权限
					Intent intent = new Intent(UserManageActivity.this, UserUpdateActivity.class);
					intent.putExtra("isHalfTran", false);
					// The clicked model is passed along so the next screen can edit that user.
					intent.putExtra("model", (Serializable) models.get(i));
					startMActivityForResult(intent, 10);
				} else {
					showToast("不是管理员，没有权限");
				}
			}
		});
		getUserList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			getUserList();
		}
	}

	private void getUserList() {
		JustRequestUtil.post(this, "/app/storefront/user/user.aspx", "GetUsers", new RequestCallBack<ArrayList<UserManageModel>>() {
			@Override
			public void onSuccess(ArrayList<UserManageModel> t) {
				// A null or empty result only shows the empty image; models and the current
				// adapter keep their previous contents.
				if (t != null && !t.isEmpty()) {
					models = t;
					findViewById(R.id.iv_empty).setVisibility(View.GONE);
					// Each successful load installs a new adapter over the new list rather than
					// notifying the old one.
					listView.setAdapter(new MAdapter());
					for (UserManageModel userModel : t) {
						// If the current user is missing from the list, roles keeps its previous
						// value.
						if (userModel.u_id.equals(mSp.getUserID())) {
							roles = userModel.roles;
							break;
						}
					}
				} else {
					findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailure(int statusCode, String msg) {
				DialogJst.showError(UserManageActivity.this, msg, 3);
			}
		});
	}

	class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned as the item; rows read their data from models.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserManageModel model = models.get(position);
			ViewHolder viewHolder;
			// Inflated rows carry their ViewHolder as the tag, so a recycled row skips the
			// findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_user_manage, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.bindView(model);
			return convertView;
		}

		class ViewHolder {
			View view;
			TextView tvUserNo;
			TextView tvUserName;
			TextView tvCreateDate;
			TextView tvStatu;

			ViewHolder(View view) {
				this.view = view;
				tvUserNo = (TextView) view.findViewById(R.id.tv_user_no);
				tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
				tvCreateDate = (TextView) view.findViewById(R.id.tv_create_date);
				tvStatu = (TextView) view.findViewById(R.id.tv_statu);
			}

			public void bindView(UserManageModel model) {
				tvUserNo.setText(getString(R.string.yonghubianhao) + "：" + model.u_id);
				tvCreateDate.setText(model.created);
				tvUserName.setText(getString(R.string.xingming) + "：" + model.name);
				// enabled is a string compared case-insensitively, so "true" or "TRUE" shows the
				// enabled text in opaque orange, and any other value shows the disabled text in
				// dark grey.
				if (model.enabled.equalsIgnoreCase("true")) {
					tvStatu.setText(getString(R.string.yiqiyong));
					tvStatu.setTextColor(0xFFFF6400);
				} else {
					tvStatu.setText(getString(R.string.weiqiyong));
					tvStatu.setTextColor(0xFF484848);
				}
			}
		}

	}

}
