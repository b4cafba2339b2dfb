/* Stand-in for the xUtils 2 OtherUtils (the library is not served by any registry): the browser-like User-Agent HttpUtils sends. */
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class OtherUtils {
    /** context 可为 null */
    public static String getUserAgent(Context context) {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.ROOT)
                + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry().toLowerCase(Locale.ROOT));
        return String.format("Mozilla/5.0 (Linux; U; Android %s; %s; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
                Build.VERSION.RELEASE, lang, Build.MODEL, Build.ID);
    }
}
