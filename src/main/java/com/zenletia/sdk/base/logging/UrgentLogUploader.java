/*
 * Uploads stored low-level log records in batches of 50. fetchLogs queries LogStore, and upload
 * posts the records synchronously as one JSON array body to the URL that CodecUtils.decode returns
 * for SdkConstants.getUploadUrgentUrl(). LogManager.uploadUrgentLogs creates it and starts the
 * inherited fetch, post and delete cycle.
 */
package com.zenletia.sdk.base.logging;

import com.zenletia.internal.sdk.base.LogStore;
import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.http.HttpManager;

import java.util.List;

public class UrgentLogUploader extends LogManager.LogUploader {
    private final  LogManager logManager;

    public UrgentLogUploader(LogManager logManager) {
        logManager.super();
        this.logManager = logManager;
    }

    @Override
    public List<LogData> fetchLogs() {
        return LogStore.getInstance().queryLowLevel(50);
    }

    @Override
    public Object upload(List<LogData> logs) {
        String logStr =logManager.toJsonArrayString(logs);
        String url = CodecUtils.decode(SdkConstants.getUploadUrgentUrl());
        return HttpManager.getInstance().createRequest()
                .setUrl(url)
                .post().setJsonBody(logStr).executeSync();
    }
}
