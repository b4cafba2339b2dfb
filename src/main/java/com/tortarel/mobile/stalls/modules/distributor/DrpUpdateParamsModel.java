/*
 * Carries one row's editable distributor fields together with that row's own input views, so
 * handlers can read the remark box, level buttons and status switch from a view tag and send the
 * values to the server. clone() gives a copy with its own field values that still points at the
 * same views.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.widget.EditText;
import android.widget.RadioButton;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

/**
 * 更新分销商属性的模型
 */

public class DrpUpdateParamsModel implements Cloneable {
    public int position;//本对象的位置
    public String drp_co_id;//供销商ID
    public String level = "";//等级
    public String lastStatus;//上一次的状态
    public String remark;//备注
    public String status;//状态

    public boolean isUpdatingStatus = false;//是否是通过状态滑块触发的更新，是的话如果更新失败，要将滑块恢复原状态，因为如果更新失败界面上滑块是已经动过了的

    public EditText edRemark;//备注编辑框
    public RadioButton[] levelBtnArray;//层级按钮数组
    public SlideSwitch slideSwitch;//状态滑块

    @Override
    protected DrpUpdateParamsModel clone() {
        DrpUpdateParamsModel clone = null;
        try {
            // Object.clone copies each field; because the class is Cloneable, the fallback to a
            // fresh empty model is not expected to run.
            clone = (DrpUpdateParamsModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = new DrpUpdateParamsModel();
        }

        return clone;
    }
}
