/* Stand-in for the xUtils 2 ResponseInfo (the library is not served by any registry): status, headers and the body of a response. */
package com.lidroid.xutils.http;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    private final Header[] headers;

    public ResponseInfo(int statusCode, Header[] headers, T result) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.result = result;
    }

    /** 名称不区分大小写；没有时返回空数组 */
    public Header[] getHeaders(String name) {
        List<Header> list = new ArrayList<Header>();
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) list.add(h);
        }
        return list.toArray(new Header[0]);
    }
}
