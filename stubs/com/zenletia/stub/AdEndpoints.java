/*
 * Stand-in for the game server's ad-config endpoint "ads" (AdSdk.fetchWithCallback): answers
 * {"status":200,"data":config} with the values AdConfigCallback and AdController.loadPrivacy read, and keeps each
 * request for tests to read.
 */
package com.zenletia.stub;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdEndpoints {

    /** The "data" of the answer; tests may change it. */
    public static final Map<String, Object> config = new LinkedHashMap<>();
    public static final List<GameServer.Call> calls = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    public static synchronized void reset() {
        config.clear();
        config.put("interval", 5000);
        config.put("mode", false);
        config.put("privacy_show", true);
        config.put("privacy_url", GameServer.baseUrl() + "privacy.html");
        config.put("agreement_url", GameServer.baseUrl() + "agreement.html");
        config.put("privacy_html", "");
        calls.clear();
    }

    static void register(GameServer server) {
        server.endpoints.put("ads", call -> {
            calls.add(call);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", 200);
            body.put("data", config);
            call.reply(200, new Gson().toJson(body));
        });
    }
}
