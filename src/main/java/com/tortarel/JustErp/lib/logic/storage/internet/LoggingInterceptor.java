/*
 * OkHttp interceptor whose intercept method returns null without calling chain.proceed.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        return null;
    }
}
