/*
 * Lets the user choose how a storefront bill ships, either on-site pickup or courier delivery, and
 * returns that choice to the calling screen as JSON. onCreate wires the views, restores any
 * earlier choice passed in the "shipmentData" extra, loads the courier list from a per-company
 * cache or the server, and fills three linked province, city and district wheels from the local
 * city database. The wheels share the list, array and id fields: a province change reloads the
 * cities, and a city change reloads the districts. Submitting checks the courier fields and
 * finishes with result code 100, whose "value" extra holds the shipment JSON.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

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

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpStoreFrontBillShipmentActivity extends ErpBaseActivity {

    private View backBtn,submitBtn,selExpressBtn,localBtn,expressBtn,pcrBtn,cancelBtn,okBtn;
    private EditText addressEdit,mobileEdit,nameEdit,freightEdit;
	private RelativeLayout freightLayout;

    private TextView titleTxt,pcdTxt,expressTxt;
    private ImageView localImg,expressImg,clearImg;
    private WheelView provinceView,cityView,districtView;
    private LinearLayout areaLayout;
    private View addressLayout;
    private CityDbOpter db;
    /**
     * Rows from the city database, each read by its "id" and "name" keys; the three lists hold the
     * rows now shown on the province, city and district wheels.
     */
    private List<Map<String,String>> provinceList,cityList,districtList;
    /**
     * Display names built from the matching lists by getArray, index for index, so a wheel
     * position picks the same row in both.
     */
    private String[] provinceArray,cityArray,districtArray;
    /**
     * Ids confirmed by the OK button; while one is null, getCurrentIndex returns 0, so that wheel
     * opens on its first entry.
     */
    private String provinceId,cityId,districtId;
    /**
     * Courier companies handed to the picker screen; the list stays empty until the cache is read
     * or the server answers.
     */
    private JSONArray lcList = new JSONArray();
    /**
     * Area names taken from the wheels or restored from the incoming data; both submit and the
     * courier picker refuse to go on while any of them is empty.
     */
    private String  receiver_state = "",receiver_city ="",receiver_district = "";
    /**
     * key becomes "<company id>.bill_pay" in initValue and names the cached courier list; lc_id
     * and lc_name hold the chosen courier.
     */
    private String lc_id = "",lc_name = "",key = "";
    /**
     * The shipment value sent back: on-site pickup, the default, or courier. mSource holds the
     * "source" extra.
     */
    private String shipmentType = "现场取货",mSource;
    private int i = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_storefront_bill_shipment);
        db = new CityDbOpter(this);
        mSource = this.getIntent().getStringExtra("source");
        // initComponse must run first, since initValue may call expressBtn.callOnClick(), which
        // needs the click listener already set.
        initComponse();
        initValue();
        initSize();
        initArea();
        // Moving the province wheel reloads the city wheel, and through it the district wheel, for
        // the new province index.
        provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeCityView(newValue);
            }
        });
    }

    private void initComponse(){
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
        okBtn     = findViewById(R.id.shan_address_select_ok);
        areaLayout = (LinearLayout) findViewById(R.id.shan_select_area);
        backBtn.setOnClickListener(btnClick);
        pcdTxt = (TextView) findViewById(R.id.txt_ship_expess_pcr);
        expressTxt = (TextView) findViewById(R.id.txt_ship_expess_info);
        expressTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addressLayout = findViewById(R.id.layout_ship_get_express);
        localBtn = findViewById(R.id.btn_ship_get_local);
        expressBtn = findViewById(R.id.btn_ship_get_express);
        pcrBtn     = findViewById(R.id.btn_ship_expess_pcr);
        selExpressBtn = findViewById(R.id.btn_ship_expess_info);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        nameEdit = (EditText) findViewById(R.id.edit_receiver_name);
        mobileEdit = (EditText) findViewById(R.id.edit_receiver_mobile);
        freightEdit = (EditText) findViewById(R.id.edit_freight);
		freightLayout = (RelativeLayout)findViewById(R.id.edit_freight_layout);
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
		// With source "Distribution" the freight field is hidden, but submit still reads it; it is
		// empty unless initValue restored a value, so freight is then sent as 0.
		if("Distribution".equals(mSource)){
			freightLayout.setVisibility(View.GONE);
		}
    }

    private  void initSize(){
        // The width in pixels picks the wheel sizes: 480 gives item padding 20 and text size 20,
        // 1080 gives 40 and 45, and any other width gives 20 and 30. These are static fields, so
        // they are shared by every WheelView in the process.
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
    private void initValue(){
        titleTxt.setText("货运方式");
        // The caller may pass an earlier choice in the same JSON form that submit builds; only a
        // courier choice restores fields, so a pickup value keeps the defaults.
        String shipmentStr = this.getIntent().getStringExtra("shipmentData");
        if(!StringUtil.isEmpty(shipmentStr)){
            JSONObject shipmentData = JSONObject.parseObject(shipmentStr);
            if(shipmentData != null && shipmentData.getString("shipment").equals("快递")){
                // Clicking the courier button from code switches the icons, shows the address
                // layout and sets shipmentType to courier, just as a tap would.
                expressBtn.callOnClick();
                receiver_state = shipmentData.getString("receiver_state");
                receiver_city = shipmentData.getString("receiver_city");
                receiver_district = shipmentData.getString("receiver_district");
                nameEdit.setText(shipmentData.getString("receiver_name"));
                mobileEdit.setText(shipmentData.getString("receiver_mobile"));
                addressEdit.setText(shipmentData.getString("receiver_address"));
                lc_id = shipmentData.getString("lc_id");
                lc_name = shipmentData.getString("lc_name");
                // The area text is rebuilt from the three stored names, but the wheel ids stay
                // null, so the wheels still open at their first entries.
                pcdTxt.setText(receiver_state + " " + receiver_city + " " + receiver_district);
                freightEdit.setText(shipmentData.getString("freight"));
                expressTxt.setText(lc_name);
            }
        }

        // The saved login result supplies u_co_id, and the cache key is built from it, so each
        // company keeps its own courier list; u_co_id "10" gives the key "10.bill_pay".
        String returnValue  =  mSp.getJustSetting("ReturnValue");
        JSONObject oReturnValue =  JSONObject.parseObject(returnValue);
        String coId = oReturnValue.getString("u_co_id");
        key = key + coId + ".bill_pay";
        String cacheDataStr =AppConfig.getMapVal(key);
        // An empty cache triggers a server request; otherwise the cached list is used as is, with
        // no refresh.
        if (StringUtil.isEmpty(cacheDataStr)) {
            GetLogisticsCompany();
        } else {
            lcList = JSONArray.parseArray(cacheDataStr);
        }
    }

    private void GetLogisticsCompany() {
        // The request is asynchronous: the handler runs later with an AjaxInfo in msg.obj. On
        // success the returned array replaces lcList and is saved under key, so later openings
        // skip the request. A failed response leaves lcList unchanged, and any exception is shown
        // in an error dialog.
        WMSHttpUtil.postObject("/app/storefront/bill/Pay.aspx","GetLogisticsCompany",null,this ,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        lcList = (JSONArray) jsonObj.Obj;
                        if (lcList != null){
                            addConfData(key, lcList.toJSONString(), false);
                        }
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 100 is handled. With method "express", the JSON's value becomes lc_id
        // and its text lc_name; the value "{EMPTY}" clears the courier instead of storing that
        // marker as an id.
        if (resultCode == 100) {
            String vstr = intent.getStringExtra("value");
            String method = intent.getStringExtra("method");
            JSONObject data = JSONObject.parseObject(vstr);
            String text = data.getString("text");
            String value = data.getString("value");
            if (method.equals("express")) {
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

    private void initArea(){
        // Provinces are read with parent id "1"; the id of each chosen row is then passed to
        // getList to fetch the next level's rows.
        provinceList = db.getList("1");
        provinceArray =  getArray(provinceList);
        int currentIndex = getCurrentIndex(provinceList, provinceId);
        provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
        provinceView.setCurrentItem(currentIndex);// 设置当前项
        provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeCityView(newValue);
            }
        });
        // Building the city wheel for the starting province also builds its districts;
        // changedistrictView(0) then rebuilds the districts for the first city.
        changeCityView(currentIndex);
        changedistrictView(0);
    }


    private void changeCityView(int currentIndex){
        // The row at the wheel index gives the parent id for the city query, so the index must lie
        // within provinceList.
        String id = provinceList.get(currentIndex).get("id");
        cityList = db.getList(id);
        cityArray = getArray(cityList);
        int cityIndex = getCurrentIndex(cityList, cityId);
        cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
        cityView.setCurrentItem(cityIndex);// 设置当前项
        // The districts are rebuilt at once for the city wheel's starting position, so the
        // district wheel follows the new city list.
        changedistrictView(cityIndex);
        // Moving the city wheel reloads the district wheel for the new city index.
        cityView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changedistrictView(newValue);
            }
        });
    }


    private void changedistrictView(int currentIndex){
        // The city row at currentIndex gives the parent id; a city with no districts leaves
        // districtList empty, which changAddrInfo checks before reading from it.
        String id = cityList.get(currentIndex).get("id");
        districtList   =  db.getList(id);
        districtArray  =  getArray(districtList);
        int areaIndex = getCurrentIndex(districtList,districtId);
        // The position comes from districtId, or 0 when no district has been confirmed.
        districtView.setCurrentItem(areaIndex);
        districtView.setAdapter(new ArrayWheelAdapter<String>(districtArray));
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is matched by identity against the saved view fields.
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else  if (v == clearImg) {
                // The text fields, the courier and the chosen area (receiver_state, receiver_city
                // and receiver_district) are cleared, so later checks see no area.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认请空地址？", new Handler() {
                    @Override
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
            } else if(v == pcrBtn){
                // Shows the area wheels, which stay open until OK or cancel hides them.
                areaLayout.setVisibility(View.VISIBLE);
            }  else if (v == selExpressBtn) {
                // A courier can be picked only once all three area names and the street address
                // are filled.
                if(StringUtil.isEmpty(receiver_state) || StringUtil.isEmpty(receiver_city) || StringUtil.isEmpty(receiver_district) || StringUtil.isEmpty(addressEdit.getText().toString())){
                    showToast("请选择省,市,区和收货地址");
                }
                else{
                    Intent intent = new Intent(ErpStoreFrontBillShipmentActivity.this, JstSearchListActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("title", "选择快递公司");
                    bd.putString("method", "express");
                    // The courier list goes to the shared search list screen as a JSON string;
                    // method "express" comes back in the result, so onActivityResult knows which
                    // fields to fill.
                    bd.putString("jsonStr", lcList.toJSONString());
                    intent.putExtras(bd);
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }
            } else if (v == localBtn) {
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
                // On-site pickup sends only the "shipment" key; the courier branch adds the
                // receiver, courier and freight keys.
                JSONObject shipData = new JSONObject();
                shipData.put("shipment", shipmentType);
                if(shipmentType.equals("快递")){
                    // Freight left empty counts as 0. A value that is filled in must pass
                    // isIntOrPoint and must not parse below zero, so "12.5" is sent as 12.5, while
                    // a value failing either check stops the submit with a toast.
                    float freight = 0f;
                    String value = freightEdit.getText().toString();
                    if(!StringUtil.isEmpty(value)){
                        if(!StringUtil.isIntOrPoint(value)){
                            showToast("运费金额不合法");
                            return;
                        }
                        else{
                            freight = StringUtil.toFloat(value);
                            if(freight < 0){
                                showToast("请输入大于零的运费金额!");
                                return;
                            }
                        }
                    }
                    String receiver_name = nameEdit.getText().toString();
                    String receiver_mobile = mobileEdit.getText().toString();
                    String receiver_address = addressEdit.getText().toString();
                    // Name, mobile, all three area names and the street address are required; the
                    // courier may stay unset, which sends empty lc_id and lc_name.
                    if(StringUtil.isEmpty(receiver_name) || StringUtil.isEmpty(receiver_mobile) || StringUtil.isEmpty(receiver_state) || StringUtil.isEmpty(receiver_city) || StringUtil.isEmpty(receiver_district) || StringUtil.isEmpty(receiver_address)){
                        showToast("请填写收件信息");
                        return;
                    }
                    shipData.put("receiver_name", receiver_name);
                    shipData.put("receiver_mobile", receiver_mobile);
                    shipData.put("receiver_state", receiver_state);
                    shipData.put("receiver_city", receiver_city);
                    shipData.put("receiver_district", receiver_district);
                    shipData.put("receiver_address", receiver_address);
                    shipData.put("lc_id", lc_id);
                    shipData.put("lc_name", lc_name);
                    shipData.put("freight", freight);
                }
                Intent intent = new Intent();
                intent.putExtra("method","shipment");
                intent.putExtra("value",shipData.toJSONString());
                // Result code 100 with method "shipment" lets the caller tell this reply apart
                // from other results.
                setResult(100,intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if(v == cancelBtn){
                // Cancel hides the wheels without copying their positions, so the shown area stays
                // as it was.
                areaLayout.setVisibility(View.INVISIBLE);
            }  else if(v == okBtn){
                // OK copies the wheel selection into the area fields before the wheels are hidden.
                changAddrInfo();
                areaLayout.setVisibility(View.INVISIBLE);
            }
        }
    };


    private void changAddrInfo(){
        // Each wheel position picks a row in its list, and that row's id is kept so later rebuilds
        // open at the same place.
        int proIndex = provinceView.getCurrentItem();
        provinceId =  provinceList.get(proIndex).get("id");
        int cityIndex = cityView.getCurrentItem();
        cityId  = cityList.get(cityIndex).get("id");
        int areaIndex = districtView.getCurrentItem();
        // With no districts the selection is not applied: the area names and text keep their
        // previous values, though the province and city ids are already updated.
        if(districtList != null && !districtList.isEmpty()){
            districtId = districtList.get(areaIndex).get("id");
            StringBuffer suf = new StringBuffer();
            // Each name is read from the display array at the index getCurrentIndex finds for the
            // stored id, then the names are joined with spaces, so names "A", "B" and "C" show as
            // "A B C".
            int index = getCurrentIndex(provinceList, provinceId);
            receiver_state = provinceArray[index];
            suf.append(receiver_state);
            index = getCurrentIndex(cityList, cityId);
            receiver_city = cityArray[index];
            suf.append(" " + receiver_city);
            index = getCurrentIndex(districtList, districtId);
            receiver_district= districtArray[index];
            suf.append(" " + receiver_district);
            pcdTxt.setText(suf.toString());
        }
    }

    private String[] getArray(List<Map<String,String>> list){
        int size = list.size();
        String[] args = new String[size];
        String name = "";
        // Array index i matches row i of the list, which the wheel positions and getCurrentIndex
        // rely on.
        for (int i = 0; i < size; i++) {
            name = list.get(i).get("name");
            if(StringUtil.isEmpty(name) && name.length() >= 5){
                name = name.substring(0, 4) + "...";
            }
            args[i] = name;
        }
        return args;
    }

    private int getCurrentIndex(List<Map<String,String>> list,String argId){
        int i=0;int cd=0;
        // Returns the position of the first row whose id equals argId, or 0 when argId is empty or
        // no row matches; for ids "a", "b", "c" and argId "c", i reaches 2 and 2 is returned.
        for (Map<String, String> map : list) {
            String id = map.get("id");
            if(StringUtil.isEmpty(argId)){
                continue;
            }else{
                if(id.equals(argId)){
                    cd = i;
                    break;
                }
                i++;
            }
        }
        return cd;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Null, empty, or longer than 11 characters after trimming gives false. The pattern needs
     * exactly 11 characters, so find() can only match the whole string: a 1, then one character
     * from the class [3|5|7|8], then nine digits.
     */
    public boolean isMobile(String str) {
        boolean b = false;
        if (str != null) {
            str = str.trim();
            if (str.length() < 1 || str.length() > 11) {
                return false;
            }
            Pattern p = Pattern.compile("1[3|5|7|8]\\d{9}"); // 验证手机号
            Matcher m = p.matcher(str);
            b = m.find();
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        // The references are cleared and a blank view is set before super.onDestroy(), so the
        // inflated layout is detached from this activity's window.
        backBtn = null;
        titleTxt = null;
        this.setContentView(new View(getApplication()));
        super.onDestroy();
    }
}
