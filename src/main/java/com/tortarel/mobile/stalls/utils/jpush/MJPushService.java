/*
 * Extends the JPush common service unchanged, adding no behavior of its own.
 */
package com.tortarel.mobile.stalls.utils.jpush;

import cn.jpush.android.service.JCommonService;

public class MJPushService extends JCommonService {

}
