/*
 * Describes one API call for upload as a log. The shared fields come from BaseModel, and this
 * class adds the call's target, request and response payloads, outcome, and start and end times,
 * all as strings except the two flags.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * 接口请求日志
 */
public class ApiRequestModel extends BaseModel {

    private String app_name;
    private String url;
    private String url_method;
    private String method;
    private String request_data;
    private String response_data;
    /**
     * Defaults to false; only setSuccess changes it.
     */
    private boolean success;
    /**
     * A Boolean rather than a boolean, so null can mean it was never set; the constructor passes
     * isLocal through unchanged.
     */
    private Boolean is_local;
    private String start_time;
    private String end_time;

    public ApiRequestModel() {
    }

    /**
     * This constructor leaves url and success unset: url stays null and success stays false until
     * their setters are called.
     */
    public ApiRequestModel(String appName, String urlMethod, String method, String requestData, String responseData,
                           Boolean isLocal, String startTime, String endTime) {
        this.app_name = appName;
        this.url_method = urlMethod;
        this.method = method;
        this.request_data = requestData;
        this.response_data = responseData;
        this.is_local = isLocal;
        this.start_time = startTime;
        this.end_time = endTime;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_method() {
        return url_method;
    }

    public void setUrl_method(String url_method) {
        this.url_method = url_method;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequest_data() {
        return request_data;
    }

    public void setRequest_data(String request_data) {
        this.request_data = request_data;
    }

    public String getResponse_data() {
        return response_data;
    }

    public void setResponse_data(String response_data) {
        this.response_data = response_data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Boolean getIs_local() {
        return is_local;
    }

    public void setIs_local(Boolean is_local) {
        this.is_local = is_local;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
