/* Stand-in for the xUtils 2 RequestParams (the library is not served by any registry): form fields sent as an
 * application/x-www-form-urlencoded (UTF-8) body by HttpUtils. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** name/value 对，按加入顺序 */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
