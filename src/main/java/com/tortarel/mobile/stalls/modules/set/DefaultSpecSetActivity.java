/*
 * Edits the default color and size spec lists. A single server call, DefaulProperties, both loads
 * and saves: it always sends the current lists as JSON along with an isSave flag. On a load the
 * response fills colorList and sizeList and the grids; on a save the grids are redrawn from the
 * local lists. Tapping the color or size row opens SpecChooseActivity with that list. Its result
 * replaces the list and triggers a save of both lists.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultSpecSetActivity extends BaseActivity implements View.OnClickListener {

    private GridView colorGridView, sizeGridView;
    /**
     * Both lists start empty, so the first load sends empty arrays.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    private ArrayList<String> sizeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_spec_set);
        init();
        // Loads with isSave false; the payload at this point carries two empty lists.
        handleDefaulProperties(false);
    }

    private void init() {
        initTitleLayout(getString(R.string.shezhishangpinguige));
        findViewById(R.id.layout_color).setOnClickListener(this);
        findViewById(R.id.layout_size).setOnClickListener(this);
        colorGridView = (GridView) findViewById(R.id.gridview_color);
        sizeGridView = (GridView) findViewById(R.id.gridview_size);
    }

    private void handleDefaulProperties(final boolean isSave) {
        List<Object> list = new ArrayList<>();
        // The request body is a two-element list: a JSON string holding the color and size arrays,
        // then the flag. With color ["Red"] and size [] on a save, it is that object's JSON text
        // followed by true.
        JSONObject object = new JSONObject();
        object.put("color", colorList);
        object.put("size", sizeList);
        list.add(object.toJSONString());
        list.add(isSave);
        JustRequestUtil.post(this, URL, "DefaulProperties", list, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object response) {
                if (!isSave) {
                    // On a load the response must be a JSON object. Each key is optional, and a
                    // missing key leaves that grid as it was.
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject != null) {
                        if (jsonObject.containsKey("color")) {
                            JSONArray colorJsonArray = jsonObject.getJSONArray("color");
                            // The array is converted back to text and parsed as a list of strings
                            // before it replaces the local list.
                            colorList = (ArrayList<String>) JSONObject.parseArray(colorJsonArray.toJSONString(), String.class);
                            if (colorList != null) {
                                handleData(colorGridView, colorList);
                            }
                        }
                        if (jsonObject.containsKey("size")) {
                            JSONArray sizeJsonArray = jsonObject.getJSONArray("size");
                            sizeList = (ArrayList<String>) JSONObject.parseArray(sizeJsonArray.toJSONString(), String.class);
                            if (sizeList != null) {
                                handleData(sizeGridView, sizeList);
                            }
                        }
                    }
                } else {
                    // The save branch ignores the response and redraws from the local lists that
                    // onActivityResult has already replaced.
                    showToast(getString(R.string.caozuochenggong));
                    handleData(colorGridView, colorList);
                    handleData(sizeGridView, sizeList);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(DefaultSpecSetActivity.this, msg, 3);
            }
        });
    }

    /**
     * Builds one map per string under the key "spec", bound to tv_spec. Each call installs a new
     * adapter, so the grid always shows exactly the list passed in.
     */
    private void handleData(GridView gridView, ArrayList<String> list) {
        List<Map<String, Object>> colorItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> listem = new HashMap<>();
            listem.put("spec", list.get(i));
            colorItems.add(listem);
        }
        gridView.setAdapter(new SimpleAdapter(this, colorItems, R.layout.item_spec,
                new String[]{"spec"},
                new int[]{R.id.tv_spec}));

    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by their view tag. The tag "颜色" selects the color list and request
        // code 100; any other tag selects the size list and 101.
        String tag = (String) v.getTag();
        Intent intent = new Intent(this, SpecChooseActivity.class);
        intent.putExtra("list", tag.equals("颜色") ? colorList : sizeList);
        intent.putExtra("tag", tag);
        startMActivityForResult(intent, tag.equals("颜色") ? 100 : 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing locally and sends nothing to the server.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                colorList = data.getStringArrayListExtra("list");
            } else if (requestCode == 101) {
                sizeList = data.getStringArrayListExtra("list");
            }
            // Both lists are saved even when only one of them changed.
            handleDefaulProperties(true);
        }
    }
}
