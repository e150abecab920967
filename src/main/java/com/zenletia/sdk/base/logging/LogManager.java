/*
 * Collects SDK error logs and uploads them in batches. init builds a device and app profile once.
 * Each log call then queues work on a single-threaded log executor, which copies that profile,
 * adds the current IP and the event fields, and inserts a LogData row into LogStore. Uploads go
 * through the inner LogUploader: fetches and deletes run on the log executor, and network posts
 * run on a separate single-threaded upload executor. The cycle repeats until a fetch is empty or
 * three posts in a row fail. init must run before any log or upload call, because it creates the
 * executors, the Gson instance and the profile.
 */
package com.zenletia.sdk.base.logging;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenletia.internal.sdk.base.LogStore;
import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.sdk.base.ProcessInfo;
import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.RequestInfo;
import com.zenletia.sdk.base.http.ResponseError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogManager {
    private Logger logger= new Logger("LogManager");
    /**
     * Single worker thread for every LogStore insert, query and delete made by this class, so log
     * writes and uploader fetches from here run one after another, never at once.
     */
    private ThreadPoolExecutor logExecutor;
    /**
     * Separate single thread for the blocking HTTP posts, so a slow upload does not hold up queued
     * log writes.
     */
    private ThreadPoolExecutor uploadExecutor;
    /**
     * Device and app fields shared by every record. They are filled in init and afterwards only
     * deep-copied, never changed.
     */
    private JsonObject baseLog;
    private Gson gson;
    private static LogManager instance;

    /**
     * At most one uploader of each kind is in progress; a new one replaces it only once the
     * previous one has finished.
     */
    private LogUploader errorUploader;
    private LogUploader urgentUploader;


    private LogManager(){
    }

    public void init(Context context){
        // Core and maximum sizes are both 1 with an unbounded deque, so tasks run one at a time in
        // submission order and none is rejected. The keep-alive does not end that core thread,
        // because core timeout is not enabled.
        this.logExecutor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        this.uploadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        this.gson = new Gson();

        //初始化通用的日志记录信息
        this.baseLog = new JsonObject();
        this.baseLog.addProperty("manufacturer", Build.MANUFACTURER);
        this.baseLog.addProperty("product", Build.PRODUCT);
        this.baseLog.addProperty("brand", Build.BRAND);
        this.baseLog.addProperty("model", Build.MODEL);
        this.baseLog.addProperty("board", Build.BOARD);
        this.baseLog.addProperty("device", Build.DEVICE);
        this.baseLog.addProperty("fingerprint", Build.FINGERPRINT);
        this.baseLog.addProperty("hardware", Build.HARDWARE);
        this.baseLog.addProperty("host", Build.HOST);
        this.baseLog.addProperty("display", Build.DISPLAY);
        // The id field holds whatever ProcessInfo.getChannelName returns for this context.
        this.baseLog.addProperty("id", ProcessInfo.getInstance().getChannelName(context));
        this.baseLog.addProperty("serial", Build.SERIAL);
        this.baseLog.addProperty("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        this.baseLog.addProperty("android_version", Build.VERSION.RELEASE);
        this.baseLog.addProperty("language", Locale.getDefault().getLanguage());

        String appVersionCode = String.valueOf(SdkCore.getInstance().getVersionCode());
        baseLog.addProperty("app_version_code", appVersionCode);
        baseLog.addProperty("app_version_name", SdkCore.getInstance().getVersionName());
        baseLog.addProperty("app_name", SdkCore.getInstance().getAppName());
        baseLog.addProperty("package_name", context.getPackageName());

        baseLog.addProperty("sdk_version",SdkCore.getInstance().getSdkVersion());

        logger.debug("init: "+"baseLog: "+baseLog);

    }

    //接口调用失败的异常
    public void logApiException(final int level,final int code,final RequestInfo requestInfo,final ResponseError error){
        // Formatting runs on the log thread, so the caller returns at once. The title is the first
        // non-empty of error.message and the cause's message, or "Unknown error" when there is no
        // cause. When only a cause exists, its message may itself be null. The description lists
        // the request fields and the raw response, then the cause's stack trace if there is one.
        this.logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String exceptionTip = "";

                if (!TextUtils.isEmpty(error.message)) {
                    exceptionTip = error.message;
                } else if (error.cause != null) {
                    exceptionTip = error.cause.getMessage();
                } else {
                    exceptionTip = "Unknown error";
                }


                StringBuilder stringBuilder= new StringBuilder();
                stringBuilder.append("Url: ").append(requestInfo.url).append('\n');
                stringBuilder.append("RequestMethod: ").append(requestInfo.method).append('\n');
                stringBuilder.append("ContentType: ").append(requestInfo.contentType).append('\n');
                stringBuilder.append("ParamsBody: ").append(requestInfo.paramsText).append('\n');
                stringBuilder.append("Base64Body: ").append(requestInfo.bodyBase64).append('\n');
                stringBuilder.append("Response: ").append(error.rawBody).append('\n');
                if (error.cause != null) {
                    stringBuilder.append("Exception: ").append('\n');
                    stringBuilder.append(formatStackTrace(error.cause));
                }
                String description = stringBuilder.toString();

                // Stored with exception type api_exception, whatever level the caller passes.
                saveLog(level,code,"api_exception", exceptionTip,description);
            }
        });
    }

    //处理普通的异常
    public void logAsyncWithThrowable(final int level ,final int code, final String exceptionType, final String title, final Throwable cause){
        // The stack trace is formatted on the log thread; cause must be non-null, because
        // printStackTrace is called on it.
        this.logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveLogWithThrowable(level ,code,exceptionType,title,cause);
            }
        });
    }

    //处理普通的异常
    public void logAsyncWithException(final int level ,final int code, final String exceptionType, final Throwable cause){
        // The title becomes cause.getMessage(), which can be null, and the description becomes the
        // stack trace.
        this.logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveLogWithException(level,code,exceptionType,cause);
            }
        });
    }

    //通用的被动提交日志
    public void logAsync(final int level ,final int code, final String exceptionType, final String title, final String description){
        this.logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveLog(level,code,exceptionType,title,description);
            }
        });
    }

    /**
     * 保存日志
     * level : 日志等级
     * code: 错误代码
     * exceptionType: 异常类型 api_exception sdk_exception
     * title: 异常标题
     * description: 异常描述（堆栈）或接口返回
     */
    private long saveLog( int level,int code, String exceptionType, String title, String description){
        // Each record starts from a fresh copy of the profile plus the IP at this moment.
        JsonObject logJson = getBaseInfo();
        // Seconds since the epoch, while creTime and modTime below are milliseconds; e.g.
        // 1700000000123 ms is stored here as 1700000000.
        logJson.addProperty("exception_time", System.currentTimeMillis()/1000L);
        logJson.addProperty("exception_type", exceptionType);
        logJson.addProperty("exception_info", title);
        logJson.addProperty("exception_description", description);
        logJson.addProperty("code", code);


        LogData log = new LogData();
        // The row stores the finished JSON as text; toJsonArrayString parses it back when
        // uploading.
        log.content = logJson.toString();
        log.creTime = log.modTime = System.currentTimeMillis();
        log.level = level;

        logger.debug(String.format("log: %s,%s,%s,%s",level,code,exceptionType,title));
        // The returned value comes from LogStore.insertLog; the queued log runnables ignore it.
        return LogStore.getInstance().insertLog(log);
    }

    private long saveLogWithThrowable( int level,int code, String exceptionType, String tipMessage, Throwable cause){
        String stackTrace = formatStackTrace(cause);
        return saveLog(level,code,exceptionType,tipMessage,stackTrace);
    }

    private long saveLogWithException( int level,int code, String exceptionType, Throwable cause){
        String message = cause.getMessage();

        return saveLogWithThrowable(level,code,exceptionType,message,cause);
    }

    /**
     * Writes the full stack trace, including its chain of causes, into a string through a
     * PrintWriter over a StringWriter, then closes both quietly once the text has been taken.
     */
    private String formatStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        pw.flush();
        sw.flush();
        String stackTrace = sw.toString();
        StreamUtil.closeQuietly(pw);
        StreamUtil.closeQuietly(sw);
        return stackTrace;
    }

    private JsonObject getBaseInfo(){

        // The deep copy means adding ip and the event fields never alters the shared baseLog.
        JsonObject logJson= this.baseLog.deepCopy();

        // 每条日志记录时补充当前IP
        logJson.addProperty("ip", SdkCore.getInstance().getPublicIp());
        return  logJson;
    }

    /**
     * Package-private for the uploaders. Each row's stored text is parsed back into JSON, so two
     * rows become [{...},{...}] rather than an array of quoted strings.
     */
    String toJsonArrayString(List<LogData> logs){
        JsonArray array = new JsonArray();
        for (LogData log : logs) {
            array.add(gson.fromJson(log.content, JsonElement.class));
        }
        return array.toString();
    }

    public void uploadUrgentLogs() {
        logger.debug("uploadUrgentLogs...");

        // While a previous urgent uploader is still unfinished, this call does nothing; a finished
        // or absent one is replaced.
        if (urgentUploader != null && !urgentUploader.finished) {
            return;
        }

        // Unlike uploadErrorLogs, urgent upload has no config switch and uses a fixed batch size.
        this.urgentUploader = new UrgentLogUploader(this);

        logger.debug("uploadUrgentLogs: "+"start");
        this.urgentUploader.start();
    }

    public void uploadErrorLogs(){
        logger.debug("uploadErrorLogs...");

        if (errorUploader != null && !errorUploader.finished) {
            //正在处理...
            return;
        }

        // Any value other than err_log equal to 1 leaves error log upload off.
        boolean enable = SdkCore.getInstance().getConfig().getChild("err_log").optInt(0) == 1;
        if (!enable) {
            //未开启错误日志上传
            return;
        }

        // Batch size comes from err_log_size. Zero or negative, including the default of 0, falls
        // back to 50 records per fetch.
        int size = SdkCore.getInstance().getConfig().getChild("err_log_size").optInt(0);
        if(size<=0){
            size = 50;
        }

        this.errorUploader=new ErrorLogUploader(this,size);
        logger.debug("uploadErrorLogs: "+"start");
        this.errorUploader.start();
    }

    /**
     * Lazily created singleton; init still has to be called on it before use.
     */
    public static LogManager getInstance(){
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * An inner class, so each uploader uses its LogManager's executors. Subclasses supply
     * fetchLogs, which runs on the log thread, and upload, which runs on the upload thread. An
     * uploader is single use: once finished, start does nothing, and LogManager creates a new one.
     */
    public abstract  class LogUploader{
         boolean running=false;
         boolean finished=false;

        public void start(){
            // A second start while running, or any start after finishing, returns without queuing
            // anything.
            if(running || finished){
                return;
            }
            running=true;
            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadLogs();
                }
            });
        }

        public abstract List<LogData> fetchLogs();
        public abstract Object upload(List<LogData> logs);

        /**
         * A null or empty fetch ends the cycle normally and marks the uploader finished.
         */
        private  void loadLogs(){
            logger.debug("loadLogs ...");

            List<LogData> logs = fetchLogs();
            if(logs==null || logs.size()==0){
                logger.debug("loadLogs: "+"empty");
                running=false;
                finished=true;
                return;
            }
            logger.debug("loadLogs: "+logs.size());
            uploadLogs(logs);
        }

        private void uploadLogs(final List<LogData> logs){
            // 提交了网络请求，需要切换到网络请求线程处理
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Object response = null;
                    boolean success = false;
                    int count = 3;
                    while (!success && (count > 0)) {
                        count--;
                        logger.debug("uploadLogs ...");
                        response= upload(logs);
                        if(response instanceof ApiResult){
                            logger.debug("uploadLogs: "+(((ApiResult) response).text));
                            success=true;
                        }else{
                            logger.error("uploadLogs: "+(((ResponseError) response).rawBody),
                                    ((ResponseError) response).cause);
                        }
                    }
                    // On success, deletion and the next fetch go back to the log thread. After
                    // three failures the uploader finishes and leaves the rows in LogStore.
                    if (success) {
                        //删除日志记录
                        deleteLogs(logs);
                    } else {
                        // 失败啦
                        running=false;
                        finished=true;
                    }
                }
            });
        }

        /**
         * Deletes, by id, only the rows just posted, then calls loadLogs again on the same thread.
         * Batches therefore repeat until a fetch is empty or a batch fails three times.
         */
        private void deleteLogs(final List<LogData> logs){
            // 删除已上传的日志，切换到logExecutor处理
            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long[] longArr = new long[logs.size()];
                    for (int i = 0, i_len = logs.size(); i < i_len; i++) {
                        longArr[i] = logs.get(i).id;
                    }
                    logger.debug("deleteLogs: "+Arrays.toString(longArr));

                    LogStore.getInstance().deleteLogs(longArr);

                    //重新开始获取日志
                    loadLogs();
                }
            });
        }
    }
}
