/*
 * Covers the asset fallback of the HTTP cache, both through a cached config request and through
 * AssetCache get/update called directly. Both run against the local GameServer endpoints and a
 * CacheDatabase registered for each test's application. Cache writes run on the database's
 * executor. So the tests call flush between a step that writes and a step that must read what was
 * written.
 */
package com.zenletia.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zenletia.internal.sdk.base.CacheDatabase;
import com.zenletia.internal.sdk.base.ConfigVersionParser;
import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.sdk.base.bean.HttpApiCache;
import com.zenletia.sdk.base.db.DatabaseRegistry;
import com.zenletia.sdk.base.logging.CodecUtils;
import com.zenletia.stub.BaseEndpoints;
import com.zenletia.stub.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetCacheTest {

    /**
     * The asset name goes into the request and also forms the third part of the cache key. Read
     * from this asset, the config has version 1.
     */
    private static final String ASSET = "zenletia/base";

    @Before
    public void setUp() throws Exception {
        // The endpoint state is reset here so that status codes and config values changed by one
        // test start over in the next.
        GameServer.start();
        BaseEndpoints.reset();
        // a fresh "base" database for this test's application
        Application app = RuntimeEnvironment.getApplication();
        DatabaseRegistry.getInstance().init(app);
        DatabaseRegistry.getInstance().register(CacheDatabase.getInstance());
    }

    @Test
    public void configRequestFallsBackToAssetThenToServerCache() {
        BaseEndpoints.apiHttpStatus = 503;
        // With the server answering 503, the result still reports code 503 as an error, yet its
        // data comes from the asset: version 1 and an empty replace_package_url.
        ApiResult offline = (ApiResult) configRequest().executeSync();
        assertEquals(Integer.valueOf(503), offline.error.code);
        assertEquals(1, offline.data.getChild("version").optInt(0));
        assertEquals(0, offline.data.getChild("replace_package_url").getString().length());
        flush();

        BaseEndpoints.apiHttpStatus = 200;
        BaseEndpoints.config.put("version", 9);
        // A 200 answer with version 9 gives a result with no error and the server's data, which is
        // then written to the cache.
        ApiResult online = (ApiResult) configRequest().executeSync();
        assertNull(online.error);
        assertEquals(9, online.data.getChild("version").optInt(0));
        flush();

        BaseEndpoints.apiHttpStatus = 503;
        // Offline again, the result carries an error but returns the stored server copy (9) rather
        // than the asset (1). Once a server row exists, it takes precedence over the asset.
        ApiResult cached = (ApiResult) configRequest().executeSync();
        assertNotNull(cached.error);
        assertEquals(9, cached.data.getChild("version").optInt(0));
    }

    @Test
    public void storedRowWinsUntilAppVersionGrowsThenAssetReloads() {
        AssetCache cache = HttpManager.getInstance().assetCache;
        ConfigVersionParser parser = new ConfigVersionParser();
        // No row exists yet for this key, so get falls back to the asset and returns version 1.
        assertEquals(1, cache.get("GET k", null, ASSET, parser).version);
        flush();

        // Storing a parsed server body with version 5 makes later gets return that row instead of
        // the asset.
        cache.update("GET k", null, ASSET, parser.parse(BaseEndpoints.encode("{\"status\":200,\"data\":{\"version\":5}}")));
        flush();
        assertEquals(5, cache.get("GET k", null, ASSET, parser).version);

        HttpApiCache row = CacheDatabase.getInstance().findHttpApiCache("GET k", null, ASSET);
        // Lowering the stored row's version column by one makes the row look older than the
        // running app, as after an app upgrade. The next get then reloads the asset and returns
        // version 1.
        CacheDatabase.getInstance().updateHttpApiCache(row.id, row.version - 1, row.data);
        flush();
        assertEquals(1, cache.get("GET k", null, ASSET, parser).version);

        // A key with no stored row and no asset name gives null, not an empty result.
        assertNull(cache.get("GET other", null, null, parser));
    }

    /**
     * Builds a new cached GET for each call, because a request may be executed only once (see
     * HttpRequestTest). The GET goes to the decoded base URL plus "api", with this test's asset
     * and the config parser.
     */
    private HttpRequest configRequest() {
        return HttpManager.getInstance().createRequest()
                .setUrl(CodecUtils.decode(SdkConstants.getBaseUrl()) + "api").get()
                .setUseCache(true).setAssetName(ASSET).setParser(new ConfigVersionParser());
    }

    /** Waits for the cache writes queued so far. */
    private static void flush() {
        CacheDatabase.getInstance().getExecutor().read(db -> null);
    }
}
