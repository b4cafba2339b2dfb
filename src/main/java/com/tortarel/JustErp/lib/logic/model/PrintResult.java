/*
 * Carries a print outcome; ServicesPrint fills it with status 0 and a message on failure and
 * broadcasts both fields.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 打印结果，status 0 为失败
 */
public class PrintResult {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
