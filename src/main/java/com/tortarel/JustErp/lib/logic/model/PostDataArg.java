/*
 * Immutable key/value pair: both fields are set only in the constructor and have getters but no
 * setters.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 请求参数中的具名键值：OkRequestBuilder 把它放进表单体，而不是 Args 数组
 */
public class PostDataArg {

    private String key;
    private String value;

    public PostDataArg(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
