/*
 * Stores string settings in one private SharedPreferences file named by JUST_SYSTEM_CONFIG.
 * Subclasses reuse the protected sharedPreferences field and the add, get and remove helpers, each
 * of which works on a single key.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class AbstractSP
{
    private String JUST_SYSTEM_CONFIG = "JUST_SYSTEM_CONFIG";
    protected SharedPreferences sharedPreferences;
    protected Context context;
    public static final String KEY_PAYTYPE = "payType";
    public static final String KEY_PURCHASE_SEARCH_MODEL = "purchaseSearchModle";
    public static String KEY_ECHO_SNS = "key_echo_sns";
    public static final String KEY_SCAN_EMS = "scanEms";
    public static final String KEY_LOCK_MOVE_BOX = "moveBoxLock";
    
    public AbstractSP(Context context)
    {
        this.context = context.getApplicationContext();
        // All instances open the same file name, so a setting written through one instance can be
        // read through any other.
        sharedPreferences = context.getSharedPreferences(JUST_SYSTEM_CONFIG,
                Context.MODE_PRIVATE);
        
    }
    
    public void addJustSetting(String key, String data)
    {
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString(key, data);
        // commit writes synchronously before returning, so a get right after add sees the new
        // value.
        mEditor.commit();
    }
    
    public String getJustSetting(String key)
    {
        // An absent key yields "" rather than null, so callers can call equals on the result
        // directly.
        String lang = sharedPreferences
                .getString(key, "");
        
        return lang;
    }

    public void removeJustSetting(String key){
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.remove(key);
        mEditor.commit();
    }
}
