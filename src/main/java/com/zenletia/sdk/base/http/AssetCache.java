/*
 * Keeps a persistent copy of each API response in CacheDatabase, keyed by main key, extra key and
 * asset name, and seeds that copy from a bundled asset file. A row holds the raw text, not the
 * parsed value, so every read runs the caller's ResponseParser again. Each row records the app
 * version code it was written under. When the app version code goes up, the row is seeded again
 * from the asset. HttpRequest reads through get before falling back on a failed call, and writes
 * through update after each successful call.
 */
package com.zenletia.sdk.base.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenletia.internal.sdk.base.CacheDatabase;
import com.zenletia.internal.sdk.base.SdkCore;
import com.zenletia.sdk.base.bean.HttpApiCache;
import com.zenletia.sdk.base.logging.StreamUtil;

import java.io.InputStream;

public class AssetCache {


    public AssetManager assets;

    public AssetCache(Context context) {
        this.assets = context.getAssets();
    }

    /**
     * Parses the asset and, only if that works, inserts a new row with the current version code
     * and the text as read. It returns the parse result whether or not a row was written.
     */
    private ParseResult loadAndCache(String assetName, String mainKey, String extKey, ResponseParser parser) {
        ParseResult res = loadFromAsset(assetName, parser);
        if (res != null) {
            HttpApiCache cache = new HttpApiCache();
            cache.mainKey = mainKey;
            cache.extKey = extKey;
            cache.assetName = assetName;
            cache.version = SdkCore.getInstance().getVersionCode();
            cache.data = res.raw;
            cache.creTime = cache.modTime = System.currentTimeMillis();
            CacheDatabase.getInstance().insertHttpApiCache(cache);
        }

        return res;
    }

    /**
     * Returns null if opening, reading or parsing fails; the stack trace is printed and the stream
     * is closed in every case.
     */
    private ParseResult loadFromAsset(String assetName, ResponseParser parser) {
        InputStream is = null;
        try {
            is = assets.open(assetName);
            String data = new StreamUtil().readString(is);

            ParseResult result = parser.parse(data);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(is);
        }

        return null;
    }

    /**
     * With no row, the asset is used only when an asset name is given; otherwise the result is
     * null. With a row, a newer app wins: for example, app version 12 against a row version of 11
     * reloads the asset. If the versions are equal or the row is newer, the stored text is parsed.
     */
    public ParseResult get(String mainKey, String extKey, String assetName, ResponseParser parser) {
        HttpApiCache cache = CacheDatabase.getInstance().findHttpApiCache(mainKey, extKey, assetName);
        if (cache == null) {
            if (!TextUtils.isEmpty(assetName)) {
                return loadAndCache(assetName, mainKey, extKey, parser);
            }
        } else {
            int versionCode = SdkCore.getInstance().getVersionCode();

            if (versionCode > cache.version) {
                return loadAndCache(assetName, mainKey, extKey, parser);
            } else {
                return parser.parse(cache.data);
            }
        }

        return null;
    }

    /**
     * Inserts a row if none matches; otherwise overwrites the row's version and raw text by id.
     * result must not be null.
     */
    public void update(String mainKey, String extKey, String assetName, ParseResult result) {
        HttpApiCache cache = CacheDatabase.getInstance().findHttpApiCache(mainKey, extKey, assetName);
        if (cache == null) {
            cache = new HttpApiCache();
            cache.mainKey = mainKey;
            cache.extKey = extKey;
            cache.assetName = assetName;
            cache.version = SdkCore.getInstance().getVersionCode();
            cache.data = result.raw;
            cache.creTime = cache.modTime = System.currentTimeMillis();
            CacheDatabase.getInstance().insertHttpApiCache(cache);
        } else {
            int versionCode = SdkCore.getInstance().getVersionCode();
            CacheDatabase.getInstance().updateHttpApiCache(cache.id, versionCode, result.raw);
        }
    }

}
