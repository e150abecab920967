package com.zenletia.sdk.base.bean;

/**
 * One stored log record (table LOG_DATA); the fields are the columns in this order.
 */
public class LogData {
    public long id;
    public String content;
    public int level;
    public long creTime;
    public long modTime;

    public LogData() {
    }
}
