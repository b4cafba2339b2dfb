/*
 * Serializable user record with account, company and contact strings. Enabled and created arrive
 * as strings, and roles holds integer role ids.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserManageModel implements Serializable {

    public String u_id;
    public String name;
    public String login_id;
    public String co_id;
    public String co_name;
    public String enabled;
    public String mobile;
    public String srcroles;
    public String created;

    public ArrayList<Integer> roles;
}
