/*
 * Checks RequestParams. addCommonParams adds the package and other common values without
 * overwriting keys the caller already set, and adds nothing when its flag is false. sign stores an
 * MD5 of the package, time and SDK key unless a sign is already present. buildUrl appends
 * form-encoded query pairs to a URL, whether or not it already has a query.
 */
package com.zenletia.sdk.base.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenletia.internal.sdk.base.SdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void callerValuesWinAndUrlKeepsItsQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("version", "1.0.2");
        params.put("time", "5");
        RequestParams.addCommonParams(app, true, params);
        RequestParams.sign(params);
        assertEquals("1.0.2", params.get("version"));
        assertEquals("5", params.get("time"));
        assertEquals(app.getPackageName(), params.get("package"));
        // The sign is built from the caller's time "5" rather than a fresh time: md5 of the
        // package name, then "5", then the SDK key.
        assertEquals(CodecUtils.md5(app.getPackageName() + "5" + SdkCore.getInstance().getSdkKey()), params.get("sign"));

        // A sign that is already present is kept; sign does not overwrite it.
        params.put("sign", "mine");
        RequestParams.sign(params);
        assertEquals("mine", params.get("sign"));

        Map<String, String> none = new HashMap<>();
        RequestParams.addCommonParams(app, false, none);
        assertTrue(none.isEmpty());

        Map<String, String> query = new LinkedHashMap<>();
        query.put("a", "x y");
        // The URL already has a query, so the pair joins with "&"; without one, it uses "?". The
        // space becomes "+". A LinkedHashMap keeps the order of the pairs fixed.
        assertEquals("http://h/c?ie=utf-8&a=x+y", RequestParams.buildUrl("http://h/c?ie=utf-8", query));
        assertEquals("http://h/c?a=x+y", RequestParams.buildUrl("http://h/c", query));
        assertEquals("http://h/c?ie=utf-8", RequestParams.buildUrl("http://h/c?ie=utf-8", null));
    }
}
