/*
 * Turns a path, a server method name and an argument list into a form-encoded OkHttp POST.
 * Positional arguments are packed into a JSON object with Method, CallControl and Args, sent in
 * the __CALLBACKPARAM field, while PostDataArg items become form fields of their own. Login state
 * in JustSP decides the u__ and owner_co_id fields, and the same preferences choose the URL root.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkRequestBuilder {
	private JustSP mSp;
	private String afterUrl, method;
	private List<Object> dataList;

	public OkRequestBuilder(JustSP mSp, String afterUrl, String method,
			List<Object> dataList) {
		this.mSp = mSp;
		this.afterUrl = afterUrl;
		this.method = method;
		this.dataList = dataList;
	}

	public Request getOkRequest() {
		String requestUrl = getUrl(afterUrl);
		HashMap<String, String> parameterMap = dataList2Map(method, dataList);
		// 日志中隐藏用户验证信息
		HashMap<String, String> logMap = new HashMap<String, String>(parameterMap);
		if (logMap.containsKey("u__")) {
			logMap.put("u__", "***");
		}
		// Backslashes are stripped so the escaped JSON reads cleanly in the log.
		Log.e("JustRequestUtil", "requestUrl=" + requestUrl
				+ "      parameterMap="
				+ logMap.toString().replace("\\", ""));
		return buildOkRequest(requestUrl, parameterMap);
	}

	private HashMap<String, String> dataList2Map(String method, List<Object> data) {
		HashMap<String, String> body = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		json.put("Method", method);
		json.put("CallControl", "{page}");
		JSONArray argsArr = new JSONArray();
		if (data != null) {
			for (Object value : data) {
				// Nulls stay in Args so later arguments keep their positions.
				if (value == null) {
					argsArr.add(value);
				} else if (value.getClass().getName().indexOf("PostDataArg") >= 0) {
					// Such items are left out of Args; a repeated key keeps only the last value.
					PostDataArg pData = (PostDataArg) value;
					body.put(pData.getKey(), pData.getValue());
				} else {
					argsArr.add(value);
				}
					
			}
		}
		json.put("Args", argsArr);

		// These fields are put after the loop, so they overwrite any PostDataArg with the same
		// key.
		body.put("__CALLBACKPARAM", json.toJSONString());
		body.put("__CALLBACKID", "ACall1");
		body.put("__VIEWSTATE", "");
		// Logged in: u__ holds the stored ReturnValue setting; logged out: u__ is empty and
		// owner_co_id is not sent.
		if (mSp.isLogin()) {
			// 用户验证信息
			body.put("u__", mSp.getJustSetting("ReturnValue"));
			body.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
		} else {
			body.put("u__", "");
		}
		return body;
	}

	public String getUrl(String afterUrl) {
		String headUrl = MapiConfig.URL_ROOT;
		// The release root is used only outside test mode with RELEASE_IS_FLAG equal to "true"; no
		// separator is inserted before afterUrl.
		if (!mSp.getIsTest()
				&& mSp.getJustSetting("RELEASE_IS_FLAG").equals("true")) {
			headUrl = "https://203.0.113.10";
		}
		return headUrl + afterUrl;
	}

	private Request buildOkRequest(String url, HashMap<String, String> body) {
		// A null map yields a POST with an empty form; field order follows HashMap iteration.
		if (body == null)
			body = new HashMap<String, String>();
		FormBody.Builder builder = new FormBody.Builder();
		Set<String> keySet = body.keySet();
		for (String key : keySet) {
			builder.add(key, body.get(key));
		}
		RequestBody requestBody = builder.build();
		return new Request.Builder().url(url).post(requestBody).build();
	}
}
