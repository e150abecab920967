/*
 * Builds and runs one HTTP call with HttpURLConnection through chained setters, then executes it
 * once. executeSync returns either an ApiResult or a ResponseError, and executeAsync runs that
 * same method on the pool and posts the outcome to the callback on the main thread. With useCache
 * set, each successful parse is written to AssetCache under a key built from the method and URL
 * plus the joined keys. When a call fails, a cached response is returned in its place, with the
 * error attached. With checkStatus set, the body is expected to be a JSON envelope holding status,
 * msg and data fields.
 */
package com.zenletia.sdk.base.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zenletia.sdk.base.logging.JsonWrapper;
import com.zenletia.sdk.base.logging.Logger;
import com.zenletia.sdk.base.logging.RequestParams;
import com.zenletia.sdk.base.logging.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest {

    public Context context;
    public HttpCallback callback;

    /**
     * Built lazily from keys and kept once built, so later changes to keys have no effect.
     */
    public String joinedKeys;
    /**
     * Defaults to the method and URL on first cache use; for example, GET and /a give "GET /a".
     */
    public String mainKey;
    public String assetName;
    public boolean useCache;
    /**
     * When set, executeSync returns this error after a pause, without any network or cache access.
     */
    public ResponseError presetError;
    /**
     * Remembered result of loadCache, guarded by synchronizing on this request.
     */
    public ParseResult cachedResult;

    /**
     * Set once execution passes the preset-error check; a second executeSync then throws.
     */
    public boolean started;
    public RequestInfo requestInfo;

    public String url;
    public String contentType;
    public String method;
    public byte[] body;
    public List<String> keys;
    public Map<String, String> params = new HashMap();

    /**
     * Passed to RequestParams.addCommonParams when common parameters are added.
     */
    public boolean persistParams = true;
    /**
     * Enables reading status and msg from a JSON body; when off, any 200 body is a success.
     */
    public boolean checkStatus = true;
    public boolean signParams = true;

    public ResponseParser parser = new DecodingParser(false);
    /**
     * Milliseconds, cast to int when applied to the connection.
     */
    public long readTimeout = 5000;
    public long connectTimeout = 5000;

    public TaskExecutor taskRunner;
    public Logger logger;
    public AssetCache assetCache;

    public HttpRequest(Context context, TaskExecutor taskRunner, AssetCache assetCache) {
        logger = new Logger("HttpApi");
        this.context = context;
        this.taskRunner = taskRunner;
        this.assetCache = assetCache;
    }

    /**
     * Once computed, the key stays fixed even if the method or URL changes later.
     */
    private String cacheKey() {
        if (mainKey == null) {
            mainKey = method + " " + url;
        }

        return mainKey;
    }

    /**
     * The callback is read when the task runs on the main thread, so a callback set after
     * execution still receives the result. A null callback drops the result.
     */
    private void deliverError(final ResponseError error) {
        this.taskRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callbackOf(HttpRequest.this) != null) {
                    callbackOf(HttpRequest.this).onError(HttpRequest.this, error);
                }
            }
        });
    }

    /**
     * Skips empty keys and leaves a trailing space; for example, ["a", "", "b"] gives "a b ". A
     * null or empty list leaves the field null, so the work is redone on each call.
     */
    private String joinKeys() {
        if (joinedKeys == null) {
            if (keys != null && keys.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        sb.append(key).append(" ");
                    }
                }
                joinedKeys = sb.toString();
            }
        }

        return joinedKeys;
    }

    /**
     * A null result is not remembered, so the next call tries the cache again. Without a URL and
     * method nothing is looked up.
     */
    private ParseResult loadCache() {
        synchronized (this) {
            if (cachedResult == null) {
                if (useCache && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(method)) {
                    String requestKey = cacheKey();
                    String extKey = joinKeys();
                    cachedResult = assetCache.get(requestKey, extKey, assetName, parser);
                }
            }

            return cachedResult;
        }
    }

    public static HttpCallback callbackOf(HttpRequest request) {
        return request.callback;
    }

    /**
     * parseResult is null when the result came from cache, so the cache is not rewritten with its
     * own data.
     */
    private Object handleSuccess(ParseResult parseResult, ApiResult result) {
        if (useCache && parseResult != null) {
            String mainKey = cacheKey();
            String extKey = joinKeys();
            assetCache.update(mainKey, extKey, assetName, parseResult);
        }

        logger.log("RequestSuccess:" + result.json);
        return result;
    }

    /**
     * A cached response takes priority over the error. The caller then gets an ApiResult whose
     * error field is set, and executeAsync reports it through onSuccess.
     */
    private Object handleFailure(ResponseError error) {
        ApiResult cacheResult = readCache();
        if (cacheResult != null) {
            cacheResult.error = error;
            return handleSuccess(null, cacheResult);
        }

        logger.logError("RequestFailed:" + error.rawBody, error.cause);
        return error;
    }

    private Object handleException(Throwable e) {
        ResponseError error = new ResponseError();
        error.cause = e;
        return handleFailure(error);
    }

    private void deliverSuccess(final ApiResult result) {
        taskRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callbackOf(HttpRequest.this) != null) {
                    callbackOf(HttpRequest.this).onSuccess(HttpRequest.this, result);
                }
            }
        });
    }

    public static void notifyError(HttpRequest request, ResponseError error) {
        request.deliverError(error);
    }

    public static void notifySuccess(HttpRequest request, ApiResult result) {
        request.deliverSuccess(result);
    }

    public HttpRequest setAssetName(String assetName) {
        this.assetName = assetName;
        return this;
    }

    public HttpRequest setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
        return this;
    }

    /**
     * The returned value is either an ApiResult or a ResponseError; callers tell them apart by
     * type.
     */
    public Object executeSync() {
        if (started) {
            throw new IllegalStateException("Request repeat");
        }

        if (presetError != null) {
            ResponseError error = presetError;
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return error;
        }

        requestInfo = new RequestInfo();
        requestInfo.url = url;
        requestInfo.contentType = contentType;
        requestInfo.method = method;
        // Set before validation, so a request that fails validation still cannot be run again.
        started = true;

        // Validation failures go through the cache fallback too, but an empty URL or method means
        // loadCache finds nothing.
        if (TextUtils.isEmpty(url)) {
            return handleException(new IllegalArgumentException("Empty url"));
        }
        if (TextUtils.isEmpty(method)) {
            return handleException(new IllegalArgumentException("Empty request method"));
        }
        if (body != null && TextUtils.isEmpty(contentType)) {
            return handleException(new IllegalArgumentException("Empty content type"));
        }

        if (parser == null) {
            parser = new DecodingParser(false);
        }
        boolean isGet = "GET".equalsIgnoreCase(method);

        // An explicit body on a non-GET call replaces the parameters entirely, so common
        // parameters are only added when the parameters will be sent. Signing still runs either
        // way.
        if (body != null && !isGet) {
            // Nothing to do
        } else {
            RequestParams.addCommonParams(context, persistParams, params);
        }
        if (signParams) {
            RequestParams.sign(params);
        }
        String requestUrl;
        String paramsText = null;
        try {
            // GET puts the parameters in the query string. Other methods without a body send them
            // form-encoded, which also sets the content type.
            if (isGet) {
                requestUrl = RequestParams.buildUrl(url, params);
            } else {
                requestUrl = RequestParams.buildUrl(url, null);
                if (body == null) {
                    if (!params.isEmpty()) {
                        paramsText = RequestParams.encodeParams(params);
                        body = paramsText.getBytes(StandardCharsets.UTF_8);
                        contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                    }
                }
            }
        } catch (Exception e) {
            return handleException(new IllegalArgumentException("Invalid url:" + url, e));
        }

        requestInfo.contentType = contentType;
        requestInfo.method = method;
        requestInfo.url = requestUrl;

        // Records either the form text or the Base64 of an explicit body, never both.
        if (paramsText == null) {
            if (body != null) {
                requestInfo.bodyBase64 = Base64.encodeToString(body, Base64.NO_WRAP);
            }
        } else {
            requestInfo.paramsText = paramsText;
        }

        // Logs the URL as configured, then the final URL with its query string.
        logger.log(String.format("%s %s", method, url));
        logger.log("RequestUrl:" + requestUrl);
        logger.log("Content-Type:" + contentType);
        if (!TextUtils.isEmpty(paramsText)) {
            logger.log("ParamsText:" + paramsText);
        }

        OutputStream os = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL requestURL = new URL(requestUrl);
            conn = (HttpURLConnection) requestURL.openConnection();
            conn.setConnectTimeout((int) connectTimeout);
            conn.setReadTimeout((int) readTimeout);
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(true);
            if (isGet) {
                conn.setDoOutput(false);
                // Only GET lets HttpURLConnection use HTTP caching; other methods declare output
                // and send the content type.
                conn.setUseCaches(true);
            } else {
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", contentType);
            }

            // The body is written after connect and before getResponseCode, which is what sends
            // the request.
            conn.connect();

            if (!isGet && body != null) {
                os = conn.getOutputStream();
                os.write(body);
                os.flush();
            }

            int responseCode = conn.getResponseCode();
            // Only 200 counts as success; any other code, such as 204, takes the error path.
            if (responseCode == 200) {
                is = conn.getInputStream();
            } else {
                ResponseError error = new ResponseError();
                error.code = responseCode;

                // If reading the error stream fails, rawBody stays null and the stream is closed
                // here so that finally does not close it again.
                try {
                    is = conn.getErrorStream();
                    error.rawBody = new StreamUtil().readString(is);
                } catch (Exception e) {
                    // body stays null
                    StreamUtil.closeQuietly(is);
                    is = null;
                }

                String errorMessage = null;
                ParseResult errorResult = parser.parse(error.rawBody);
                // A msg field in the error body takes priority over the HTTP reason phrase.
                if (checkStatus && errorResult.data instanceof JsonWrapper) {
                    JsonWrapper jw = (JsonWrapper) errorResult.data;
                    errorMessage = jw.getChild("msg").getString();
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = conn.getResponseMessage();
                }
                error.message = errorMessage;

                return handleFailure(error);
            }

            String data = new StreamUtil().readString(is);
            ParseResult parseResult = parser.parse(data);
            // A missing status gives an error with a null code. A status of 200 succeeds with the
            // data child. Any other status becomes the error code, with msg as the message.
            if (checkStatus && (parseResult.data instanceof JsonWrapper)) {
                JsonWrapper jw = (JsonWrapper) parseResult.data;
                Integer status = jw.getChild("status").getInteger();
                String message = jw.getChild("msg").getString();
                if (status == null) {
                    ResponseError error = new ResponseError();
                    error.code = null;
                    error.rawBody = data;
                    error.message = "Invalid response data";
                    error.cause = new ApiException(error.message);

                    return handleFailure(error);
                }

                if (status == 200) {
                    ApiResult result = new ApiResult();
                    result.status = status;
                    result.message = message;
                    result.data = jw.getChild("data");
                    result.text = data;
                    result.json = parseResult.data;

                    return handleSuccess(parseResult, result);
                } else {
                    ResponseError error = new ResponseError();
                    error.code = status;
                    error.rawBody = data;
                    error.message = message;
                    error.cause = null;

                    return handleFailure(error);
                }
            }

            // Reached when checkStatus is off or the parsed value is not a JsonWrapper; the whole
            // text is the result, with no status or message.
            ApiResult result = new ApiResult();
            result.text = data;
            result.json = parseResult.data;

            return handleSuccess(parseResult, result);
        } catch (Exception e) {
            return handleException(e);
        } finally {
            StreamUtil.closeQuietly(os);
            StreamUtil.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns at once; the callback receives the outcome later on the main thread.
     */
    public HttpRequest executeAsync() {
        this.taskRunner.executeAsync(new Runnable() {
            @Override
            public void run() {
                Object rs = executeSync();
                if (rs instanceof ApiResult) {
                    notifySuccess(HttpRequest.this, (ApiResult) rs);
                } else {
                    notifyError(HttpRequest.this, (ResponseError) rs);
                }
            }
        });

        return this;
    }

    public HttpRequest get() {
        return setMethod("GET");
    }

    public HttpRequest setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest setSignParams(boolean signParams) {
        this.signParams = signParams;
        return this;
    }

    public HttpRequest post() {
        return setMethod("POST");
    }

    /**
     * A null string still gives a non-null empty body, so common parameters are skipped and
     * nothing is form-encoded.
     */
    public HttpRequest setJsonBody(String jsonText) {
        byte[] data;
        if (jsonText == null) {
            data = new byte[0];
        } else {
            data = jsonText.getBytes(StandardCharsets.UTF_8);
        }

        return setBody(data, "application/json; charset=UTF-8");
    }

    public HttpRequest setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * Requires non-empty raw text and a JsonWrapper value. Any exception, including a failed cast,
     * is printed and yields null. A missing status becomes 0.
     */
    public ApiResult readCache() {
        if (useCache) {
            try {
                ParseResult parseResult = loadCache();
                if (parseResult != null && !TextUtils.isEmpty(parseResult.raw)) {
                    JsonWrapper jw = (JsonWrapper) parseResult.data;
                    ApiResult result = new ApiResult();
                    result.data = jw.getChild("data");
                    result.message = jw.getChild("msg").getString();
                    result.status = jw.getChild("status").optInt(0);
                    result.text = parseResult.raw;
                    result.json = jw;

                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public HttpRequest setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest setCallback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest putLongParam(String key, long value) {
        return this.putParam(key, String.valueOf(value));
    }

    /**
     * A null value is stored as an empty string; a repeated key replaces the earlier value.
     */
    public HttpRequest putParam(String key, Object value) {
        if (value == null) {
            params.put(key, "");
        } else {
            params.put(key, value.toString());
        }

        return this;
    }

    public HttpRequest setPersistParams(boolean persistParams) {
        this.persistParams = persistParams;
        return this;
    }

    public HttpRequest setBody(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

}
