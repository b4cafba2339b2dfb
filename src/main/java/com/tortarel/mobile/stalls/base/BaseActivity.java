/*
 * Base activity for the app's screens. On creation it locks portrait, colours the status bar,
 * prepares sounds, the JustSP settings wrapper and an image cache, copies the "WMSSetting" JSON
 * from AppConfig into the public underscore fields, and writes the server roots into MapiConfig.
 * Subclasses then call its helpers for scan input, feedback, image display, printing, list paging
 * and navigation with transitions. Touch dispatch hides the soft keyboard using the static
 * InputMethodManager and the EditTexts collected in onStart, so keyboard hiding depends on onStart
 * having run with doControl true.
 */
package com.tortarel.mobile.stalls.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.CookieDomain;
import com.tortarel.JustErp.lib.logic.model.PickType;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.ShowImageActivity;
import com.tortarel.mobile.stalls.utils.CommonRequest;
import com.tortarel.mobile.stalls.utils.StatusBarUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.stat.StatService;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stall.tortarel.com.lib_core.utils.ToastUtil;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; used for the database, image loading and print services.
     */
    public Context mBaseContext;
    /**
     * Created empty in onCreate; weak references let the drawables be garbage-collected while
     * cached.
     */
    public HashMap<String, WeakReference<Drawable>> imageCache;
    public JustSP mSp;
    public static int _MaxInputCount = 1000000;
    /**
     * Defaults that apply only when the WMSSetting string is empty; otherwise initWmsInfo
     * overwrites every one of these settings fields.
     */
    public Boolean _SkuSnActivated = false;
    /**
     * Count of trailing serial digits in a scanned code, read by isSkuSN and calcScanSkuId.
     */
    public int _NumSkuSNLength = 6;
    public int _MaxPackIdLength = 32;
    public boolean _PackActivated = false;
    public boolean _OrderCode = false;
    /**
     * initWmsInfo turns a stored 0 into 1.
     */
    public int _LayerCount = 1;
    public boolean _SeedQty = false;
    public boolean _CheckQty = false;
    public boolean _SingleWaveBindOrder = false;
    public JSONObject _LogisticsCompanys = null;

    public String _CheckLidType = "";
    public boolean _ScanLid = false;
    public boolean _CheckOnlyLid = false;
    public boolean _IsPos = false;

    public String _PrintOrder = "";
    public String _PrintOrderReplaceExpress = "";

    public boolean _PickSplit = false;
    public long _CompanyId = 0;
    public boolean _PickLoss = false;
    public boolean _PickSeed = false;
    public boolean _AllowMixed = false;
    public PickType _PickType = PickType.None;
    public boolean _BinMultipleSku = false;
    public boolean _P2DEnable = false;

    /**
     * initWmsInfo replaces this with the setting's string, which fastjson's getString returns as
     * null when the key is absent.
     */
    public String _PickSeedShowType = "table";

    public static boolean is1688 = true;
    /**
     * Server paths, relative to the roots that setSerUrl writes into MapiConfig; static, so every
     * activity shares them.
     */
    public static String URL = "/app/storefront/bill/sale_new.aspx",
            SHOW_URL = "/app/storefront/bill/itemshow.aspx",
            ORDER_URL = "/mobile/service/order/order.aspx",
            DRP_URL = "/app/storefront/drp/drp.aspx",
            URL_DATA = "/app/storefront/common/Data.aspx",
            URL_DC_ITEM = "/app/storefront/doucang/item.aspx",
            URL_DC_SHOP = "/app/storefront/doucang/shop.aspx",
            URL_DC_DC = "/app/storefront/doucang/doucang.aspx";
    public static boolean DC_STATU_OK = false;
    public static boolean showPrice = true;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // alph is an instance field initialised to 0, so it is 0 here unless it was changed before
        // onCreate ran.
        StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.blue_text),alph);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏

        mBaseContext = this;

        initSoundUtil();

        // mSp must exist before setSerUrl, which reads the test flag and the saved addresses from
        // it.
        mSp = new JustSP(getApplication());
        imageCache = new HashMap<>();
        initWmsInfo();
        setSerUrl();
    }

    private void initSoundUtil() {
        mSoundUtil = SoundUtil.getInstance();
        mSoundUtil.init(getApplication());
    }

    /**
     * Both views are looked up and null-checked, so layouts without a title bar can still call
     * this; the back button finishes with a left-to-right slide.
     */
    public void initTitleLayout(String title) {
        View v = findViewById(R.id.top_back_btn);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        TextView textView = (TextView) findViewById(R.id.top_title);
        if (textView != null) {
            textView.setText(title);
        }

    }

    protected void setStatusBar(){

        StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.blue_text),0);
    }

    /**
     * fastjson's getBooleanValue and getIntValue return false and 0 for missing keys, so once the
     * setting is non-empty an absent key overrides the field default: with no "NumSkuSNLength"
     * key, _NumSkuSNLength becomes 0, not 6.
     */
    public void initWmsInfo() {
        String wj = AppConfig.getMapVal("WMSSetting");
        if (!StringUtil.isEmpty(wj)) {
            JSONObject j = JSONObject.parseObject(wj);
            _SkuSnActivated = j.getBooleanValue("SkuSnActivated");
            _NumSkuSNLength = j.getIntValue("NumSkuSNLength");

            _MaxPackIdLength = j.getIntValue("MaxPackIdLength");
            _PackActivated = j.getBooleanValue("PackActivated");
            // Falls back to 1 through StringUtil; a stored 0 is then also mapped to 1 below.
            _LayerCount = StringUtil.getIntValue(j, "LayerCount", 1);
            if (_LayerCount == 0) {
                _LayerCount = 1;
            }
            _SeedQty = j.getBooleanValue("SeedQty");
            _OrderCode = j.getBooleanValue("OrderCode");
            _SingleWaveBindOrder = j.getBooleanValue("SingleWaveBindOrder");
            _LogisticsCompanys = j.getJSONObject("LogisticsCompanys");

            _CheckLidType = j.getString("CheckLidType");
            _ScanLid = j.getBooleanValue("ScanLid");
            _PrintOrder = j.getString("PrintOrder");
            _PrintOrderReplaceExpress = j.getString("PrintOrderReplaceExpress");
			// The boxed getBoolean re-read runs only when the key is present.
			if (j.containsKey("ScanLid")) {
				_ScanLid = j.getBoolean("ScanLid");
			}

            _PickSplit = j.getBooleanValue("PickSplit");
            _CompanyId = j.getLongValue("CompanyId");
            _PickLoss = j.getBooleanValue("PickLoss");
            _PickSeed = j.getBooleanValue("PickSeed");
            _PickSeedShowType = j.getString("PickSeedShowType");
            _CheckQty = j.getBooleanValue("CheckQty");
            _AllowMixed = j.getBooleanValue("AllowMixed");
            _CheckOnlyLid = j.getBooleanValue("CheckOnlyLid");
            _PickType = PickType.valueOf(j.getIntValue("PickType"));
            _BinMultipleSku = j.getBooleanValue("BinMultipleSku");

            _P2DEnable = j.getBooleanValue("P2DEnable");

            // The setting is in seconds, floored at 4 and stored as milliseconds: 2 gives 4000 and
            // 10 gives 10000. All other fields are already read, so an exception here only leaves
            // the delay unchanged.
            try {
                if (j.containsKey("WMS_POST_DELAY_TIME")) {
                    int t = j.getIntValue("WMS_POST_DELAY_TIME");
                    if (t < 4) {
                        t = 4;
                    }
                    AppConfig.wms_POST_DELAY_TIME = t * 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value is cleaned by StringUtil.jsonClear and always put in the in-memory AppConfig.map;
     * it is written to the HashHelp store only when isSaveDB1 is true.
     */
    public void addConfData(String key, String val, boolean isSaveDB1) {
        val = StringUtil.jsonClear(val);
        AppConfig.map.put(key, val);
        HashHelp db = new HashHelp(mBaseContext);
        if (isSaveDB1) {
            db.set(key, val);
        }
    }

    /**
     * Memory-only variant: no cleaning and no database write.
     */
    public void addConfData(String key, Object val) {
        AppConfig.map.put(key, val);
    }

    /**
     * Despite the name, this goes through DialogJst.showError; showToastNoSound below uses
     * ToastUtil directly.
     */
    public void showToast(String str) {
        DialogJst.showError(BaseActivity.this, str, 1);
    }

    public void showToastNoSound(String str) {
        ToastUtil.getInstance().showToast(str);
    }

    public void showMsgDialog(String str) {
        DialogJst.sendShowMessage(BaseActivity.this, str, null);
    }

    public void setSerUrl() {
        MapiConfig.isTest(mSp.getIsTest());
        String ip;
        String ipMx;
        if (mSp.getIsTest()) {

            ip = mSp.getJustSetting("ip");
            ipMx = mSp.getJustSetting("ip_mx");

            // Prefixing runs before the empty check, so an empty value stays empty and is replaced
            // by the test default.
            if (!StringUtil.isEmpty(ip) && !ip.startsWith("http"))
                ip = "http://" + ip;
            if (!StringUtil.isEmpty(ipMx) && !ipMx.startsWith("http"))
                ipMx = "http://" + ipMx;
            if (StringUtil.isEmpty(ip))
                ip = MapiConfig.URL_ROOT_TEST;
            MapiConfig.URL_ROOT = ip; // wms服务器地址
            if (StringUtil.isEmpty(ipMx))
                ipMx = MapiConfig.URL_ROOT_TEST_MX;
            MapiConfig.URL_ROOT_MX = ipMx; // mx服务器的地址
        } else {
            String lastGiUrl = mSp.getJustSetting("LAST_UPDATE_GI_URL");
            if (StringUtil.isEmpty(lastGiUrl)) {
                MapiConfig.URL_ROOT = MapiConfig.URL_ROOT_PUBLIC; // wms服务器地址
            } else {
                MapiConfig.URL_ROOT = lastGiUrl; // wms服务器地址
                MapiConfig.URL_ROOT_PUBLIC = lastGiUrl; // wms公有服务器地址
            }
        }

    }

    public String formatPackId(String code) {
        return Utility.formatPackId(code, _MaxPackIdLength);
    }

    // 判断按键是否表示输入结束
    public boolean isKeyEnter(int keyCode, KeyEvent event) {
        if (event == null) {
            if ((keyCode == EditorInfo.IME_ACTION_DONE) || (keyCode == EditorInfo.IME_ACTION_SEARCH)) {
                return true;
            } else {
                return false;
            }
        } else {
            if ((keyCode == KeyEvent.KEYCODE_UNKNOWN) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
                if ((event.getAction() == KeyEvent.ACTION_UP)) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Clears the in-memory config and the HashHelp store, the competence flag, the print setting
     * and the user session, deletes saved CookieDomain rows, and removes WebView session cookies.
     * A DbException while deleting is only logged, and logout continues.
     */
    public void logout() {
        Set<String> keys = AppConfig.map.keySet();
        HashHelp db = new HashHelp(mBaseContext);
        if (keys != null) {
            AppConfig.map.clear();
            db.removeAll();
        }
        mSp.removeJustSetting("COMPETENCE_IS_FLAG");
        mSp.setPrintingSetting("");
        AppConfig.DB2Map = false;
        mSp.loginOut();
        mSp.cleanUser();

        DbUtils mydb = DbUtils.create(mBaseContext);

        try {
            mydb.deleteAll(CookieDomain.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        AppConfig.map.clear();

        try {
            mydb.findAll(CookieDomain.class);
            // CookieSyncManager.getInstance requires createInstance to have been called first, so
            // this order must be kept.
            CookieSyncManager.createInstance(mBaseContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and shared by every activity; assigned lazily in onStart when doControl is true.
     */
    public static InputMethodManager inputMethodManager;
    /**
     * Obtained in onCreate, so the play methods below work only after onCreate.
     */
    private SoundUtil mSoundUtil;

    public void playAir() {
        mSoundUtil.playAir();
    }

    public void playEnd() {
        mSoundUtil.playEnd();
    }

    /**
     * The sound always plays; the green text and the toast are shown only for a non-empty message,
     * and the text only when msgTxt is non-null.
     */
    public void playEnd(TextView msgTxt, String msg) {
        mSoundUtil.playEnd();
        if (!StringUtil.isEmpty(msg)) {
            if (msgTxt != null) {
                msgTxt.setTextColor(Color.parseColor("#3CB371"));
                msgTxt.setText(msg);
            }
            ToastUtil.getInstance().showToast(msg);
        }
    

    }
    /**
     * Hides the keyboard only when SystemUtil.isNotMeizu() returns true; otherwise this does
     * nothing.
     */
    public void hideInputSoft(EditText mEditText){
       boolean isNotMeizu = SystemUtil.isNotMeizu();
        if(isNotMeizu){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //强制隐藏键盘
        }
    }
    /**
     * An empty pic shows the placeholder and installs an empty click listener, replacing any
     * earlier one. When IMAGE_LOAD_ISUSE_FLAG is "true" the method returns without loading. An
     * http URL has its size token swapped, e.g. "a_30x30.jpg" becomes "a_64x64.jpg", and is
     * loaded, and a click opens ShowImageActivity with "imgurl". Any other pic gets only the empty
     * listener.
     */
    public void gotoShowImgActUrl(final String pic, final ImageView skuImg) {
        if (StringUtil.isEmpty(pic)) {
            skuImg.setImageResource(R.drawable.erp_msg_logo);
            skuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });
            return;
        } else {
            if (mSp.getJustSetting("IMAGE_LOAD_ISUSE_FLAG").equals("true")) {
                return;
            }
            if (pic.startsWith("http")) {
                skuImg.setVisibility(View.VISIBLE);
                String url = pic.replace("30x30", "64x64").replace("30X30", "64x64");
                ImageLoaderManager.loadImage(mBaseContext, url, skuImg);
                skuImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (StringUtil.isEmpty(url)) {
                            BaseActivity.this.showToast("打开商品图片链接失效！");
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("imgurl", url);
                            intent.setClass(BaseActivity.this, ShowImageActivity.class);
                            intent.putExtras(bundle);
                            BaseActivity.this.startActivity(intent);
                            BaseActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        }
                    }
                });
            } else {
                skuImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                });
                return;
            }
        }
    }

    /**
     * The placeholder is set first so the view shows something while the request runs. The
     * no-argument Handler binds to the calling thread's looper. A failed response or an empty pic
     * leaves the placeholder in place.
     */
    public void gotoShowImgAct(String skuId, final ImageView skuImg) {
        skuImg.setImageResource(R.drawable.erp_msg_logo);
        if(StringUtil.isEmpty(skuId)) return;
        CommonRequest mCommonRequest = new CommonRequest();
        mCommonRequest.getSkuImg(skuId, BaseActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    String pic = skuInfo.pic;
                    if (StringUtil.isEmpty(pic)) {
                        return;
                    } else {
                        gotoShowImgActUrl(pic, skuImg);
                    }
                }
            }
        });
    }

    /**
     * @param skuId    类似：id6 商品的sku编号
     * @param checkstr 类似 id 校验sn是否合规
     * @return boolean true false
     */
    public boolean isSkuSN(String skuId, String checkstr) {
        // Example with _NumSkuSNLength 6 and checkstr "ABC": a formatted sn "ABC000123" has length
        // 9 > 6, its tail "000123" is an integer, 9 equals 3 + 6, and the head "ABC" matches
        // ignoring case, so the result is true. A formatted sn "ABC12" fails the length test.
        boolean flag = false;
        if (StringUtil.isEmpty(skuId)) return false;

        skuId = skuId.trim();
        if (!_SkuSnActivated) return false;

        String sn = Utility.formatSkuSn(skuId);
        int numskuSNLength = _NumSkuSNLength;
        // The sn must be strictly longer than the serial part, so a code made of exactly six
        // digits is not treated as an sn.
        if (sn.length() <= numskuSNLength) return false;
        //验证sn中是否取出流水号

        int lenId = sn.length() - numskuSNLength;//流水号来确定 sku编号截取开始的下标
        String jsh = sn.substring(lenId);
        if (!StringUtil.isInteger(jsh)) return false;

        //sn编码中不包含checkstr的部分必须与checkstr相同
        if (StringUtil.isEmpty(checkstr)) return true;

        checkstr = checkstr.trim();
        // Checking the length first makes sure the head compared below is exactly checkstr's
        // length.
        if (sn.length() != (checkstr.length() + numskuSNLength)) return false;

        String comPStr = sn.substring(0, sn.length() - numskuSNLength);
        flag = comPStr.equalsIgnoreCase(checkstr);
        return flag;
    }

    /**
     * With sn mode on, the last _NumSkuSNLength characters of the formatted scan are cut off:
     * "ABC000123" with 6 gives "ABC". When the code is no longer than that, lenId is at most 0 and
     * the whole formatted code is returned. Unlike isSkuSN, the tail is not checked to be numeric.
     * An empty scan returns "".
     */
    public String calcScanSkuId(String scanSku) {
        String skuId = "";
        if (StringUtil.isEmpty(scanSku)) return skuId;

        skuId = scanSku;
        if (_SkuSnActivated) {
            skuId = Utility.formatSkuSn(scanSku);
            int i = _NumSkuSNLength;
            int lenId = skuId.length() - i;
            if (lenId > 0) {
                skuId = skuId.substring(0, lenId);
            }
        }

        return skuId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityManagerTool's list before hiding the keyboard.
        ActivityManagerTool.getActivityManager().removeActivity(this);
        Log.d("destory", "销毁:" + getClass().getName());
        hideIme();
    }


    /**
     * Captured only once, in the first onStart where peekDecorView returns a view.
     */
    public View decorView;
    /**
     * When false, onStart and dispatchTouchEvent skip all keyboard handling.
     */
    public boolean doControl = true;
    /**
     * Status-bar alpha read in onCreate.
     */
    int alph = 0;


    /////hide keyboard start
    private int downX = 0;
    /**
     * The down point, recorded together with downX, is the origin for measuring a drag.
     */
    private int downY = 0;
    /**
     * Filled once, from the touchable views present when decorView is first captured; EditTexts
     * added later are not in it.
     */
    private final ArrayList<EditText> editTextArray = new ArrayList<>();



    /**
     * A move of more than 10 px on either axis hides the keyboard: a down at (100,200) and a move
     * to (105,215) gives dy 15, so it hides. An up outside every collected EditText also hides it.
     * The event is always passed to super, so child views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!doControl) {
            return super.dispatchTouchEvent(ev);
        } else {
            int action = ev.getAction();
            int curX = (int) ev.getRawX();
            int curY = (int) ev.getRawY();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                int _disX = curX - downX;
                int _disY = curY - downY;
    
                if ((Math.abs(_disX) > 10 || Math.abs(_disY) > 10) && (doControl)) {
                    hideIme();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (!ViewUtil.isConatinTouchPointInView(editTextArray, curX, curY) && doControl) {
                    hideIme();
                }
    
            }
            return super.dispatchTouchEvent(ev);
        }
    }


    /**
     * Lets onResume apply setFitsSystemWindows only on the first resume.
     */
    boolean first = true;
	
	
	
	/**
	 * The manager is set before decorView, so a non-null decorView implies a non-null manager in
	 * hideIme. If peekDecorView returns null, the capture is retried on the next onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (doControl) {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			if (decorView == null) {

				decorView = getWindow().peekDecorView();
				if (decorView != null) {

					ArrayList<View> touchables = decorView.getTouchables();
					for (int i = 0; i < touchables.size(); i++) {
						View v = touchables.get(i);
						if (v instanceof EditText)
							editTextArray.add((EditText) v);
					}
				}
			}
		}
	}

	/**
	 * Does nothing until onStart has captured decorView, or when the window is detached and has no
	 * token.
	 */
	public void hideIme() {
		if (decorView != null && decorView.getWindowToken() != null) {
			if (inputMethodManager.isActive()) {// 如果开启
				inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);// 关闭软键盘
			}
		}
	}
	
	/**
	 * 弹出软键盘
	*/
	   public void showKeyboard(final EditText  editText){
		   // A no-op until onStart has created the shared manager; the same holds for hideKeyboard
		   // and showOrHideIme.
		   if(inputMethodManager != null){
			   inputMethodManager.showSoftInput(editText, 0);
		   }
	   }

	   /**
	    * 隐藏软键盘
	    * @param editText
	    */
	   public void hideKeyboard(EditText editText){
		   if(inputMethodManager != null){
			   inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		   }
	   }

	   /**
	    * 输入法隐藏或显示
	    */
	   public void  showOrHideIme(){
		   if(inputMethodManager != null){
			   // Toggles the keyboard; HIDE_NOT_ALWAYS means a keyboard the user opened explicitly
			   // is not hidden by this call.
			   inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		   }
	   }

	   /////hide keyboard end

	public void startMActivity(Intent intent) {
		// Forward navigation slides in from the right; the Alph variants fade instead.
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}
	public void startMActivityAlph(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	public void startMActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	public void startMActivityForResultAlph(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	private boolean isTabletDevice(Context context) {
		// Masks the size bits of screenLayout and counts LARGE and XLARGE screens as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


   /**
    * Static so any Activity can use it. String values go in as String extras; every other value,
    * null included, is cast to Serializable, so a value that is not Serializable throws
    * ClassCastException before the activity starts.
    */
   public  static void openWithCallBack(Activity activity,Class clsz,Map<String ,Object> bundle,int requestCode){
       Intent intent=new Intent();
       intent.setClass(activity,clsz);

       if(bundle!=null){
           Set<String> keys = bundle.keySet();
           Object obj ;
           for (String key :
                   keys) {
               obj = bundle.get(key);
               if(obj instanceof String){
                   intent.putExtra(key, obj.toString());
               }else{
                   intent.putExtra(key, (Serializable)obj);
               }

           }
       }

       activity.startActivityForResult(intent,requestCode);
   }


   public void setFocus(View currentEditText,boolean type){
       if(currentEditText!=null){
           // Both flags are set so the view behaves the same in touch mode.
           currentEditText.setFocusable(type);
           currentEditText.setFocusableInTouchMode(type);

       }
   }


   public void printItems(final JSONArray items){

       boolean bluePrint = mSp.getJustSetting("printType").equals("1");
       if(bluePrint) {//跳过pc直接用蓝牙打印机打印
           String address = mSp.getBlueAddress();
           if(!StringUtil.isEmpty(address)) {
               for (int i = 0; i < items.size(); i++) {
                   String printData = items.getString(i);
                   ServicesBlueThPrint.startPrint(mBaseContext, printData);
               }
               showToast("发送成功！");
               playEnd();
           } else {
               showToast("使用蓝牙打印请先选择蓝牙打印地址");
           }

       } else {
           // The server call takes no arguments, so an empty list is posted.
           List<Object> ls = new LinkedList<Object>();
           WMSHttpUtil.postObject("/mobile/service/base/common.aspx",
                   "GetPrintString", ls, this, new Handler() {
                       @Override
                       public void handleMessage(Message msg) {
                           try {
                               AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                               if (jsonObj.IsSuccess) {
                                   String objHost = ((JSONObject) jsonObj.Obj).getString("ip");
                                   String[] arr = objHost.split(":");
                                   TaskPrint tp = new TaskPrint();
                                   tp.ip = arr[0];
                                   tp.printCode = "";
                                   tp.port = StringUtil.toInt(arr[1]);

                                   for (int i = 0; i < items.size(); i++){
                                       String printData = items.getString(i);
                                       tp.dataList.add(printData);
                                   }
                                   ServicesPrint.startPrint(mBaseContext, tp);
                                   showToast("发送成功！");
                                   playEnd();
                               } else {
                                   DialogJst.showError(BaseActivity.this, jsonObj.ErrorMsg, 3);
                               }
                           } catch (Exception ex) {
                               DialogJst.showError(BaseActivity.this, ex, 4);
                           }
                       }
                   });
    
       }

   }

    @Override
    protected void onResume(){
        super.onResume();
        // StatService.onResume here is paired with StatService.onPause in onPause.
        StatService.onResume(this);
        // The first child of the content frame is set to fit system windows, so the layout is
        // padded below the coloured status bar; this happens only on the first resume.
        if(first){
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup childView = (ViewGroup)content.getChildAt(0);
            if(childView != null) {
                childView.setFitsSystemWindows(true);
            }
            first = false;
        }

        Log.d("className","-------------"+this.getClass().getName()+"------------");
    }

    @Override
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * A null list is treated as empty. Page 1 only stops the refresh spinner. Later pages call
     * loadMoreEnd when fewer than pageSize rows came back, e.g. 7 of 20 on page 3, and
     * loadMoreComplete otherwise. A pageIndex of 0 or less does nothing.
     */
    public void loadSuccess(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int pageIndex, int pageSize, ArrayList list){

        if (list == null) {
            list = new ArrayList();
        }

        if (pageIndex == 1) {
            /** **** 防止刷新闪动 *** */
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else if (pageIndex > 1) {
            if (adapter != null) {
                if (list.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    /**
     * Page 1 stops the spinner; any other index, 0 included, marks the load-more as failed.
     */
    public void loadFail(SwipeRefreshLayout swipeRefreshLayout, BaseQuickAdapter adapter, int pageIndex){

        if (pageIndex == 1) {
            if (null != swipeRefreshLayout) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            if (adapter != null) {
                adapter.loadMoreFail();
            }
        }

    }

    /**
     * With 1, finish applies the back slide; any other value keeps the default transition.
     */
    public int finishAniIndex = 1;
    @Override
    public void finish(){
        super.finish();
        if(finishAniIndex==1)
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }
}
