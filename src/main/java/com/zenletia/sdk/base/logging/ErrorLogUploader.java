/*
 * Uploads stored middle-level log records in batches of at most limit rows. fetchLogs reads them
 * from LogStore, and upload turns them into one JSON array text with LogManager.toJsonArrayString
 * and posts it synchronously as the form parameter resource. The inherited LogUploader cycle in
 * LogManager calls both methods.
 */
package com.zenletia.sdk.base.logging;

import com.zenletia.internal.sdk.base.LogStore;
import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.http.HttpManager;

import java.util.List;

public class ErrorLogUploader extends LogManager.LogUploader {
    private final  LogManager logManager;
    private final  int limit;

    public ErrorLogUploader(LogManager logManager,int limit) {
        // logManager.super() binds this inner LogUploader to the given LogManager, so start() uses
        // that manager's executors.
        logManager.super();
        this.logManager = logManager;
        this.limit=limit;
    }

    @Override
    public List<LogData> fetchLogs() {
        return LogStore.getInstance().queryMidLevel(limit);
    }

    @Override
    public Object upload(List<LogData> logs) {
        String logStr =logManager.toJsonArrayString(logs);
        String url = CodecUtils.decode(SdkConstants.getUploadLogUrl());
        return HttpManager.getInstance().createRequest()
                .setUrl(url)
                .post()
                .putParam("version","1.0.2")
                .putParam("resource",logStr).executeSync();
    }
}
