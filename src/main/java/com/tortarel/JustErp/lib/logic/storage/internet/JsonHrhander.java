/*
 * Callback contract for HTTP posts: subclasses must handle a parsed CallResponse and a failure
 * code with its message, while onFinish does nothing unless it is overridden.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

import com.tortarel.JustErp.lib.logic.model.CallResponse;

import org.apache.http.HttpResponse;

/**
 * HttpUtil.post 的回调：成功或失败之后总会调用 onFinish
 */
public abstract class JsonHrhander {

    public abstract void onSuccess(CallResponse result, HttpResponse response);

    public abstract void onFailure(String code, String errorMsg);

    public void onFinish() {
    }
}
