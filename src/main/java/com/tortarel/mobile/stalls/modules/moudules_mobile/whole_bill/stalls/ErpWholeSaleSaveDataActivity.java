/*
 * Shows the bills that were put on hold and lets the user reopen one. "LoadHang" is posted to
 * sale_new.aspx with no arguments, and each returned element becomes a row model in dataList.
 * Tapping a row posts "SelHang" with that row's key. On success, the full bill JSON goes back as
 * "SAVEDATA" with result code 106. setData then rebuilds the PfkdDataCacheManager cache from the
 * bill, keeping the key as upKey, before the activity closes.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.WholesaleSaveDataModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.WholesaleSaveDataAdapter;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PfkdSkuModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.DrpModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.WmsModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdCacheDataModel;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd.PfkdDataCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 *挂起的单子
 *
 */
public class ErpWholeSaleSaveDataActivity extends ErpBaseActivity {
	private View backBtn;
	private TextView titleTxt;
	private ListView mListView;
	
	/**
	 * getSaveData appends without clearing. It runs once, from initValue, so rows are not
	 * duplicated.
	 */
	private List<WholesaleSaveDataModel> dataList=new ArrayList<WholesaleSaveDataModel>(); //挂起单的信息集合
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_wholesale_savedata);
		ActivityManagerTool.getActivityManager().add(this);
		initComponse();
		initValue();
	}
	private void initComponse()
	{
		backBtn = this.findViewById(R.id.top_back_btn);
		titleTxt=(TextView)this.findViewById(R.id.top_title);
		mListView = (ListView) this.findViewById(R.id.activity_erp_savedata_list);
		backBtn.setOnClickListener(btnClick);
	}
	private void initValue()
	{
		titleTxt.setText("选择挂起记录");
		getSaveData();
	}
	private void getSaveData(){
		
		// The listing takes no arguments, hence the null argument list.
		WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "LoadHang", null, this, new Handler() {
									
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						// A null array leaves the list without an adapter or click listener. An
						// empty array binds an empty adapter.
						JSONArray saveDataArray = (JSONArray) jsonObj.Obj;
						//设置listview
						if (saveDataArray != null) {
							//组装数据
							for (int i = 0; i < saveDataArray.size(); i++) {
								
								WholesaleSaveDataModel mode = new WholesaleSaveDataModel();
								// Each model field is read from the same element under the
								// server's key names.
								mode.mDate = saveDataArray.getJSONObject(i).getString("date");
								mode.mDrp_id = saveDataArray.getJSONObject(i).getString("drp_id");
								mode.mDrp_name = saveDataArray.getJSONObject(i).getString("drp_name");
								mode.mKey = saveDataArray.getJSONObject(i).getString("key");
								mode.mRemark = saveDataArray.getJSONObject(i).getString("remark");
								mode.mSkuSmg = saveDataArray.getJSONObject(i).getString("skumsg");
								 
								dataList.add(mode);
								
							}
							
							mListView.setAdapter(new WholesaleSaveDataAdapter(ErpWholeSaleSaveDataActivity.this,dataList));
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					                 @Override
					                 public void onItemClick(AdapterView<?> parent, View view, int position,
					                         long id) {
					                	 
					                	// The row position indexes dataList, so only the row's key
					                	// is sent to load the full bill.
					                	WholesaleSaveDataModel mode = dataList.get(position);
					                	getSaveDataByKey(mode.mKey);
					                 }
					           });
						}
					
					}
				} catch (Exception ex) {
					DialogJst.showError(mBaseActivity, ex,4);
				}
			}
		});
	}
	/** 根据key来获取保存的数据. */
	public void getSaveDataByKey(final String key) {
			
			// The lookup takes one argument, the hold key of the chosen row.
			List<Object> ls =new ArrayList<Object>();
			ls.add(key);
			
			WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "SelHang", ls, this, new Handler() {
							
						@Override
						public void handleMessage(Message msg) {
							try {
								AjaxInfo jsonObj = (AjaxInfo) msg.obj;
								if (jsonObj.IsSuccess) {
									// The response must be a JSON object. Any other type makes the
									// cast throw, and the catch shows the error.
									JSONObject saveData = (JSONObject) jsonObj.Obj;
									String str = saveData.toJSONString();
									
									Intent intent = new Intent();
									intent.putExtra("SAVEDATA", str);
									// The result is set before the cache is rebuilt. If setData
									// throws, the error dialog appears and the activity stays open
									// with result 106 already set.
									setResult(106, intent);
									setData(saveData,key); // 修改数据仓库的数据
									
									finish();
									overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
								}
							} catch (Exception ex) {
								DialogJst.showError(mBaseActivity, ex,4);
							}
						}
					});
		}
	
	private void setData(JSONObject object,String key)
	{
		PfkdDataCacheManager dataCacheManager= PfkdDataCacheManager.getInstance(this);
		// The cache is emptied first so nothing from a previous bill survives in the model filled
		// below.
		dataCacheManager.clearData();//清空数据
		PfkdCacheDataModel cacheDataModel = dataCacheManager.getDataModel();
		
		// 仓库数据.
		cacheDataModel.wmsModel = new WmsModel();
		cacheDataModel.wmsModel.text = object.getString("wms_name");
		cacheDataModel.wmsModel.value = object.getString("wms_id");
		
		// 专卖店 / 经销商
		cacheDataModel.drpModel = new DrpModel();
		cacheDataModel.drpModel.text = object.getString("drp_name");
		cacheDataModel.drpModel.value = object.getString("drp_id");
		
		// sku数据.
		cacheDataModel.skuInfoModels = new ArrayList<PfkdSkuModel>();
		// The hold key is stored with the cached bill.
		cacheDataModel.upKey =key;
		// Without "skus" the model keeps an empty SKU list and cacheData is not called.
		if(object.containsKey("skus")){
			JSONArray jsonArray = object.getJSONArray("skus");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				PfkdSkuModel model = new PfkdSkuModel();
				model.i_id = jsonObject.getString("i_id");
				model.pic = jsonObject.getString("pic");
				model.properties_value = jsonObject.getString("properties_value");
				model.sku_id = jsonObject.getString("sku_id");
				model.sku_type = jsonObject.getString("sku_type");
				model.name = jsonObject.getString("text");
				model.salePrice = jsonObject.getString("sale_price");
				// properties_value holds color and size separated by a semicolon: "Red;XL" gives
				// color "Red" and size "XL". Without a semicolon both stay unset.
				if (model.properties_value.contains(";")) {
					String[] split = model.properties_value.split(";");
					model.color = split[0];
					model.size = split[1];
				}
				// The sign of checked_qty decides the line type. 3 becomes saleQty 3, while -2
				// becomes returnQty -2 with the sign kept; zero also takes the return branch.
				int check_qty = jsonObject.getInteger("checked_qty");//-正数销售 负数退货 
				if ( check_qty > 0) {
					model.saleQty = check_qty;
					model.salePrice = jsonObject.getString("sale_price");
				} else { //退货
					model.returnQty = check_qty;
					model.returnPrice = jsonObject.getString("sale_price");
				}
				
				cacheDataModel.skuInfoModels.add(model);
			}
			// Runs once after the loop, so the cache is written with the complete SKU list.
			dataCacheManager.cacheData(null, null, null);
		}
		
	}

	
	// 点击事件
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Going back here closes without setting a result.
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} 
		}
	};

}
