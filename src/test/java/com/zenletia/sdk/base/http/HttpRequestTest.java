/*
 * Exercises requests built by HttpManager against the local GameServer. It covers an asynchronous
 * POST delivered through a callback and a synchronous GET whose encoded body ConfigVersionParser
 * decodes. It also covers how body status, HTTP status, a body without status, a missing URL and a
 * second execution are reported. executeSync returns either an ApiResult or a ResponseError, and
 * each test casts to the one it expects.
 */
package com.zenletia.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenletia.internal.sdk.base.ConfigVersionParser;
import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.sdk.base.logging.CodecUtils;
import com.zenletia.stub.BaseEndpoints;
import com.zenletia.stub.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private GameServer server;
    private String api;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        BaseEndpoints.reset();
        // This is the same config endpoint whose statuses BaseEndpoints lets each test set.
        api = CodecUtils.decode(SdkConstants.getBaseUrl()) + "api";
    }

    @Test
    public void asyncPostReachesServerAndCallsBackOnMain() throws Exception {
        // A one-element array lets the anonymous callback hand back whichever of result or error
        // arrives first.
        final Object[] got = new Object[1];
        HttpManager.getInstance().createRequest()
                .setUrl(SdkConstants.TIT_API_URL).post()
                .putParam("func", "GameEvent")
                .putParam("event_name", "level_up")
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, ApiResult result) {
                        got[0] = result;
                    }

                    @Override
                    public void onError(HttpRequest request, ResponseError error) {
                        got[0] = error;
                    }
                })
                .executeAsync();
        // The callback arrives through the main looper, which only runs when idled. The loop
        // alternates idling and 25 ms sleeps up to 200 times, about 5 seconds, and stops as soon
        // as something arrives.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // If onError had fired instead, this cast would fail.
        assertEquals(200, ((ApiResult) got[0]).status);
        Map<String, String> event = BaseEndpoints.events.get(0);
        assertEquals("level_up", event.get("event_name"));
        // The request adds the common parameters itself: the app's package name and a 32-character
        // sign, which is the length of an MD5 hex digest (see RequestParamsTest).
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.get("package"));
        assertEquals(32, event.get("sign").length());
    }

    @Test
    public void syncGetDecodesEncodedBody() {
        BaseEndpoints.config.put("version", 7);
        ApiResult result = (ApiResult) HttpManager.getInstance().createRequest()
                .setUrl(api).get().putParam("package", "p").setPersistParams(false)
                .setParser(new ConfigVersionParser()).executeSync();

        assertEquals(7, result.data.getChild("version").optInt(0));
        // The caller's explicit "package" value reaches the server unchanged.
        assertEquals("p", BaseEndpoints.apiCalls.get(0).param("package"));
    }

    @Test
    public void bodyStatusAndHttpCodeMapToResponseError() {
        // A body status of 403 under HTTP 200 becomes an error with code 403 and the body's
        // message "error".
        BaseEndpoints.apiStatus = 403;
        ResponseError error = (ResponseError) configRequest().executeSync();
        assertEquals(Integer.valueOf(403), error.code);
        assertEquals("error", error.message);

        BaseEndpoints.apiStatus = 200;
        // The HTTP status is checked even when the body says 200. A 502 gives code 502 with the
        // body's message "ok".
        BaseEndpoints.apiHttpStatus = 502;
        error = (ResponseError) configRequest().executeSync();
        assertEquals(Integer.valueOf(502), error.code);
        assertEquals("ok", error.message);

        // This endpoint answers with JSON that lacks a status field. That gives an error with a
        // null code and a fixed message rather than a success.
        server.endpoints.put("test/nostatus", call -> call.reply(200, "{\"data\":{}}"));
        error = (ResponseError) HttpManager.getInstance().createRequest()
                .setUrl(GameServer.baseUrl() + "test/nostatus").get().executeSync();
        assertNull(error.code);
        assertEquals("Invalid response data", error.message);

        // With no URL set, the failure comes back as a ResponseError whose cause is an
        // IllegalArgumentException, not as a thrown exception.
        error = (ResponseError) HttpManager.getInstance().createRequest().get().executeSync();
        assertTrue(error.cause instanceof IllegalArgumentException);

        // Running the same request a second time throws IllegalStateException instead of returning
        // an error.
        final HttpRequest once = configRequest();
        once.executeSync();
        assertThrows(IllegalStateException.class, once::executeSync);
    }

    private HttpRequest configRequest() {
        return HttpManager.getInstance().createRequest().setUrl(api).get().setParser(new ConfigVersionParser());
    }
}
