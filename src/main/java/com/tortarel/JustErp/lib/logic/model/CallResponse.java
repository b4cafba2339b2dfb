/*
 * Holds the server's standard response envelope; the public fields are named exactly like the JSON
 * keys, so the parser fills them by name without getters.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 服务端统一返回信封，由 fastjson 按字段名解析：
 * {"IsSuccess":bool,"ReturnValue":..,"Message":"..","ExceptionMessage":"..","GotoLogin":bool}
 */
public class CallResponse {

    public boolean IsSuccess;
    public boolean GotoLogin;
    public String Message;
    public String ExceptionMessage;
    /** 返回数据，可能是字符串、对象或数组 */
    public Object ReturnValue;
}
