/*
 * Multi-select screen for spec values: colours when the "tag" extra is "颜色", otherwise sizes.
 * totalList holds every option shown in the grid and selectedList holds the checked ones, starting
 * from the "list" extra. Checkbox changes in MAdapter and entries added through the popup both
 * change these two lists. Saving returns selectedList as the "list" extra with RESULT_OK.
 */
package com.tortarel.mobile.stalls.modules.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;

import java.util.ArrayList;

import stall.tortarel.com.lib_core.utils.Versions;

/**
 * 颜色、尺码多选界面
 */
public class SpecChooseActivity extends BaseActivity implements View.OnClickListener {
    private GridView specChooseGridView;
    private LayoutInflater inflater;
    private MAdapter mAdapter;
    private MPopWindow specAddWindow;
    /**
     * Every option shown in the grid; each label appears at most once.
     */
    private ArrayList<String> totalList;
    /**
     * Checked labels, matched to options by their text; this list is returned to the caller.
     */
    private ArrayList<String> selectedList;
    String tag;
    EditText inputEdit;

    /**
     * Preset colour options, used only when the tag is "颜色" and the build is the Chinese version.
     */
    public String[] colors = {"白色", "褐色", "黑色", "红色", "黄色", "桔色", "蓝色", "绿色",
            "紫色", "粉红色", "酒红色", "军绿", "线灰色", "浅绿色", "深灰色", "深蓝","天蓝色",
            "紫罗兰", "巧克力色", "深卡其布色"};
    /**
     * Preset size options, used for any other tag in the Chinese version.
     */
    public String[] sizes = {"XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL", "均码"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec_choose);
        init();
    }

    private void init() {
        tag = getIntent().getStringExtra("tag");
        totalList = new ArrayList<>();
        // Outside the Chinese version no presets are added, so the grid starts with only the
        // values passed in.
        if (Versions.isChineseVersion()) {
            for (String color : tag.equals("颜色") ?
                    colors : sizes) {
                totalList.add(color);
            }
        }

        // Values already chosen are appended when they are not presets, so they still appear and
        // show checked; e.g. a size tag with ["M", "4XL"] gives the nine sizes plus "4XL".
        selectedList = (ArrayList<String>) getIntent().getStringArrayListExtra(
                "list");
        for (String str : selectedList) {
            if (!totalList.contains(str)) {
                totalList.add(str);
            }
        }

        if (tag.equalsIgnoreCase("颜色")) {
            initTitleLayout(getString(R.string.yansexuanze));
        } else {
            initTitleLayout(getString(R.string.chimaxuanze));
        }

        TextView rightText = (TextView) findViewById(R.id.right_title_text_view);
        rightText.setText(getString(R.string.baocun));
        ImageView addImg = (ImageView) findViewById(R.id.btn_add);
        addImg.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        addImg.setOnClickListener(this);
        specChooseGridView = (GridView) findViewById(R.id.gridview_spec_choose);
        inflater = getLayoutInflater();
        mAdapter = new MAdapter();
        specChooseGridView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

        // onClick is registered only on the save text and the add image, so the else branch is the
        // add button.
        if (v.getId() == R.id.right_title_text_view) {
            Intent intent = new Intent();
            intent.putExtra("list", selectedList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showSpecAddWindow();
        }

    }

    private void showSpecAddWindow() {
        // The popup is built once and reused; inputEdit is assigned only here, which is why the
        // delayed keyboard call below can rely on it.
        if (specAddWindow == null) {
            View view = inflater.inflate(R.layout.pupo_spec_add, null);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            if (tag.equals("颜色")) {
                title.setText(getString(R.string.yanse));
            } else {
                title.setText(getString(R.string.guige));
            }
            inputEdit = (EditText) view.findViewById(R.id.ed_input);
            specAddWindow = new MPopWindow(view, this);
            specAddWindow.getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            specAddWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    specAddWindow.dismiss();
                }
            });

            view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = inputEdit.getText().toString();
                    if (StringUtil.isEmpty(s)) {
                        showToast("请输入名称");
                    } else if (totalList.contains(s)) {
                        showToast(s+"已存在");
                    } else {
                        // A new entry goes to index 0 of both lists, so it shows first in the grid
                        // and already checked.
                        totalList.add(0, s);
                        selectedList.add(0, s);
                        mAdapter.notifyDataSetChanged();
                        inputEdit.setText("");
                        specAddWindow.dismiss();
                    }
                }
            });
        }
        specAddWindow.showPop();
        // The keyboard is requested 200 ms later so the popup is showing before the input field
        // asks for focus.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(inputEdit);
            }
        },200);
    }

    /**
     * Grid adapter over totalList that also acts as the listener for every checkbox.
     */
    class MAdapter extends BaseAdapter implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public int getCount() {
            return totalList.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as the item; labels are read from totalList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spec_choose,
                        null);
            }
            CheckBox cb = (CheckBox) convertView
                    .findViewById(R.id.checkbox_spec_choose);
            ViewUtil.setLeftBtnImg(cb, 20);
            cb.setText(totalList.get(position));
            // The label is set before the checked state, so if the listener from an earlier
            // binding fires here, it reads the new label and only confirms selectedList.
            cb.setChecked(selectedList.contains(totalList
                    .get(position)));
            cb.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Selection is keyed by the checkbox text; the contains checks keep selectedList free
            // of duplicates.
            String name = buttonView.getText().toString();
            if (isChecked) {
                if (!selectedList.contains(name)) {
                    selectedList.add(name);
                }
            } else {
                if (selectedList.contains(name)) {
                    selectedList.remove(name);
                }
            }
        }

    }
}
