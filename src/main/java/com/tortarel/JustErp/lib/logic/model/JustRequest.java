/*
 * Records one API call for the just_request table: what was sent, what came back, the timings, and
 * the user, device and app version it ran under. The class has setters only, so code fills it in
 * and passes it to the xUtils database layer, which maps each field to the column named in its
 * annotation.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 接口请求记录，存于用户库的 just_request 表
 */
@Table(name = "just_request")
public class JustRequest {

	@Id(column = "id")
	private int id;
	@Column(column = "requesturl")
	private String requesturl;
	@Column(column = "requestmethod")
	private String requestmethod;
	@Column(column = "postdata")
	private String postdata;
	@Column(column = "responsestr")
	private String responsestr;
	/**
	 * Kept as an int rather than a boolean, so the column holds whatever number the caller sets.
	 */
	@Column(column = "isSuccess")
	private int isSuccess;
	/**
	 * posttime, gettime and serruntime are plain longs set by the caller; this class does no unit
	 * conversion and no check between them.
	 */
	@Column(column = "posttime")
	private long posttime;
	@Column(column = "gettime")
	private long gettime;
	@Column(column = "serruntime")
	private long serruntime;
	@Column(column = "userid")
	private String userid;
	@Column(column = "username")
	private String username;
	@Column(column = "devicename")
	private String devicename;
	@Column(column = "androidversion")
	private String androidversion;
	@Column(column = "appversion")
	private String appversion;

	public void setRequesturl(String requesturl) {
		this.requesturl = requesturl;
	}

	public void setRequestmethod(String requestmethod) {
		this.requestmethod = requestmethod;
	}

	public void setPostdata(String postdata) {
		this.postdata = postdata;
	}

	public void setResponsestr(String responsestr) {
		this.responsestr = responsestr;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setPosttime(long posttime) {
		this.posttime = posttime;
	}

	public void setGettime(long gettime) {
		this.gettime = gettime;
	}

	public void setSerruntime(long serruntime) {
		this.serruntime = serruntime;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setAndroidversion(String androidversion) {
		this.androidversion = androidversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
}
