/*
 * Lets the user pick the other side of a stock transfer and then submits it. A chain of requests
 * loads a default counterpart, then warehouses, then shops, and merges the last two into one list.
 * diaoboIndex decides which side the default fills and which side a tapped row fills. Once both
 * sides are set, a tap opens StockGoodsListActivity for the source warehouse, and a RESULT_OK
 * there posts SaveAllocate with a header and the SKU lines, then returns RESULT_OK and finishes.
 */
package com.tortarel.mobile.stalls.modules.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.SkuModel;
import com.tortarel.mobile.stalls.modules.stock.model.SaveOtherInRequestModel;
import com.tortarel.mobile.stalls.modules.stock.model.WareHouseModel;

import java.util.ArrayList;
import java.util.List;

public class WareHouseListActivity extends BaseActivity{

    private ListView mListView;
    /**
     * Warehouses followed by shops; null until the shop request succeeds.
     */
    ArrayList<WareHouseModel> wareHouseModels;
    private int diaoboIndex = 0;
    /**
     * When diaoboIndex is 1, fromModel comes from the default request and toModel from the tapped
     * row; otherwise it is the other way round.
     */
    private WareHouseModel fromModel,toModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_house_list);
        diaoboIndex = getIntent().getIntExtra("diaoboIndex",0);
        getWarehousesOrPosShop();
        initTitleLayout(getString(R.string.xuanzefencang));
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(diaoboIndex==1){
                    toModel = wareHouseModels.get(position);
                }else{
                    fromModel = wareHouseModels.get(position);
                }
                // If the default request returned no rows, the counterpart stays null and taps do
                // nothing.
                if(fromModel==null||toModel==null) return;
                Intent intent = new Intent(WareHouseListActivity.this, StockGoodsListActivity.class);
                intent.putExtra("wms_co_id",fromModel.wh_id);
                // onActivityResult checks only resultCode, so request code 100 is not told apart
                // from any other.
                intent.putExtra("type",3);
                startMActivityForResult(intent,100);
            }
        });
    }


    /**
     * Three requests run in sequence: the default counterpart, then warehouses, then shops. The
     * list appears only after the shops load, and a failed LoadWarehouses call ends the chain
     * after showing its message.
     */
    private void getWarehousesOrPosShop(){
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadWarehousesOrPosShop", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> models) {
                // The first returned model fills the side that a tap does not set.
                if(models!=null&&models.size()>0){
                    if(diaoboIndex==1){
                        fromModel = models.get(0);
                    }else{
                        toModel = models.get(0);
                    }
                }
                getWareHouse();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void getWareHouse(){
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadWarehouses", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> models) {
                // A null warehouse result becomes an empty list, so the shops can still be
                // appended.
                if(models==null) models = new ArrayList<>();
                getPosShops(models);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void getPosShops(final ArrayList<WareHouseModel> toModles){
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadPosShops", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> shopModels) {
                if(shopModels!=null){
                    for(WareHouseModel model:shopModels){
                        // Shop rows reuse the warehouse fields, so the list and the request read
                        // wh_id and warehouse for both kinds; shop_id "12" becomes wh_id "-12".
                        model.wh_id = "-"+model.shop_id;
                        model.warehouse = model.shop_name;
                    }
                    toModles.addAll(shopModels);
                }
                wareHouseModels = toModles;
                // If the shop list comes back null the warehouses are still shown.
                if(wareHouseModels!=null) mListView.setAdapter(new MAdapter());
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK){
            // The goods screen is expected to return the chosen SKUs as a serializable list under
            // "models".
            ArrayList<SkuModel> skuModels = (ArrayList<SkuModel>) data.getSerializableExtra("models");
            createDiaonoOrder(skuModels);
        }

    }

    /**
     * The request body is two JSON strings in fixed order: first the header with the source
     * (wh_id, warehouse) and destination (link_wh_id, link_warehouse), then the array of lines.
     */
    private void createDiaonoOrder(ArrayList<SkuModel> skuModels){
        List<Object> list = new ArrayList<>();
        SaveOtherInRequestModel requestModel = new SaveOtherInRequestModel();
        requestModel.param1 = new SaveOtherInRequestModel.Param1();
        requestModel.param1.wh_id = fromModel.wh_id;
        requestModel.param1.warehouse = fromModel.warehouse;
        requestModel.param1.link_warehouse = toModel.warehouse;
        requestModel.param1.link_wh_id = toModel.wh_id;
        requestModel.param2s = new ArrayList<>();
        for(SkuModel m:skuModels){
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = m.sku_id;
            // Each line carries the SKU's quantity, cost price, delete flag and ioi_id as received
            // from the goods screen.
            param2.qty = m.checked_qty;
            param2.cost_price = m.cost_price;
            param2.isdelete = m.delete;
            param2.ioi_id = m.ioi_id;
            requestModel.param2s.add(param2);
        }
        list.add(JSONObject.toJSONString(requestModel.param1));
        list.add(JSONObject.toJSONString(requestModel.param2s));
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveAllocate", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                // RESULT_OK tells the caller the transfer was saved before this screen closes.
                setResult(RESULT_OK);
                showToast(getString(R.string.caozuochenggong));
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });


    }


    /**
     * One row per merged model, showing its warehouse name, which for shops is the shop name;
     * inflated views are reused through convertView.
     */
    class MAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return wareHouseModels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.item_warehouse_list,null);
            }
            TextView wareHouseNameText = (TextView) convertView.findViewById(R.id.tv_name_warehouse);
            wareHouseNameText.setText(wareHouseModels.get(position).warehouse);
            return convertView;
        }
    }
}
