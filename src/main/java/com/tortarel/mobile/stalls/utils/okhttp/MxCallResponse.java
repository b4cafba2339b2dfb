package com.tortarel.mobile.stalls.utils.okhttp;

/**
 *接口数据通用模型
 */
public class MxCallResponse {
    /**
     * fastjson fills these from the reply JSON by field name; fields missing from the reply stay
     * null or false.
     */
    public String code;           //返回码
    public String data;           //数据
    public boolean hasNext;       //下一页
    public boolean success;       //请求成功
    public String message;         //错误信息
    public String now;             //服务器当前时间
}
