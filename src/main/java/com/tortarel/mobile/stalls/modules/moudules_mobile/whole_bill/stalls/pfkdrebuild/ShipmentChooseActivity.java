/*
 * Lets the user pick how a bill's goods leave the stall, local pickup or courier, and hands the
 * choice back to the caller as a PayInfoModel under the "model" extra. onCreate wires the views,
 * restores courier details from an incoming model, loads the courier list from the AppConfig cache
 * or the server, and fills three wheel pickers from CityDbOpter, where each level is looked up by
 * its parent's id. The region picker writes receiver_state, receiver_city and receiver_district
 * only when its OK button is pressed. The courier comes back from JstSearchListActivity through
 * onActivityResult. initComponse must run before initValue, because restoring a courier model
 * fires the express button's click listener.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.pickervew.ArrayWheelAdapter;
import com.tortarel.JustErp.lib.utils.com.pickervew.OnWheelChangedListener;
import com.tortarel.JustErp.lib.utils.com.pickervew.WheelView;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpBaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.JstSearchListActivity;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShipmentChooseActivity extends ErpBaseActivity {
    private View backBtn;
    private TextView titleTxt;
    private ImageView localImg;
    private ImageView expressImg;

    private WheelView provinceView;
    private WheelView cityView;
    private WheelView districtView;

    private ImageView clearImg;
    private View cancelBtn;
    private View okBtn;
    private LinearLayout areaLayout;

    private View localBtn;
    private View expressBtn;
    private View submitBtn;

    private View pcrBtn;
    private View selExpressBtn;
    private TextView pcdTxt;
    private TextView expressTxt;

    private View addressLayout;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText addressEdit;
    private EditText freightEdit;
    private RelativeLayout freightLayout;

    private CityDbOpter db;

    private List<Map<String, String>> provinceList;
    private List<Map<String, String>> cityList;
    private List<Map<String, String>> districtList;

    /**
     * Ids of the last region confirmed with OK. They are null until then, so the wheels open on
     * their first entries; afterwards they move each wheel back onto the confirmed entry.
     */
    private String provinceId;
    private String cityId;
    private String districtId;

    /**
     * Display labels parallel to the matching lists, so position i on a wheel names entry i of its
     * list.
     */
    private String[] provinceArray;
    private String[] cityArray;
    private String[] districtArray;

    /**
     * Couriers offered by the search list. It starts empty and stays empty until the cache or the
     * GetLogisticsCompany reply fills it.
     */
    private JSONArray lcList = new JSONArray();
    /**
     * Region names, not ids, as shown in pcdTxt. The courier button check, the submit check and
     * the returned model all use these.
     */
    private String receiver_state = "";
    private String receiver_city = "";
    private String receiver_district = "";
    /**
     * Chosen courier id and name. Both empty means no courier, which submit still accepts.
     */
    private String lc_id = "";
    private String lc_name = "";
    /**
     * Cache key for the courier list. initValue completes it as the company id followed by
     * ".bill_pay".
     */
    private String key = "";

    /**
     * The default matches the pickup checkmark shown first. The local and express buttons switch
     * it between the two values that submit tests.
     */
    private String shipmentType = "现场取货";
    /**
     * Launch source from the "source" extra; the value "Distribution" hides the freight row.
     */
    private String mSource;

    PayInfoModel payInfoModel; // 付款信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_shipment);
        db = new CityDbOpter(this);
        mSource = getIntent().getStringExtra("source");
        // Views and the shared click listener must exist before initValue can simulate a tap on
        // the express button.
        initComponse();
        initValue();
        // The static WheelView sizes are set before initArea builds the adapters, so the wheels
        // use them.
        initSize();
        initArea();
        provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeCityView(newValue); // 省改变时，对应市名称决定
            }
        });

    }


    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        submitBtn = findViewById(R.id.btn_submit);
        titleTxt = (TextView) findViewById(R.id.top_title);
        localImg = (ImageView) findViewById(R.id.img_ship_get_local);
        expressImg = (ImageView) findViewById(R.id.img_ship_get_express);

        provinceView = (WheelView) findViewById(R.id.picker_provice);
        cityView = (WheelView) findViewById(R.id.picker_city);
        districtView = (WheelView) findViewById(R.id.picker_area);

        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        cancelBtn = findViewById(R.id.shan_address_select_cancel);
        okBtn = findViewById(R.id.shan_address_select_ok);
        areaLayout = (LinearLayout) findViewById(R.id.shan_select_area);

        backBtn.setOnClickListener(btnClick);

        pcdTxt = (TextView) findViewById(R.id.txt_ship_expess_pcr);
        expressTxt = (TextView) findViewById(R.id.txt_ship_expess_info);
        expressTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        addressLayout = findViewById(R.id.layout_ship_get_express);
        localBtn = findViewById(R.id.btn_ship_get_local);
        expressBtn = findViewById(R.id.btn_ship_get_express);
        pcrBtn = findViewById(R.id.btn_ship_expess_pcr);
        selExpressBtn = findViewById(R.id.btn_ship_expess_info);

        addressEdit = (EditText) findViewById(R.id.edit_address);
        nameEdit = (EditText) findViewById(R.id.edit_receiver_name);
        mobileEdit = (EditText) findViewById(R.id.edit_receiver_mobile);
        freightEdit = (EditText) findViewById(R.id.edit_freight);
        freightLayout = (RelativeLayout) findViewById(R.id.edit_freight_layout);

        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.top_clear_img));
        clearImg.setVisibility(View.VISIBLE);

        localBtn.setOnClickListener(btnClick);
        expressBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        pcrBtn.setOnClickListener(btnClick);
        selExpressBtn.setOnClickListener(btnClick);
        okBtn.setOnClickListener(btnClick);
        cancelBtn.setOnClickListener(btnClick);
        clearImg.setOnClickListener(btnClick);

        freightEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        if ("Distribution".equals(mSource)) {
            freightLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("deprecation")
    private void initSize() {
        // Only exact widths of 480 and 1080 pixels get their own sizes. A 720-pixel screen, for
        // example, falls to the last branch with item height 20 and text size 30. The fields are
        // static, so they apply to every WheelView created afterwards.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        System.out.println("width:" + width);
        if (width == 480) {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
            WheelView.TEXT_SIZE = 20;
        } else if (width == 1080) {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 40;
            WheelView.TEXT_SIZE = 45;
        } else {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
            WheelView.TEXT_SIZE = 30;
        }
    }

    @SuppressLint("NewApi")
    private void initValue() {
        titleTxt.setText("货运方式");
        // The caller may pass no model. Submit then creates one.
        payInfoModel = (PayInfoModel) getIntent().getSerializableExtra("model");

        // Only a courier shipment restores fields. The click call flips the checkmarks and shows
        // the address block just as a tap would.
        if (payInfoModel != null && payInfoModel.shipment.equals("快递")) {
            expressBtn.callOnClick();
            receiver_state = payInfoModel.receiver_state;
            receiver_city = payInfoModel.receiver_city;
            receiver_district = payInfoModel.receiver_district;

            nameEdit.setText(payInfoModel.receiver_name);
            mobileEdit.setText(payInfoModel.receiver_mobile);
            addressEdit.setText(payInfoModel.receiver_address);

            lc_id = payInfoModel.lc_id;
            lc_name = payInfoModel.lc_name;

            pcdTxt.setText(receiver_state + " " + receiver_city + " "
                    + receiver_district);
            freightEdit.setText(payInfoModel.freight);
            expressTxt.setText(lc_name);
        }

        // The company id is read from the saved login JSON under "u_co_id". Because key starts
        // empty, an id of 100 gives the key "100.bill_pay".
        String returnValue = mSp.getJustSetting("ReturnValue");
        String coId = JSONObject.parseObject(returnValue).getString("u_co_id");
        key += (coId + ".bill_pay");

        // A cached courier list skips the network call; only an empty cache triggers
        // GetLogisticsCompany.
        String cacheDataStr = AppConfig.getMapVal(key);
        if (StringUtil.isEmpty(cacheDataStr)) {
            GetLogisticsCompany();
        } else {
            lcList = JSONArray.parseArray(cacheDataStr);
        }

    }

    /**
     * Fetches couriers asynchronously. The Handler is bound to the thread that creates it, here
     * the UI thread, so lcList is replaced there when the reply arrives. A non-null list is also
     * stored under key for later launches.
     */
    private void GetLogisticsCompany() {
        WMSHttpUtil.postObject("/app/storefront/bill/Pay.aspx", "GetLogisticsCompany", null, this, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        lcList = (JSONArray) jsonObj.Obj;

                        if (lcList != null) {
                            addConfData(key, lcList.toJSONString(), false);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, including a reply whose Obj is not a JSONArray, is shown in a
                    // dialog and leaves lcList as it was.
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
        });
    }

    /**
     * 启动activity之后返回的接口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only result code 100 is handled. Any other code, including a cancel, leaves the courier
        // unchanged.
        if (resultCode == 100) {
            String vstr = intent.getStringExtra("value");
            String method = intent.getStringExtra("method");

            // The "value" extra is a JSON object that carries the chosen item's text and value.
            JSONObject data = JSONObject.parseObject(vstr);
            String text = data.getString("text");
            String value = data.getString("value");

            if (method.equals("express")) {
                // The value "{EMPTY}" marks a cleared choice and resets both the id and the label.
                if (value.equals("{EMPTY}")) {
                    lc_id = "";
                    lc_name = "";
                    expressTxt.setText("");
                } else {
                    lc_id = value;
                    lc_name = text;
                    expressTxt.setText(text);
                }
            }
        }
    }

    /**
     * db.getList takes a parent id, as the city and district calls show, and "1" selects the top
     * level. provinceId is still null here, so getCurrentIndex yields 0 and the wheels start on
     * the first province and its first city.
     */
    private void initArea() {
        provinceList = db.getList("1");
        provinceArray = getArray(provinceList);
        int index = getCurrentIndex(provinceList, provinceId);
        provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
        provinceView.setCurrentItem(index);
        provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeCityView(newValue);
            }
        });
        changeCityView(index);
        changedistrictView(0);
    }

    /**
     * Reloads the cities of the province at index. The wheel moves onto the last confirmed city if
     * that city is in this province, otherwise onto the first city. It then refreshes the
     * districts for that city. The city list must not be empty, because changedistrictView reads
     * cityList.get(index).
     */
    private void changeCityView(int index) {
        String id = provinceList.get(index).get("id");
        cityList = db.getList(id);
        cityArray = getArray(cityList);
        int currentIndex = getCurrentIndex(cityList, cityId);
        cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
        cityView.setCurrentItem(currentIndex);
        changedistrictView(currentIndex);
        cityView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changedistrictView(newValue);
            }
        });
    }

    /**
     * Reloads the districts of the city at index. The wheel lands on the last confirmed district
     * when it is present, else on position 0.
     */
    private void changedistrictView(int index) {
        String id = cityList.get(index).get("id");
        districtList = db.getList(id);
        districtArray = getArray(districtList);
        int old = getCurrentIndex(districtList, districtId);
        districtView.setCurrentItem(old);
        districtView.setAdapter(new ArrayWheelAdapter<String>(districtArray));
    }

    /**
     * Runs only from OK. It records the ids under the wheels so a reopened picker returns to them.
     * It then takes the labels at the same positions: each lookup finds the id just read, so for
     * unique ids it returns the wheel's own index. For example, wheels at 2, 0 and 5 produce
     * provinceArray[2], cityArray[0] and districtArray[5], joined by spaces.
     */
    private void changAddrInfo() {
        int proIndex = provinceView.getCurrentItem();
        provinceId = provinceList.get(proIndex).get("id");
        int cityIndex = cityView.getCurrentItem();
        cityId = cityList.get(cityIndex).get("id");
        int areaIndex = districtView.getCurrentItem();
        districtId = districtList.get(areaIndex).get("id");
        StringBuffer suf = new StringBuffer();
        int index = getCurrentIndex(provinceList, provinceId);
        receiver_state = provinceArray[index];
        suf.append(receiver_state);
        index = getCurrentIndex(cityList, cityId);
        receiver_city = cityArray[index];
        suf.append(" " + receiver_city);
        index = getCurrentIndex(districtList, districtId);
        receiver_district = districtArray[index];
        suf.append(" " + receiver_district);
        pcdTxt.setText(suf.toString());
    }

    /**
     * Collects each map's "name" in list order, so array positions match list positions for the
     * wheel adapters and for changAddrInfo.
     */
    private String[] getArray(List<Map<String, String>> list) {
        int size = list.size();
        String[] args = new String[size];
        for (int i = 0; i < size; i++) {
            String name = list.get(i).get("name");
            if (StringUtil.isEmpty(name) && name.length() >= 5) {
                name = name.substring(0, 4) + "...";
            }
            args[i] = name;
        }
        return args;
    }

    /**
     * Linear search for the first map whose "id" equals argId. An empty argId, or one that isn't
     * found, gives 0, so callers fall back to the first entry. With ids "11", "12" and "13", an
     * argId of "12" gives 1 and "99" gives 0. Every map needs an "id", because equals is called on
     * it.
     */
    private int getCurrentIndex(List<Map<String, String>> list, String argId) {
        int index = 0;
        int cd = 0;
        for (Map<String, String> m : list) {
            String id = m.get("id");
            if (!StringUtil.isEmpty(argId) && id.equals(argId)) {
                cd = index;
                break;
            }
            index++;
        }
        return cd;
    }

    /**
     * One listener serves every button and picks its branch by comparing the clicked view by
     * identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and
                // keeps its own model.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == clearImg) {
                // After confirmation this clears the receiver text fields, the courier choice, the
                // region label and freight. The receiver region strings are cleared too.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认请空地址？", new Handler() {
                    public void handleMessage(Message msg) {
                        nameEdit.setText("");
                        mobileEdit.setText("");
                        addressEdit.setText("");
                        lc_id = "";
                        lc_name = "";
                        expressTxt.setText("");
                        pcdTxt.setText("");
                        receiver_state = "";
                        receiver_city = "";
                        receiver_district = "";
                        freightEdit.setText("");
                    }
                });
            } else if (v == pcrBtn) {
                // Shows the picker overlay. The region fields change only when OK is pressed.
                areaLayout.setVisibility(View.VISIBLE);
            } else if (v == selExpressBtn) {
                // A courier can be picked only after the region and street address are filled. The
                // search list then opens with the courier JSON and request code 100.
                if (StringUtil.isEmpty(receiver_state)
                        || StringUtil.isEmpty(receiver_city)
                        || StringUtil.isEmpty(receiver_district)
                        || StringUtil.isEmpty(addressEdit.getText().toString())) {
                    showToast("请选择省,市,区和收货地址");
                    return;
                }
                Intent intent = new Intent(ShipmentChooseActivity.this, JstSearchListActivity.class);
                Bundle bd = new Bundle();
                bd.putString("title", "选择快递公司");
                bd.putString("method", "express");
                bd.putString("jsonStr", lcList.toJSONString());
                intent.putExtras(bd);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == localBtn) {
                // Switching to pickup hides the address block but keeps its entries, so switching
                // back shows them again.
                localImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));
                expressImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
                addressLayout.setVisibility(View.GONE);
                shipmentType = "现场取货";
            } else if (v == expressBtn) {
                localImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
                expressImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));
                addressLayout.setVisibility(View.VISIBLE);
                shipmentType = "快递";

            } else if (v == submitBtn) {
                // The shipment type is always written. For local pickup, the receiver, courier and
                // freight fields in the model are left as they came in. Opened without a model, the
                // screen returns a new one.
                if (payInfoModel == null) payInfoModel = new PayInfoModel();
                payInfoModel.shipment = shipmentType;
                if (shipmentType.equals("快递")) {
                    // An empty freight counts as 0. Other text must pass isIntOrPoint, and
                    // negative values are refused while zero is accepted. The float is stored as
                    // text, so "12" becomes "12.0" and an empty field becomes "0.0".
                    float freight = 0f;
                    String value = freightEdit.getText().toString();
                    if (!StringUtil.isEmpty(value)) {
                        if (!StringUtil.isIntOrPoint(value)) {
                            showToast("运费金额不合法");
                            return;
                        }
                        freight = StringUtil.toFloat(value);
                        if (freight < 0) {
                            showToast("请输入大于零的运费金额!");
                            return;
                        }
                    }
                    String receiver_name = nameEdit.getText().toString();
                    String receiver_mobile = mobileEdit.getText().toString();
                    String receiver_address = addressEdit.getText().toString();
                    // Name, mobile, region and address are required. The courier is not, so lc_id
                    // may go back empty.
                    if (StringUtil.isEmpty(receiver_name)
                            || StringUtil.isEmpty(receiver_mobile)
                            || StringUtil.isEmpty(receiver_state)
                            || StringUtil.isEmpty(receiver_city)
                            || StringUtil.isEmpty(receiver_district)
                            || StringUtil.isEmpty(receiver_address)) {
                        showToast("请填写收件信息");
                        return;
                    }
                    payInfoModel.receiver_name = receiver_name;
                    payInfoModel.receiver_mobile = receiver_mobile;
                    payInfoModel.receiver_state = receiver_state;
                    payInfoModel.receiver_city = receiver_city;
                    payInfoModel.receiver_district = receiver_district;
                    payInfoModel.receiver_address = receiver_address;
                    payInfoModel.lc_id = lc_id;
                    payInfoModel.lc_name = lc_name;
                    payInfoModel.freight = freight + "";
                }

                // The caller reads back RESULT_OK with the model under "model".
                Intent intent = new Intent();
                intent.putExtra("model", payInfoModel);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == cancelBtn) {
                // Cancel hides the picker and keeps the last confirmed region text, though the
                // wheels stay where they were turned.
                areaLayout.setVisibility(View.INVISIBLE);
            } else if (v == okBtn) {
                // OK copies the wheel positions into the region fields before hiding the picker.
                changAddrInfo();
                areaLayout.setVisibility(View.INVISIBLE);
            }
        }
    };


    protected void onResume() {
        super.onResume();
    }

    /**
     * Trims the text and accepts it only when it is 1 to 11 characters long and the pattern
     * matches. The pattern itself spans 11 characters, so only an 11-character string starting
     * with 1 can match: "13812345678" gives true and "1381234567" gives false.
     */
    public boolean isMobile(String str) {
        boolean b = false;
        if (null != str) {
            str = str.trim();
            if (str.length() >= 1 && str.length() <= 11) {
                Pattern p = Pattern.compile("1[3|5|7|8]\\d{9}");
                Matcher m = p.matcher(str);
                b = m.find();
            }
        }
        return b;
    }

    /**
     * Drops references to two views and swaps the layout for an empty View before the base class
     * is destroyed.
     */
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        setContentView(new View(getApplication()));
        super.onDestroy();
    }
}
