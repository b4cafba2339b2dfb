/*
 * Fetches messages from the server that are newer than the last stored message time and saves any
 * not already in the local Msg table. It reads that time from SysConfigDb, drops the fractional
 * seconds, and posts to the message endpoint with the user's cookies. On success the response has
 * its bare nulls blanked, the "msg" array is parsed, and each message is checked by gid. New
 * messages are saved and may advance a running latest time, which is written back once at the end
 * before a broadcast is sent. The caller's handler gets an empty Message after both success and
 * failure.
 */
package com.tortarel.mobile.stalls.modules.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SysConfigDb;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.OtherUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageLoadService {

	/**
	 * Each match is either a whole JSON string literal, escapes included, or the bare word null.
	 * Literals are written back unchanged and bare nulls become "", so {"a":null,"b":"null"} turns
	 * into {"a":"","b":"null"}. quoteReplacement keeps any $ or \ inside a literal from being read
	 * as a group reference.
	 */
	private static String blankNulls(String s) {
		Matcher m = Pattern.compile("\"(?:[^\"\\\\]++|\\\\.)*+\"|\\bnull\\b").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String g = m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(g.equals("null") ? "\"\"" : g));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static void updateMessage(final Context context,final Handler mHandle) {
		final SysConfigDb sys = new SysConfigDb(context);
		String msgLastTime = sys.getMsgUpTime();
		// Cuts the text at the first dot, so a stored time ending in ".123" is sent with whole
		// seconds only. A dot at index 0 is left alone, because the test is > 0.
		if(msgLastTime.indexOf(".")>0){
			int index = msgLastTime.indexOf(".");
			msgLastTime = msgLastTime.substring(0, index);
		}
		// The random 8-character tmp parameter makes each request URL unique, which works together
		// with the zero cache expiry set below.
		String url = MapiConfig.URL_ROOT + "/mobile/msg.aspx?t="+URLEncoder.encode(msgLastTime)+"&tmp="+StringUtil.randomStr(8);

		// Adds the "JustErp Android" marker to the user agent, and appends it at the end when the
		// agent text has no "Android" to replace.
		String userAgent = OtherUtils.getUserAgent(null).replace("Android",
				"JustErp Android");
		if (userAgent.indexOf("JustErp Android") < 0) {
			userAgent = userAgent + "JustErp Android";
		}
		
		// Cookies are looked up under the root URL with "https" changed to "http", so the lookup
		// key can differ from the scheme of the request URL.
		String postUrl = MapiConfig.URL_ROOT.replace("https", "http");
		
		HttpUtils http = new HttpUtils(userAgent);
		http.configCurrentHttpCacheExpiry(0);
		http.configCookieStore(CookieUtil.get(context, postUrl));

		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
	
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Milliseconds are written here and then dropped again before the next request is
				// built.
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				// Starts from the stored time and only moves forward, so the saved time never goes
				// backwards.
				Date currentTime = StringUtil.Str2Date(sys.getMsgUpTime());
				String resultStr = blankNulls(responseInfo.result);
				DebugLog.d(resultStr);
				JSONObject response = JSONObject.parseObject(resultStr);
				Object jsonArray = response.get("msg");
				List<Msg> list = JSON.parseArray(jsonArray+"",Msg.class);
				// A null list skips both the time update and the broadcast, but the handler is
				// still notified below.
				if(list != null){
					for(Msg msg : list){

						int count = 0;
						DbUtils db = DataBaseUtil.getDb(context);
						try {
							// Deduplicates by gid. If this query throws, count stays 0 and the
							// message is treated as new and saved.
							Cursor cursor = db.execQuery(new SqlInfo("select count(*) from Msg where gid=?  ",String.valueOf(msg.getGid())));
							cursor.moveToFirst();
							count = cursor.getInt(0);
							cursor.close(); 
						} catch (DbException e) {
							DebugLog.e(e.toString());
						} 
						try {
							if(count == 0){
								db.saveBindingId(msg); 
								Date msgTime = StringUtil.Str2Date(msg.getTime());
								// Only a message time later than the running maximum replaces it.
								if(msgTime.getTime()>currentTime.getTime())
									currentTime = msgTime;
								
							}
							
							final Cursor cursor = db.execQuery(String.format("select count(*) from Msg where read=%s ","0"));
							cursor.moveToFirst();
							@SuppressWarnings("unused")
							int unRead = cursor.getInt(0);
							cursor.close();
							
						} catch (DbException e) {
							DebugLog.e(e.toString());
						} 
							     
					}
 
					// The time is written once, after the whole batch, so a batch with no new
					// messages writes back the same time.
					sys.setMsgUpTime(sdf.format(currentTime));
					
					Intent it = new Intent("MESSAGE_NEW_NOTIFILE_RESULT");
					context.sendBroadcast(it);
				} 				
				if(mHandle != null){
					mHandle.sendMessage(new Message());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure sends the same empty Message as success, so the handler cannot tell the
				// two outcomes apart.
				if(mHandle != null){
					mHandle.sendMessage(new Message());
				}
			}
		});
	}
	
	
	
	
}
