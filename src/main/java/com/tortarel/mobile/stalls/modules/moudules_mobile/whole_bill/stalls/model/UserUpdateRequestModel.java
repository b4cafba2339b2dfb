/*
 * Serializable holder of user fields whose toString renders the whole object as JSON through
 * fastjson, so string concatenation or logging produces that JSON rather than the default Object
 * text.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UserUpdateRequestModel implements Serializable {
    public String login_id;
    public String name;
    public String mobile;
    public boolean enabled;
    public String password;
    public String roles;


    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
