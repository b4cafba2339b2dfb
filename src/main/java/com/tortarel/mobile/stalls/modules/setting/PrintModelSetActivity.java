/*
 * Loads a print-template setting from the server through SettingManager, shows it in a form, and
 * posts the edited model back. The model stays null until the load succeeds, and until then both
 * the check listener and saving do nothing. Checkbox and radio changes write into the model as
 * they happen. Text fields and the remark list are only copied into it when save is tapped. Remark
 * rows are inflated and removed at runtime, and an EditText list kept in step with the layout
 * carries their text to the model.
 */
package com.tortarel.mobile.stalls.modules.setting;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model.PrintSettingModel;
import com.tortarel.mobile.stalls.modules.setting.manager.SettingManager;

import java.util.ArrayList;

/**
 * Hosts the template form as a HalfActivity and handles both the save and add-remark clicks and
 * every check change of the option buttons.
 */
public class PrintModelSetActivity extends HalfActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView tvRight;

    private EditText edModelName;
    private EditText edErweima;
    private EditText edErweimaName;
    private EditText edPrintCount;

    private LinearLayout layoutOtherRemark;
    private Button btnAddOtherRemark;

    private CheckBox rbtnTiaomaWithOrderCode;
    private CheckBox rbtnSpecInsteadName;
    private CheckBox rbtnShowBanlance;

    private RadioButton rbtnSkuPrinte;
    private RadioButton rbtnAnKuanPrint;
    private RadioButton rbtnOrderCrossPrint;
    private RadioButton rbtnAnKuanCrossPrint;
    private RadioButton rbtnCrossKuanSinglePrint;

    private RadioButton btnTSC;
    private RadioButton rbtnEscPos;

    private RadioButton btn11cm;
    private RadioButton btn10cm;
    private RadioButton btn8cm;

    /**
     * Fixed index layout that onCheckedChanged and swichModelRbtns depend on: 0-2 are the three
     * checkboxes, 3-7 the five template radios, 8-9 the command-set radios and 10-12 the size
     * radios.
     */
    private CompoundButton[] rbtnArray = new CompoundButton[13];

    /**
     * 其他备注的输入框集合
     */
    private ArrayList<EditText> otherRemarkEditArray = new ArrayList<>();

    /**
     * Null until loadData succeeds. All writes from listeners and saveData go into this one
     * object, which is then posted as is.
     */
    private PrintSettingModel mPrintSettingModel;

    /**
     * Set from the tag of the selected template button in swichModelRbtns, and -1 until one is
     * chosen.
     */
    protected int modelIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be inflated and initView run before loadData, because its callback
        // writes into the views found here.
        addContent(R.layout.activity_print_model_set);

        initView();
        loadData();
    }

    private void initView() {
        setTitleText("模板配置");

        tvRight = findViewById(R.id.tv_right);
        tvRight.setText("保存");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        edModelName = findViewById(R.id.ed_model_name);
        edErweima = findViewById(R.id.ed_qrcode);
        edErweimaName = findViewById(R.id.ed_qrname);
        edPrintCount = findViewById(R.id.ed_print_count);

        layoutOtherRemark = findViewById(R.id.layout_other_remark);

        btnAddOtherRemark = findViewById(R.id.btn_add_other_remark);
        btnAddOtherRemark.setVisibility(View.VISIBLE);
        btnAddOtherRemark.setOnClickListener(this);

        rbtnTiaomaWithOrderCode = findViewById(R.id.rbtn_tiaoma_with_order_code);
        rbtnSpecInsteadName = findViewById(R.id.rbtn_spec_instead_name);
        rbtnShowBanlance = findViewById(R.id.rbtn_show_banlance);

        rbtnSkuPrinte = (RadioButton) findViewById(R.id.rbtn_sku_printe);
        rbtnAnKuanPrint = (RadioButton) findViewById(R.id.rbtn_an_kuan_print);
        rbtnOrderCrossPrint = (RadioButton) findViewById(R.id.rbtn_order_cross_print);
        rbtnAnKuanCrossPrint = (RadioButton) findViewById(R.id.rbtn_an_kuan_cross_print);
        rbtnCrossKuanSinglePrint = (RadioButton) findViewById(R.id.rbtn_cross_kuan_single_print);

        btnTSC = findViewById(R.id.btn_TSC);
        rbtnEscPos = findViewById(R.id.rbtn_esc_pos);

        btn11cm = findViewById(R.id.btn_11cm);
        btn10cm = findViewById(R.id.btn_10cm);
        btn8cm = findViewById(R.id.btn_8cm);

        // Filling the array must finish before setLeftDrawable, which walks every slot and would
        // hit a null entry otherwise.
        rbtnArray[0] = rbtnTiaomaWithOrderCode;
        rbtnArray[1] = rbtnSpecInsteadName;
        rbtnArray[2] = rbtnShowBanlance;

        rbtnArray[3] = rbtnSkuPrinte;
        rbtnArray[4] = rbtnAnKuanPrint;
        rbtnArray[5] = rbtnOrderCrossPrint;
        rbtnArray[6] = rbtnAnKuanCrossPrint;
        rbtnArray[7] = rbtnCrossKuanSinglePrint;

        rbtnArray[8] = btnTSC;
        rbtnArray[9] = rbtnEscPos;

        rbtnArray[10] = btn11cm;
        rbtnArray[11] = btn10cm;
        rbtnArray[12] = btn8cm;

        setLeftDrawable();
    }
    /**
     * Gives each of the 13 buttons its left image at size 18 and registers this activity as its
     * check listener, so every option change goes through onCheckedChanged.
     */
    private void setLeftDrawable() {
        for (int i = 0; i < rbtnArray.length; i++) {
            ViewUtil.setLeftBtnImg(rbtnArray[i], 18);
            rbtnArray[i].setOnCheckedChangeListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                saveData();
                break;
            case R.id.btn_add_other_remark:
                addOtherRemark("");
                break;
        }
    }

    /**
     * Makes the five template radios (indexes 3 to 7) exclusive by hand: it unchecks all of them,
     * then checks the chosen one. The button's tag must be a String holding a decimal number, or
     * the parse throws.
     */
    private void swichModelRbtns(CompoundButton compoundButton){
        modelIndex = Integer.valueOf((String)compoundButton.getTag());
        for (int i = 0;i<5;i++){
            rbtnArray[i+3].setChecked(false);
        }
        compoundButton.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Check changes before the server data arrives are ignored, so nothing is written to a
        // missing model.
        if (mPrintSettingModel == null) {
            return;
        }
        // Radio-based fields change only when a button becomes checked. Unchecking never clears
        // them. For example, checking btn10cm sets print_size to "10", and print_size keeps that
        // value until another size is checked.
        if (b) {
            if (compoundButton == rbtnArray[3]){
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "0";
            }else if (compoundButton == rbtnArray[4]){
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "1";
            }else if (compoundButton == rbtnArray[5]){
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "2";
            }else if (compoundButton == rbtnArray[6]){
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "3";
            }else if (compoundButton == rbtnArray[7]){
                swichModelRbtns(compoundButton);
                mPrintSettingModel.printtmp = "4";
            }else if (compoundButton == rbtnArray[8]){
                mPrintSettingModel.print_code = "tsc";
            }else if (compoundButton == rbtnArray[9]){
                mPrintSettingModel.print_code = "esc";
            }else if (compoundButton == rbtnArray[10]){
                mPrintSettingModel.print_size = "11";
            }else if (compoundButton == rbtnArray[11]){
                mPrintSettingModel.print_size = "10";
            }else if (compoundButton == rbtnArray[12]){
                mPrintSettingModel.print_size = "8";
            }
        }

        // The three checkboxes record both states as "true" or "false", the same strings
        // initViewData reads back through Boolean.parseBoolean.
        if (compoundButton == rbtnArray[0]){//条码配货单号
            mPrintSettingModel.barcode = String.valueOf(b);
        }else if (compoundButton == rbtnArray[1]){//规格代替款式
            mPrintSettingModel.propertie = String.valueOf(b);
        }else if (compoundButton == rbtnArray[2]){//是否打印分销商实付
            mPrintSettingModel.drp_amount = String.valueOf(b);
        }
    }

    /**
     * @功能描述：根据页面信息，给mPrintSettingModel赋值，然后保存
     */
    private void saveData() {
        if (mPrintSettingModel == null) {
            return;
        }
        // Only the text fields are read here, because the checkbox and radio fields were already
        // written by onCheckedChanged.
        mPrintSettingModel.title = edModelName.getText().toString();
        mPrintSettingModel.qrcode = edErweima.getText().toString();
        mPrintSettingModel.qrname = edErweimaName.getText().toString();
        mPrintSettingModel.copies = edPrintCount.getText().toString();

        // Remarks are rebuilt from the rows in the order they were added. Empty rows are kept as
        // empty strings, although loading skips empty remarks.
        mPrintSettingModel.remarks.clear();
        for (EditText ed : otherRemarkEditArray){
            mPrintSettingModel.remarks.add(ed.getText().toString());
        }

        int size = mPrintSettingModel.print_size.length();
        savePrintSetting();
    }

    /**
     * @功能描述：从服务器获取配置信息，然后初始化mPrintSettingModel的数据
     */
    private void loadData() {
        // On failure only a toast is shown, and the model stays null, so a later save does
        // nothing.
        SettingManager.getPrintSetting(this, new RequestCallBack<PrintSettingModel>() {
            @Override
            public void onSuccess(PrintSettingModel printSettingModel) {
                initViewData(printSettingModel);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void initViewData(PrintSettingModel printSettingModel) {
        // The model is assigned before the setChecked calls below, so the listeners they fire
        // write the same values back into it rather than being dropped.
        mPrintSettingModel = printSettingModel;
        edModelName.setText(mPrintSettingModel.title);
        edErweima.setText(mPrintSettingModel.qrcode);
        edErweimaName.setText(mPrintSettingModel.qrname);
        edPrintCount.setText(mPrintSettingModel.copies);
        // Each non-empty remark gets its own row. The non-empty text also means addOtherRemark
        // skips the slide-in animation for these rows.
        if (mPrintSettingModel.remarks != null && mPrintSettingModel.remarks.size() > 0) {
            for (String remake : mPrintSettingModel.remarks) {
                if (!StringUtil.isEmpty(remake)){
                    addOtherRemark(remake);
                }
            }
        }
        // Runs after the rows are added, because each added row requests focus for its own field.
        edModelName.requestFocus();

        rbtnTiaomaWithOrderCode.setChecked(Boolean.parseBoolean(mPrintSettingModel.barcode));
        rbtnSpecInsteadName.setChecked(Boolean.parseBoolean(mPrintSettingModel.propertie));
        rbtnShowBanlance.setChecked(Boolean.parseBoolean(mPrintSettingModel.drp_amount));

        // A value outside "0" to "4" leaves every template radio unchecked. The print_code and
        // print_size switches below behave the same way for unmatched values.
        switch (mPrintSettingModel.printtmp){
            case "0":
                rbtnSkuPrinte.setChecked(true);
                break;
            case "1":
                rbtnAnKuanPrint.setChecked(true);
                break;
            case "2":
                rbtnOrderCrossPrint.setChecked(true);
                break;
            case "3":
                rbtnAnKuanCrossPrint.setChecked(true);
                break;
            case "4":
                rbtnCrossKuanSinglePrint.setChecked(true);
                break;
        }

        switch (mPrintSettingModel.print_code){
            case "esc":
                rbtnEscPos.setChecked(true);
                break;
            case "tsc":
                btnTSC.setChecked(true);
                break;
        }

        switch (mPrintSettingModel.print_size){
            case "11":
                btn11cm.setChecked(true);
                break;
            case "10":
                btn10cm.setChecked(true);
                break;
            case "8":
                btn8cm.setChecked(true);
                break;
        }
    }

    /**
     * @功能描述：保存配置信息
     */
    private void savePrintSetting() {
        // On success the screen closes. On failure it stays open with the edits, so saving can be
        // retried.
        SettingManager.postPrintSetting(this, mPrintSettingModel, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj) {
                showToast("保存成功!");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Shared between addOtherRemark and its layout callback. It holds the bg view of a newly added
     * empty row and is cleared when that row's animation ends, so later layout passes do not
     * replay it.
     */
    View aniView;
    /**
     * 添加一个其他备注
     */
    private void addOtherRemark(String remake) {
        View remarkView = getLayoutInflater().inflate(R.layout.item_print_model_other_remark, null);
        // An empty string marks a row added from the button, which is animated, while rows filled
        // from loaded data are not.
        if (remake.equals("")){
            aniView = remarkView.findViewById(R.id.bg);
        }else {
            aniView = null;
        }
        EditText edOtherRemark = remarkView.findViewById(R.id.ed_other_remark);
        View delView = remarkView.findViewById(R.id.layout_del);
        edOtherRemark.setText(remake);
        edOtherRemark.requestFocus();
        // The list order follows the order rows are added to layoutOtherRemark. delItem removes a
        // row from both.
        otherRemarkEditArray.add(edOtherRemark);
        layoutOtherRemark.addView(remarkView);
        // The listener is not removed, so it runs on every layout pass. The aniView null check
        // limits the animation to the first pass after adding.
        remarkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (aniView != null){
                    aniView.setVisibility(View.VISIBLE);
                    // Keeps x at the bg view's left and moves y from its top to its top plus its
                    // height, with 300 as the duration argument.
                    AnimatorSet anis = Animator.translate(aniView, aniView.getLeft(), aniView.getLeft(),
                            aniView.getTop(), aniView.getTop() + aniView.getHeight(), 300);
                    anis.addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animation) {
                            aniView = null;
                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animation) {

                        }
                    });
                }
            }
        });
        // The delete view is passed on, and delItem takes that view's parent as the row to remove.
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delItem(v);
            }
        });
    }

    /**
     * 删除其它备注item
     * @param view 需要删除的item
     */
    private void delItem(View view) {
        // Relies on layout_del being a direct child of the row root, so the parent is the whole
        // row and bg is searched only within it.
        final ViewGroup parent = (ViewGroup) view.getParent();
        View aniDelView = parent.findViewById(R.id.bg);
        aniDelView.setVisibility(View.VISIBLE);
        View text = parent.getChildAt(0);
        // Runs the opposite way to the add animation, moving from the bottom of the row's first
        // child up to its top.
        AnimatorSet anis = Animator.translate(aniDelView, text.getLeft(), text.getLeft(),
                text.getTop() + text.getHeight(), text.getTop(), 300);
        anis.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Index and count are read before removal so the focus target can be chosen
                // relative to the old position.
                int index = layoutOtherRemark.indexOfChild(parent);
                int count = layoutOtherRemark.getChildCount();
                layoutOtherRemark.removeView(parent);
                // Relies on the row's EditText being its child at position 2, since the list entry
                // is removed by matching that child.
                otherRemarkEditArray.remove(parent.getChildAt(2));
                // Focus moves only if other rows remain: to the row above the deleted one, or to
                // the new first row when the first was deleted. With three rows, deleting index 2
                // focuses index 1.
                if (count > 1) {
                    if (index > 0)
                        layoutOtherRemark.getChildAt(index - 1).requestFocus();
                    else if (index == 0)
                        layoutOtherRemark.getChildAt(0).requestFocus();
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
    }
}
