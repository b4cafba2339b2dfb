/*
 * Screen that adds a distributor from a phone, name and level, or binds an existing account when
 * the phone is already taken. The phone field losing focus, or a SaveDrp failure saying the phone
 * is registered, runs checkPhone. If that finds a bound account, it fills the bind panel and
 * slides it in with swich, and miss tracks which panel is showing. On the bind panel, sendSms
 * starts a 60-second countdown driven by handler, and bind submits the code. Both read
 * drpMsgModel, so they need a successful checkPhone first. While the bind panel shows, back and
 * touch-up slide back to the add form.
 */
package com.tortarel.mobile.stalls.modules.distributor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.mobile.stalls.R;
import com.tortarel.mobile.stalls.base.BaseActivity;
import com.tortarel.mobile.stalls.base.HalfActivity;
import com.tortarel.mobile.stalls.base.JustRequestUtil;

import java.util.ArrayList;
import java.util.List;

import stall.tortarel.com.lib_core.utils.ToastUtil;

/**
 * 新增分销商
 *
 */
public class AddDrpActivity extends HalfActivity implements View.OnClickListener {

    EditText edPhone;
    EditText edName;
    /**
     * Five level choices kept as one exclusive group by onClick; each button's tag holds the level
     * string that addDrp sends.
     */
    RadioButton []btnLevelArray = new RadioButton[5];
    Button btnCommit;
    private LinearLayout addLayout;
    private LinearLayout bindLayout;
    private Button backBtn;
    private TextView titleText;
    private TextView bindedNameText;
    private TextView createdDateText;
    private TextView bindedPhoneText;
    private TextView remarkEdit;
    private Button codeBtn;
    private EditText codeEdit;
    private Button bindBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already in place when the base class onCreate runs.
        fullScreen = true;
        super.onCreate(savedInstanceState);
        addContent(R.layout.activity_add_drp);
        initView();
    }

    private void initView() {
        TextView titleTxt = (TextView)findViewById(R.id.top_title);
        titleTxt.setText(getString(R.string.xinjianfenxiaoshang));

        edPhone = (EditText)findViewById(R.id.ed_phone);
        edName = (EditText)findViewById(R.id.ed_name);
        btnLevelArray[0] = (RadioButton)findViewById(R.id.btn_0);
        btnLevelArray[1] = (RadioButton)findViewById(R.id.btn_1);
        btnLevelArray[2] = (RadioButton)findViewById(R.id.btn_2);
        btnLevelArray[3] = (RadioButton)findViewById(R.id.btn_3);
        btnLevelArray[4] = (RadioButton)findViewById(R.id.btn_4);
        // Each level button gets a left image sized 20 and this activity as its click listener, so
        // onClick can clear the other choices.
        for(RadioButton btn:btnLevelArray){
            ViewUtil.setLeftBtnImg(btn,20);
            btn.setOnClickListener(this);
        }
        btnCommit = (Button)findViewById(R.id.btn_commit);

        this.addLayout = (LinearLayout)this.findViewById(R.id.layout_add);
        this.bindLayout = (LinearLayout)this.findViewById(R.id.layout_bind);

        // Runs the lookup only when the phone field loses focus; an empty field shows a toast and
        // skips the server call.
        edPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    if (edPhone.getText().toString().equals("")) {
                        ToastUtil.getInstance().showToast(getString(R.string.qingshurushoujihao));
                        return;
                    }
                    checkPhone(edPhone.getText().toString());
                }
            }
        });
        btnCommit.setOnClickListener(this);


        titleText = (TextView)this.findViewById(R.id.tv_title);
        this.bindedNameText = (TextView)this.findViewById(R.id.tv_name_binded);
        this.createdDateText = (TextView)this.findViewById(R.id.tv_date_created);
        this.bindedPhoneText = (TextView)this.findViewById(R.id.tv_phone_binded);
        this.remarkEdit = (TextView)this.findViewById(R.id.ed_remark);
        this.backBtn = (Button)this.findViewById(R.id.btn_back);
        this.bindBtn = (Button)this.findViewById(R.id.btn_bind);
        backBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        this.codeBtn = (Button)this.findViewById(R.id.btn_code);
        this.codeBtn.setOnClickListener(this);
        this.codeEdit = (EditText)this.findViewById(R.id.ed_code);
        this.findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Unchecks every level button except the clicked one, so at most one level stays selected.
        if(view instanceof RadioButton){
            for(RadioButton btn:btnLevelArray){
                if(view!=btn){
                    btn.setChecked(false);
                }
            }
        }
        else if(view ==  btnCommit){
            addDrp();
        }
        else if(view == this.bindBtn){
            this.bind();
        }
        else if(view == this.codeBtn){
            this.sendSms();
        }
        else if(view == this.backBtn){
            this.swich();
        }
        else if(view.getId() == R.id.btn_reset){
            doReset();
        }
    }

    /**
     * Clears only the add form (phone, name, level); the bind panel's code and remark are left as
     * they are.
     */
    private void doReset(){
        this.edPhone.setText("");
        this.edName.setText("");
        for(RadioButton btn:btnLevelArray){
            btn.setChecked(false);
        }
    }
    /**
     * True while the add form is showing and the bind panel is off to the right; every swich call
     * flips it.
     */
    private boolean miss = true;
    private void swich(){
        // Offsets come from the add panel's width and left edge: with width 720 and left 0,
        // showing the bind panel passes 0 to -720 for the add panel and 720 to 0 for the bind
        // panel, and the reverse passes the same pairs swapped.
        int w = this.addLayout.getWidth();
        int left = this.addLayout.getLeft();
        if(miss){
            Animator.translate(this.addLayout,left,-w,0f,0f,300);
            Animator.translate(this.bindLayout,left+w,left,0f,0f,300);
            // The bind panel is made visible only when sliding it in; sliding back just moves it
            // off to the right.
            this.bindLayout.setVisibility(View.VISIBLE);
        }
        else{
            Animator.translate(this.addLayout,-w,left,0f,0f,300);
            Animator.translate(this.bindLayout,left,left+w,0f,0f,300);
        }
        miss = !miss;
    }

    /**
     * Bound account found by checkPhone; sendSms and bind send its co_id.
     */
    private  DrpMsgModel drpMsgModel;

    private void checkPhone(final String phone){
        List<Object> ps = new ArrayList<Object>();
        ps.add(phone);
        JustRequestUtil.post(this,BaseActivity.URL,"CheckBindLoginId",ps,new RequestCallBack<DrpMsgModel>(){
            @Override
            public void onSuccess(final DrpMsgModel model) {
                // Only a reply with a login_id counts as an existing account; then the bind panel
                // is filled with name, creation time and phone before it slides in.
                if(model!=null&&model.login_id!=null) {
                    drpMsgModel = model;
                    bindedNameText.setText(getString(R.string.shangjiamingcheng)+"："+drpMsgModel.co_name);
                    createdDateText.setText(getString(R.string.chuangjianshijian)+"："+drpMsgModel.created);
                    bindedPhoneText.setText(getString(R.string.shoujihaoma)+"："+drpMsgModel.login_id);
                    swich();
                }

            }

            @Override
            public void onFailure(int code,String msg) {
                DialogJst.showError(AddDrpActivity.this,msg,3);
            }
        });
    }

    private void addDrp(){
        // Captured as final so the failure callback can look up the same number that was
        // submitted.
        final String phone = edPhone.getText().toString();
        String level = "";
        // The first checked button's tag is taken as the level.
        for(RadioButton btn:btnLevelArray){
            if(btn.isChecked()){
                level = (String)btn.getTag();
                break;
            }
        }

        // Only the level is required here; phone and name go to the server as entered.
        if(StringUtil.isEmpty(level)){
            ToastUtil.getInstance().showToast(getString(R.string.xuanzedengji));
            return;
        }

        // Fields go as one JSON string in the single request parameter.
        JSONObject jo = new JSONObject();
        jo.put("mobile", edPhone.getText().toString());
        jo.put("co_name", edName.getText().toString());
        jo.put("level",level);

        List<Object> ps = new ArrayList<Object>();
        ps.add(jo.toJSONString());
        JustRequestUtil.post(this,"/app/storefront/user/user.aspx","SaveDrp",ps,new RequestCallBack<String>(){
            @Override
            public void onSuccess(String object) {
                ToastUtil.getInstance().showToast(getString(R.string.caozuochenggong));
                edName.setText("");
                edPhone.setText("");
                // RESULT_OK tells the caller a distributor was added before the screen closes.
                setResult(RESULT_OK);
                close();
            }

            @Override
            public void onFailure(int code,String msg) {
                // A message containing this phrase means the phone is already registered, so
                // instead of an error the account is looked up and the bind panel is offered.
                if(msg.contains("已被注册")){
                    checkPhone(phone);
                }
                else {
                    DialogJst.showError(AddDrpActivity.this, msg, 3);
                }
            }
        });
    }

    /**
     * Seconds left on the SMS countdown, restored to 60 when the countdown ends.
     */
    private int leftSeconds = 60;
    /**
     * Each message lowers the count and, while it is above zero, sends itself again one second
     * later. The first message comes right after the SMS succeeds and shows 59; after 59 messages
     * the count reaches 0, and the label and clickability are restored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            leftSeconds--;
            if(leftSeconds>0){
                codeBtn.setText("剩余"+leftSeconds+"秒");
                sendEmptyMessageDelayed(0, 1000);
            }
            else{
                codeBtn.setText(getString(R.string.huoquyanzhengma));
                codeBtn.setClickable(true);
                leftSeconds = 60;
            }
        }
    };
    private void sendSms(){
        List<Object> ps = new ArrayList<Object>();
        ps.add(drpMsgModel.co_id);
        JustRequestUtil.post(this,"/app/storefront/drp/drp.aspx","SendSms",ps,new RequestCallBack(){
            @Override
            public void onSuccess(Object object) {
                System.out.println(object.toString());
                ToastUtil.getInstance().showToast("验证码已发送，请注意查收！");
                // Stops further taps during the countdown; the handler makes the button clickable
                // again at zero.
                codeBtn.setClickable(false);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int code,String msg) {
                DialogJst.showError(AddDrpActivity.this,msg,3);
            }
        });
    }

    /**
     * Requires a verification code, then sends the bound account's co_id, the code and the remark
     * as three parameters.
     */
    private void bind(){
        final String code = this.codeEdit.getText().toString();
        if(StringUtil.isEmpty(code)){
            ToastUtil.getInstance().showToast("请输入验证码");
            return;
        }
        List<Object>ps = new ArrayList<Object>();
        ps.add(this.drpMsgModel.co_id);
        ps.add(code);
        ps.add(this.remarkEdit.getText().toString());
        JustRequestUtil.post(this,"/app/storefront/user/user.aspx","SaveDrp",ps,new RequestCallBack(){
            @Override
            public void onSuccess(Object object) {
                System.out.println(object.toString());
                ToastUtil.getInstance().showToast(getString(R.string.caozuochenggong));
            }

            @Override
            public void onFailure(int code,String msg) {
                DialogJst.showError(AddDrpActivity.this,msg,3);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP while the bind panel is showing slides back and consumes the event; when miss
        // is true it falls through to default and the base class handles it.
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:
                if(!miss){
                    swich();
                    return true;
                }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on the bind panel returns to the add form instead of leaving the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK&& !miss){
            swich();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so the handler does not update the button after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
