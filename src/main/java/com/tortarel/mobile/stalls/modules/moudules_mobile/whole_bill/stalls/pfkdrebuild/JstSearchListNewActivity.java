/*
 * Shows a searchable list of entries parsed from a JSON array passed in the launching intent, and
 * returns the chosen entry to the caller as JSON. onCreate inflates the layout and wires the
 * listeners, then reads the title and jsonStr extras and builds the list through setData. Typing
 * filters the list by substring or pinyin initials, and input that looks scanned and matches an
 * entry exactly returns that entry at once. When the title matches a particular string resource, a
 * header button opens AddDrpActivity, and a successful return reloads the list from the server.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.modules.distributor.AddDrpActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.ErpBaseActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class JstSearchListNewActivity extends ErpBaseActivity {
    private JSONArray drpList;
    private ListView mListView;
    private List<NavInfo> mMenuList;
    private MenuAdapter menuAdapter;
    private TextView titleTxt;
    private View backBtn;
    /**
     * An empty mSearchList means the full list is showing, and item clicks use this to choose
     * which list and array pair to index.
     */
    private List<NavInfo> mSearchList = new ArrayList<NavInfo>();
    private TextView rightText;
    /**
     * menuArr holds the parsed objects in the same order as mMenuList, and mSearchArr holds the
     * objects behind mSearchList in the same order, so a row position maps straight to its JSON
     * object.
     */
    private JSONArray menuArr, mSearchArr;
    private EditText searchEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = ((TextView) findViewById(R.id.top_title));
        mListView = ((ListView) findViewById(R.id.phone_menu_list));
        searchEdit = (EditText) findViewById(R.id.search_keywords_text);
        backBtn.setOnClickListener(btnClick);
        mListView.setOnItemClickListener(itemClick);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String value = edit.toString();
                // Clearing the box restores the full list and empties the search pair, so clicks
                // index the full list again; lastEditStr keeps its last non-empty value on this
                // branch.
                if (value.length() < 1) {
                    menuAdapter.changeListData(mMenuList);
                    mSearchList = new ArrayList<NavInfo>();
                    mSearchArr = new JSONArray();
                } else {
                    // 删减或追加单个字符视为手动输入，否则视为扫码输入
                    boolean isScanInput = true;
                    // Example: going from "ab" to "abc" adds one character and still contains
                    // "ab", so it counts as manual. The first key typed from "" is also manual,
                    // since every string contains "". Scanning "12345" into an empty box counts as
                    // scan input.
                    if (lastEditStr.length() == value.length() + 1 && lastEditStr.contains(value))
                        isScanInput = false;
                    if (lastEditStr.length() == value.length() - 1 && value.contains(lastEditStr))
                        isScanInput = false;
                    lastEditStr = value;
                    mSearchList = new ArrayList<NavInfo>();
                    mSearchArr = new JSONArray();
                    // The loop bound comes from mMenuList but the loop reads menuArr, so it relies
                    // on setData filling both to the same size.
                    for (int i = 0, l = mMenuList.size(); i < l; i++) {
                        JSONObject data = menuArr.getJSONObject(i);
                        String text = data.getString("text").replace(" ", "");
                        String id = data.getString("value");
                        // An exact match on the value field, or on the text with spaces removed,
                        // returns at once only for scan input; a typed exact match just stays in
                        // the filtered list.
                        if ((id.equals(value) || text.equals(value)) && isScanInput) {
                            doScanOverResult(data);
                            break;
                        }
                        // Otherwise the entry is kept if its space-stripped text contains the
                        // input, or if its pinyin initials contain the input, ignoring case.
                        if (text.indexOf(value) >= 0
                                || (PinYinCodeUtil.getPinYinHeadChar(text).toLowerCase().indexOf(value.toLowerCase()) >= 0)) {
                            NavInfo nav = new NavInfo();
                            nav.setSpt(false);
                            nav.setText(data.getString("text"));
                            nav.setValue(data.getString("value"));
                            nav.setNav(true);
                            mSearchList.add(nav);
                            mSearchArr.add(data);
                        }
                    }
                    // This also runs after a scan match breaks the loop, so the matches collected
                    // so far are shown until the delayed finish.
                    menuAdapter.changeListData(mSearchList);
                }

            }
        });
    }

    /**
     * Text from the previous non-empty edit, used only to tell single-character edits apart from
     * scans.
     */
    String lastEditStr = "";

    /**
     * After 200 ms, on a Handler bound to the current thread's looper, returns the matched object
     * as the "value" extra with an empty "index", then finishes with the back slide animation.
     */
    private void doScanOverResult(final JSONObject obj) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("index", "");
                intent.putExtra("value", obj.toJSONString());
                //获取选择的ID， 取到。就直接反回号
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }, 200);
    }

    /**
     * Drops the view references and replaces the content view with a bare View before the
     * superclass teardown, which detaches the inflated layout.
     */
    @Override
    protected void onDestroy() {
        backBtn = null;
        titleTxt = null;
        searchEdit = null;
        mListView = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Expects extras that carry a title, because a missing bundle or title throws here. The add
     * button is wired only when the title equals the given string resource; otherwise rightText
     * stays null and never matches a clicked view.
     */
    private void initValue() {
        Bundle bd = this.getIntent().getExtras();
        final String title = bd.getString("title"), jsonStr = bd.getString("jsonStr");
        if (title.equals(getString(R.string.xuanzefenxiaoshang))) {
            rightText = (TextView) findViewById(R.id.right_title_text_view);
            rightText.setText(getString(R.string.xinzeng));
            rightText.setOnClickListener(btnClick);
        }
        titleTxt.setText(title);
        setData(jsonStr);
    }

    /**
     * Takes the row's NavInfo and JSON object from whichever pair is showing, then after 200 ms
     * returns the NavInfo href as "index" and the object as "value".
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> groupView, View view, final int postion, long arg3) {
            final NavInfo info;
            final JSONObject obj;
            if (mSearchList.size() > 0) {
                info = mSearchList.get(postion);
                obj = mSearchArr.getJSONObject(postion);
            } else {
                info = mMenuList.get(postion);
                obj = menuArr.getJSONObject(postion);
            }

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("index", info.getHref());
                    intent.putExtra("value", obj.toJSONString());
                    //获取选择的ID， 取到。就直接反回号
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }, 200);
        }
    };

    /**
     * Back closes the screen with the reverse slide. The add button starts AddDrpActivity with
     * request code 99, which onActivityResult watches for.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (view == rightText) {
                Intent intent = new Intent(JstSearchListNewActivity.this, AddDrpActivity.class);
                startActivityForResult(intent, 99);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }
    };

    /**
     * Rebuilds the full list from jsonStr using each object's text and key, installs a new
     * MenuAdapter and clears the search pair, leaving the search box text as it is. Any failure,
     * such as JSON that cannot be parsed, is reported through DialogJst with code 3.
     */
    private void setData(String jsonStr) {
        try {
            mMenuList = new ArrayList<NavInfo>();

            menuArr = (JSONArray) JSONArray.parseArray(jsonStr);
            int size = menuArr.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject data = menuArr.getJSONObject(i);
                    NavInfo nav = new NavInfo();
                    nav.setSpt(false);
                    nav.setText(data.getString("text"));
                    nav.setValue(data.getString("key"));
                    nav.setNav(true);
                    mMenuList.add(nav);
                }
            }
            menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
            mSearchList = new ArrayList<NavInfo>();
            mSearchArr = new JSONArray();
            mListView.setAdapter(menuAdapter);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen triggers a reload.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            GetDrpList();
        }
    }

    /**
     * Posts the GetDrpList call with no parameters, and the Handler receives an AjaxInfo. On
     * success, the "data" string of its JSONObject payload goes to setData. An unsuccessful reply
     * leaves the list unchanged, and exceptions are shown with code 4.
     */
    private void GetDrpList() {
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "GetDrpList", null, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    if (jsonObj.IsSuccess) {
                        JSONObject s = (JSONObject) jsonObj.Obj;
                        if (s != null) {
                            setData(s.getString("data"));
                        }
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
        });
    }


}
