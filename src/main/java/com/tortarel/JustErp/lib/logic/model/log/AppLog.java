/*
 * Stores one pending log row in the app_log table, where type tells which kind of log data holds.
 * id has a getter but no setter.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 待上传的日志，data 为日志对象的 JSON，type 区分种类（0 崩溃，1 启动，2 接口请求）
 */
@Table(name = "app_log")
public class AppLog {

    @Id(column = "id")
    private int id;

    @Column(column = "type")
    private int type;

    @Column(column = "data")
    private String data;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
