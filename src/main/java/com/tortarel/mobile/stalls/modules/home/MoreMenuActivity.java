/*
 * Shows the "全部应用" panel: menu entries are read from the "moremenus.json" asset, filtered by the
 * permission list saved under "AppMenus", and turned into icon buttons in a grid. setMenus must
 * run before the loop in onCreate, which reads centerMenu. Each button's tag keeps the raw menu
 * name, while its text may be swapped for a localized string; onClick uses the tag to choose the
 * activity to open. Icons are looked up by name through reflection on R.drawable.
 */
package com.tortarel.mobile.stalls.modules.home;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.base.model.AppMenuModel;
import com.tortarel.mobile.stalls.modules.distributor.DistributorManageActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpProductListActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpStoreFrontBillDistributionActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.NhkdActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.PfkdActivity;
import com.tortarel.mobile.stalls.modules.order.OrdersActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseInListActivity;
import com.tortarel.mobile.stalls.modules.purchase.PurchaseListActivity;
import com.tortarel.mobile.stalls.modules.purchase.SupplierListActivity;
import com.tortarel.mobile.stalls.modules.set.MenuModel;
import com.tortarel.mobile.stalls.modules.stock.diaobo.DiaoboListActivity;
import com.tortarel.mobile.stalls.modules.stock.pandian.PandianListActivity;
import com.tortarel.mobile.stalls.modules.stock.ruku.RukuListActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：全部应用
 */
public class MoreMenuActivity extends HalfActivity implements View.OnClickListener{

    private GridLayout mGridLayout2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContent(R.layout.layout_menu_more);
        mGridLayout2 = (GridLayout) findViewById(R.id.gridlayout_2);
        setMenus();
        // One button per remaining menu entry, in the asset file's order.
        for (int i = 0; i < centerMenu.size(); i++) {
            AppMenuModel model = centerMenu.get(i);
            Button child = (Button) getLayoutInflater().inflate(R.layout.item_home_center, null);
            String modelName = model.name;
            // Names listed here are shown with a string resource; any other name is shown as it
            // stands in the JSON.
            switch (modelName){
                case "商品入库":
                    modelName = getString(R.string.shangpinruku);
                    break;
                case "库存调拨":
                    modelName = getString(R.string.shangpindiaobo);
                    break;
                case "库存盘点":
                    modelName = getString(R.string.kucunpandian);
                    break;
                case "采购入库":
                    modelName = getString(R.string.caigouruku);
                    break;
                case "销售记录":
                    modelName = getString(R.string.shangpinxiaoshoujilu);
                    break;
                case "分销报货":
                    modelName = getString(R.string.fenxiaobaohuo);
                    break;
                case "拿货开单":
                    modelName = getString(R.string.nahuokaidan);
                    break;
                case "裁床单":
                    modelName = getString(R.string.caichuangdancaigoudan);
                    break;
                case "供应商":
                    modelName = getString(R.string.gongyingshang);
                    break;
            }
            child.setText(modelName);
            // The tag holds the unchanged JSON name, so onClick keeps matching even when the
            // visible text is localized.
            child.setTag(model.name);
            // The icon goes above the text; getImageResourceId supplies a fallback drawable when
            // model.pic names no drawable.
            child.setCompoundDrawables(null, getResources().getDrawable(getImageResourceId(model.pic)), null, null);
            mGridLayout2.addView(child);
            ViewUtil.setBtnImg(child,21,1);
            child.setOnClickListener(this);
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the static int field named resourceName from R.drawable; when no such field exists, or
     * the read fails, the stack trace is printed and the fallback drawable id is returned.
     */
    public int getImageResourceId(String resourceName) {
        int resourceId = R.drawable.abc_btn_switch_to_on_mtrl_00001;
        try {
            Field field1 = R.drawable.class.getField(resourceName);
            resourceId = field1.getInt(new R.drawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    /**
     * 解析Json文件，需要输入带有后缀名的json文件名字
     * @param fileName
     * @return
     */
    private String getJson(String fileName){
        // Lines are joined without separators, which still yields valid JSON text; on an
        // IOException whatever was read so far is returned, possibly an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();

    }
    /**
     * Filled by setMenus from the asset file; onCreate reads it right after.
     */
    List<AppMenuModel> centerMenu;
    public void setMenus() {
        centerMenu = JSON.parseArray(getJson("moremenus.json"), AppMenuModel.class);
        //移除无权限菜单项
        String sp = mSp.getJustSetting("AppMenus");
        // When no permission list can be parsed (null), no entry is removed and every item from
        // the asset stays.
        ArrayList<MenuModel> singleMenuName = (ArrayList<MenuModel>) JSONObject.parseArray(sp, MenuModel.class);
        if (singleMenuName != null) {
            ArrayList<String> names = new ArrayList<>();
            for (MenuModel m : singleMenuName) {
                // The "@" characters are stripped so stored names compare equal to plain menu
                // names.
                names.add(m.name.replace("@", ""));
            }
            // Each block removes the first entry with the given name when its permission is
            // missing; the break right after remove ends the loop before the changed list is
            // iterated again.
            if (!names.contains("库存盘点")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("库存盘点")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("裁床单")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("裁床单")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("供应商")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("供应商")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            // Permission and menu names differ here: the permission "商品调拨" controls the entry
            // "库存调拨".
            if (!names.contains("商品调拨")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("库存调拨")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("商品入库")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("商品入库")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("采购入库")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("采购入库")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("拿货开单")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("拿货开单")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("分销报货")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("分销报货")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            // Here as well, the permission "商品销售记录" controls the entry "销售记录".
            if (!names.contains("商品销售记录")) {
                for (AppMenuModel model : centerMenu) {
                    if (model.name.equals("销售记录")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
            if (!names.contains("采购退货")) {
                Iterator<AppMenuModel> iterator = centerMenu.iterator();
                while (iterator.hasNext()) {
                    AppMenuModel model = iterator.next();
                    if (model.name.equals("采购退货")) {
                        centerMenu.remove(model);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the raw menu name set in onCreate, not the displayed text.
        String tag = (String)((Button)v).getTag();
        Intent intent = new Intent();
        switch (tag){
            //商品
            case "商品":
                intent.setClass(MoreMenuActivity.this, ErpProductListActivity.class);
                break;
            //订单
            case "订单":
                intent.setClass(MoreMenuActivity.this, OrdersActivity.class);
                break;
            //拿货开单
            case "拿货开单":
                intent.setClass(MoreMenuActivity.this, NhkdActivity.class);
                break;
            //批发开单
            case "批发开单":
                intent.setClass(MoreMenuActivity.this, PfkdActivity.class);
                break;
            //分销商
            case "分销商":
                intent.setClass(MoreMenuActivity.this, DistributorManageActivity.class);
                break;
            //分销报货
            case "分销报货":
                intent.setClass(MoreMenuActivity.this, ErpStoreFrontBillDistributionActivity.class);
                break;
            //采购入库
            case "采购入库":
                intent.setClass(MoreMenuActivity.this, PurchaseInListActivity.class);
                break;
            //裁床单
            case "裁床单":
                intent.setClass(MoreMenuActivity.this, PurchaseListActivity.class);
                break;
            // 供应商
            case "供应商":
                intent.setClass(MoreMenuActivity.this, SupplierListActivity.class);
                break;
            case "商品入库":
                intent.setClass(MoreMenuActivity.this, RukuListActivity.class);
                // RukuListActivity serves two entries and tells them apart by the "type" extra:
                // "in" here for 商品入库, "out" below for 采购退货.
                intent.putExtra("type", "in");
                break;
            //库存调拨
            case "库存调拨":
                intent.setClass(MoreMenuActivity.this, DiaoboListActivity.class);
                break;
            case "采购退货":
                intent.setClass(MoreMenuActivity.this, RukuListActivity.class);
                intent.putExtra("type", "out");
                break;
            case "销售记录":
                intent.setClass(MoreMenuActivity.this, GoodsSaleRecordActivity.class);
                break;
            case "库存盘点":
                intent.setClass(MoreMenuActivity.this,PandianListActivity.class);
                break;
            default:
                break;
        }

        // An unknown tag leaves the intent with no target component, so the click does nothing.
        if(intent!=null && intent.getComponent() !=null){
            startMActivity(intent);
        }
    }
}
