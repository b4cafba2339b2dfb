/*
 * Public-field result holder carrying a success flag, error details, raw return text and a payload
 * object.
 */
package com.tortarel.JustErp.lib.logic.model;

public class AjaxInfo {

    public boolean IsSuccess;
    public String ErrorCode;
    public String ErrorMsg;
    public String SrcReturnValue;
    public Object Obj;
    public String Message;
    public String ExceptionMessage;
}
