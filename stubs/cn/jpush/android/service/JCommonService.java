/* Stand-in for the push SDK's JCommonService (the SDK is not served by any registry): an empty Service the app subclasses; it binds nothing. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
