/*
 * Base class callers extend to receive request results. The type argument a subclass fixes tells
 * ResponseHandle which class to parse ReturnValue into. An optional inner callback is told of
 * every success and failure before this one, and gets showDialog messages only when this callback
 * declines them.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

public abstract class RequestCallBack<T> {
	// 默认显示加载进度框，可用setforbidLoadingProgress关闭
	public boolean forbidLoadingProgress = false;
	/**
	 * Printed as a label beside each raw response in ResponseHandle.
	 */
	public String laoction;

	/** 是否禁止显示加载进度框,默认不禁止,true：forbid，不显示 **/
	public RequestCallBack setforbidLoadingProgress(boolean forbidLoadingProgress) {
		this.forbidLoadingProgress = forbidLoadingProgress;
		return this;
	}

	public abstract void onSuccess(T t);

	public abstract void onFailure(int code, String msg);

	/**
	 * 是否displayMessage，返回true表示已显示不用再显示
	 */
	public boolean showDialog(String msg) {
		// Returning false lets the message pass on to the inner callback, if one is set.
		return false;
	}

	RequestCallBack innerRequestCallBack;
	public RequestCallBack getInnerRequestCallBack() {
		return innerRequestCallBack;
	}
	public void setInnerRequestCallBack(RequestCallBack innerRequestCallBack) {
		this.innerRequestCallBack = innerRequestCallBack;
	}
}
