/*
 * Adds typed accessors for login state, user identity and device options on top of the string
 * store. Most flags are stored as strings and compared against "true" or "false", while isTest
 * uses a real boolean entry. Login is judged by the "ReturnValue" key, which loginOut removes
 * along with the "login" flag.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.util.Log;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class JustSP extends AbstractSP
{

    public static  boolean isExist = false;
    public JustSP(Context context)
    {
        super(context);
    }
    
    public boolean isLogin()
    {
        // Logged in means "ReturnValue" holds a non-empty string. updateLoginFlag writes a
        // different key and does not by itself make this true.
        String result = getJustSetting("ReturnValue");
        return (!StringUtil.isEmpty(result));
    }
    
    public void updateLoginFlag()
    {
        addJustSetting("login", "login");
    }

    public void  updateIsTest(boolean isTest){
        sharedPreferences.edit().putBoolean("isTest",isTest).commit();
    }

    public boolean getIsTest(){
        return sharedPreferences.getBoolean("isTest",false);
    }
    
    public void loginOut()
    {
        removeJustSetting("ReturnValue");
        // Both keys are cleared, so isLogin returns false afterwards.
        sharedPreferences.edit().remove("login").commit();
    }
    
    public void updateUserInfo(String ulid, String uid, String uconame, String uname)
    {
        Log.i("justerp", String.format("updateUserInfo ulid=%s,uid=%s,uconame=%s,uname=%s", ulid,uid,uconame,uname));
        // The four fields are chained on one editor, so they are written together in a single
        // commit.
        sharedPreferences.edit().putString("ulid", ulid)
        .putString("uid", uid)
        .putString("uconame", uconame)
        .putString("uname", uname).commit();
    }
    
    public String getUserName()
    {
        return sharedPreferences.getString("uname", "");
    }
    
    public String getUserCoName()
    {
        return sharedPreferences.getString("uconame", "");
    }
    
    public String getUserLid()
    {
        return sharedPreferences.getString("ulid", "");
    }
    
    public String getUserID()
    {
        return sharedPreferences.getString("uid", "");
    }
    
    public String getUserCID()
    {
        return sharedPreferences.getString("ucoid", "");
    }
    
    public void cleanUser(){
    }



    //设备类型设置
    //true 表示pda
    public boolean isPdaDevice(){
        // Defaults to true: an unset key reads as "", which is not "false", so only an explicit
        // "false" selects a non-PDA device.
        return !getJustSetting("isPdaDevice").equals("false");
    }

    public void setSelectDevice(String  value){
        addJustSetting("isPdaDevice",value);
    }

    public boolean isInputType(){
        // Uses the same default-true rule as isPdaDevice, so an unset key counts as enabled.
        return !getJustSetting("SYSTEM_isInputType").equals("false");
    }

    public void setInputType(String value){
        addJustSetting("SYSTEM_isInputType", value);
    }

    public boolean isPrintSetting(){
        // Has the opposite default: only the exact string "true" enables this, so an unset key or
        // "TRUE" gives false.
        return getJustSetting("SYSTEM_isPrintSetting").equals("true");
    }

    public void setPrintingSetting(String value){
        addJustSetting("SYSTEM_isPrintSetting", value);
    }

    public void setDeviceSoundType(String value){
        addJustSetting("DeviceSoundType",value);
    }

    public boolean getDeviceSoundType(){
       return  getJustSetting("DeviceSoundType").equals("true");
    }

    /**
     * 保存蓝牙地址
     * @param address 地址
     */
    public void saveBlueAddress(String address) {
        addJustSetting("system_blueAddress",address);
    }

    public String getBlueAddress(){
       // Returns "" when no address has been saved.
       return getJustSetting("system_blueAddress");
    }
}
