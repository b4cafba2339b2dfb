/*
 * Shows the per-SKU sales breakdown of one style. onCreate reads two extras, a request bean and a
 * goods summary bean. The summary fills a header with picture, name, style number, total amount
 * and total quantity. The request bean is posted as JSON to the LoadSkuSaleSort report action, and
 * the returned "datas" array becomes beanList, which MAdapter renders as rows of quantity, spec
 * and amount. The list has no adapter until that request succeeds.
 */
package com.tortarel.mobile.stalls.modules.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 款号热销分析
 */
public class GoodsSaleRecodDetialActivity extends BaseActivity {


    private TextView tvName, tvIId, tvTotalCount, tvTotalAmount;
    private ListView mListView;
    private List<SkuSaleRecordBean> beanList;
    private ImageView ivGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_recod_activity);
        initTitleLayout(getString(R.string.shangpinxiaoshoujilu));
        // Both extras are read before initView runs, because initView fills the header from
        // goodsBean and skips the header when it is null.
        requestBean = (IIdSaleSortREquestBean) getIntent().getSerializableExtra("requestBean");
        goodsBean = (ReportGoodsReceptionBean) getIntent().getSerializableExtra("goodsBean");
        initView();
        loadSkuSaleSort();


    }


    /**
     * Query filters sent in by the caller; the bean is serialized whole, so the server receives
     * every field it holds, including the IId the list screen set before launching this one.
     */
    IIdSaleSortREquestBean requestBean;

    /*款号对应明细*/
    private void loadSkuSaleSort() {
        List<Object> list = new ArrayList<>();
        // The bean becomes a JSON object and then a string, and that single string is the only
        // parameter in the posted list.
        JSONObject object = (JSONObject) JSONObject.toJSON(requestBean);
        list.add(object.toString());
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx", "LoadSkuSaleSort", list, new
                RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        // Without a "datas" key nothing happens: no adapter is set and the list
                        // stays empty.
                        if (obj.containsKey("datas")) {
                            String dataJson = obj.getString("datas");
                            beanList = JSONObject.parseArray(dataJson, SkuSaleRecordBean.class);
                            // A new adapter is set on each successful response, right after
                            // beanList is assigned, so getCount never reads a null list.
                            mListView.setAdapter(new MAdapter());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.sendShowMessage(GoodsSaleRecodDetialActivity.this, msg, null);
                    }
                });
    }


    private void initView() {
        ivGoods = (ImageView) findViewById(R.id.iv_goods);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvIId = (TextView) findViewById(R.id.tv_i_id);
        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        tvTotalCount = (TextView) findViewById(R.id.tv_total_count);
        mListView = (ListView) findViewById(R.id.listview);
        if (goodsBean != null) {
            gotoShowImgActUrl(goodsBean.pic, ivGoods);
            tvName.setText(goodsBean.name);
            // Shows the R.string.kuanhao label, a colon, then the style id.
            tvIId.setText(getString(R.string.kuanhao) + ":" + goodsBean.i_id);
            tvTotalAmount.setText(CurrencyUtil.getCurrencyFormat(goodsBean.amount));
            // Quantity followed by the R.string.jian text; rows use the same format, so the totals
            // and the rows read alike.
            tvTotalCount.setText(goodsBean.qty + getString(R.string.jian));
        }
    }

    ReportGoodsReceptionBean goodsBean;


    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the bean; code that needs the record reads beanList
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows follow the order in which the server returned the records.
            SkuSaleRecordBean skuSaleRecordBean = beanList.get(i);
            if (holder == null) {
                view = getLayoutInflater().inflate(R.layout.item_goods_sale_report_detail, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.bindView(skuSaleRecordBean);

            return view;
        }

        class ViewHolder {
            View view;
            TextView tvQty;
            TextView tvSpec;
            TextView tvAmount;

            ViewHolder(View view) {
                this.view = view;
                tvQty = (TextView) view.findViewById(R.id.tv_qty);
                tvSpec = (TextView) view.findViewById(R.id.tv_spec);
                tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            }

            public void bindView(SkuSaleRecordBean skuSaleRecordBean) {
                tvQty.setText(skuSaleRecordBean.qty + getString(R.string.jian));
                tvSpec.setText(skuSaleRecordBean.properties_value);
                tvAmount.setText(CurrencyUtil.getCurrencyFormat(skuSaleRecordBean.amount));
            }
        }
    }
}
