/*
 * Reads an OkHttp response, decides between success and failure, and posts callbacks to the given
 * handler's thread. A 2xx body is expected to be a CallResponse JSON object, optionally prefixed
 * with "0|"; plain-text access denials, null results, expired logins and unsuccessful results
 * become failures. On success, ReturnValue is parsed into the type argument found by reflection on
 * the callback's subclass. Each callback posting reaches the inner callback before the caller's.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public class ResponseHandle {
	private Handler handler;
	@SuppressWarnings("rawtypes")
	private RequestCallBack callBack;
	private boolean isAllowReturnValue;

	public ResponseHandle(Handler handler,
			@SuppressWarnings("rawtypes") RequestCallBack callBack,
			boolean isAllowReturnValue) {
		this.handler = handler;
		this.callBack = callBack;
		this.isAllowReturnValue = isAllowReturnValue;
	}

	public void handleResponse(Response response) {
		try {
			// The body can be read only once, so its text is kept in responseStr for the rest of
			// the method.
			String responseStr = response.body().string();

			System.out.println("=====================================================================================================================");
			System.out.println(callBack.laoction + "=="
					+ responseStr.replace("\\", ""));
			System.out.println("==========================================================================================================================================================================");
			// Any non-2xx status logs the body and reports a fixed failure text without parsing.
			if (!response.isSuccessful()) {
				responseStr = responseStr.trim();
				MyLog.e("responseStr", responseStr);
				callBackFailure("请求失败，接口服务出现异常");
			} else {
				responseStr = responseStr.trim();
				// 有些文件被限制导致提示没有访问权限
				if (responseStr.startsWith("您没有访问")) {
					callBackFailure(responseStr);
				} else {
					// E.g. "0|{...}" becomes "{...}".
					if (responseStr.startsWith("0|")) {
						responseStr = responseStr.substring(2);
					}
					CallResponse result = JSONObject.parseObject(responseStr,
							CallResponse.class);
					if (result == null) {
						callBackFailure("服务器请求异常");
					} else if (result.GotoLogin) {
						// 去登陆
						callBackFailure("用户登录信息已失效，请重新登录");
					} else if (result.IsSuccess) {// 成功獲取數據
						// A null or empty ReturnValue delivers "" without type parsing.
						if (result.ReturnValue == null
								|| StringUtil.isEmpty(result.ReturnValue
										.toString())) {
							callBackSuccess("");
						} else {
							handleSuccessData(result.ReturnValue.toString());
						}
						// Both posts go to the same handler in order, so the message is shown
						// after onSuccess has run.
						if (!StringUtil.isEmpty(result.Message)) {
							callBackShowDialog(result.Message);
						}
					} else {
						handleFailData(result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors and reflection cast errors from the helpers below also end here as a
			// failure.
			callBackFailure("服务器数据异常:" + (e == null ? "" : e.getMessage()));
		}

	}

	/** 处理返回成功项，判断返回类型 **/
	@SuppressWarnings({ "rawtypes" })
	private void handleSuccessData(String result) {
		// E.g. new RequestCallBack<List<User>>(){} gives RequestCallBack<List<User>>, which
		// resolves to User; a raw subclass gives no class, so the raw string is delivered.
		Type t = callBack.getClass().getGenericSuperclass();
		Class entityClass = getRecursiveTypeClass(t);
		if (entityClass == null) {
			callBackSuccess(result);
		} else {
			StringUtil.JSON_TYPE json_type = StringUtil.getJsonType(result);
			// An object becomes one entity, an array a List of entities; unparseable text is
			// delivered as the raw string.
			switch (json_type) {
			case JSON_TYPE_NULL:
				callBackSuccess("");
				break;
			case JSON_TYPE_OBJECT:
				callBackSuccess(JSONObject.parseObject(result, entityClass));
				break;
			case JSON_TYPE_ARRAY:
				callBackSuccess(JSONObject.parseArray(result, entityClass));
				break;
			case JSON_TYPE_ERROR:
				callBackSuccess(result);
				break;
			}
		}
	}

	/** 处理返回失败项 **/
	private void handleFailData(CallResponse result) {
		// ExceptionMessage is preferred, then Message, then a fixed fallback text.
		String message = result.ExceptionMessage;
		if (StringUtil.isEmpty(message))
			message = result.Message;
		if (StringUtil.isEmpty(message)) {
			message = "服务器开了个小差";
		}
		callBackFailure(message);
	}

	@SuppressWarnings("rawtypes")
	private Class getRecursiveTypeClass(Type t) {
		// Follows the first type argument down through nested generics, e.g. List<User> yields
		// User; a non-parameterized type yields null.
		Class entityClass = null;
		if (t instanceof ParameterizedType) {
			Type[] p = ((ParameterizedType) t).getActualTypeArguments();
			Type temp = p[0];
			if (temp instanceof ParameterizedType) {
				entityClass = getRecursiveTypeClass(temp);
			} else {
				// A type argument that is not a Class, such as a type variable, throws
				// ClassCastException here.
				entityClass = (Class) p[0];
			}
		}
		return entityClass;
	}

	/** 回调，不等待的提示信息 **/
	private void callBackShowDialog(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A true return from the caller's showDialog keeps the inner callback from
					// showing it too.
					boolean b = callBack.showDialog(msg);
					if (!b && callBack.getInnerRequestCallBack() != null) {
						callBack.getInnerRequestCallBack().showDialog(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void callBackSuccess(final Object object) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					// Inner callback first, then the caller, both on the handler's thread.
					if (callBack.getInnerRequestCallBack() != null) {
						callBack.getInnerRequestCallBack().onSuccess(object);
					}
					callBack.onSuccess(object);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception thrown by either onSuccess becomes a failure callback, so a
					// caller may see onSuccess followed by onFailure.
					callBackFailure("数据解析异常:"
							+ (e == null ? "" : e.getMessage()));
				}
			}
		});
	}

	/** 回调失败信息 **/
	@SuppressWarnings("unchecked")
	private void callBackFailure(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The failure code is always 0; only the message differs.
					if (callBack.getInnerRequestCallBack() != null) {
						callBack.getInnerRequestCallBack().onFailure(0, msg);
					}
					callBack.onFailure(0, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
