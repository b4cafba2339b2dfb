/* Stand-in for the xUtils 2 HttpRequest (the library is not served by any registry): only the method enum the app names. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
