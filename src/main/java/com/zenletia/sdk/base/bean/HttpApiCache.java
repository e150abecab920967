package com.zenletia.sdk.base.bean;

/**
 * One cached API response (table HTTP_API_CACHE); the fields are the columns in this order.
 */
public class HttpApiCache {
    public long id;
    public String mainKey;
    public String extKey;
    public String assetName;
    public int version;
    public String data;
    public long creTime;
    public long modTime;

    public HttpApiCache() {
    }
}
