/*
 * Stand-in for the game server's SDK-base endpoints: the config "api" (answered encoded, as
 * ConfigVersionParser reads it: Base64 of the JSON with empty A/B keys), the log uploads
 * "log/error" and "log/urgent", and func=GameEvent. Keeps what arrives for tests to read.
 */
package com.zenletia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseEndpoints {

    /** The "data" of the config answer; tests may change it. */
    public static final Map<String, Object> config = new LinkedHashMap<>();
    /** JSON "status" and HTTP status of the config answer, and a delay before it. */
    public static volatile int apiStatus;
    public static volatile int apiHttpStatus;
    public static volatile long apiDelayMs;
    /** HTTP status of both log uploads. */
    public static volatile int uploadHttpStatus;

    public static final List<GameServer.Call> apiCalls = new CopyOnWriteArrayList<>();
    /** One JSON array of log records per upload that arrived. */
    public static final List<JsonArray> errorUploads = new CopyOnWriteArrayList<>();
    public static final List<JsonArray> urgentUploads = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    static {
        reset();
    }

    public static synchronized void reset() {
        config.clear();
        config.put("version", 1);
        config.put("err_log", 1);
        config.put("err_log_size", 50);
        config.put("replace_package_url", "");
        config.put("replace_package_time", 60);
        config.put("removed_info", new HashMap<String, String>());
        apiStatus = 200;
        apiHttpStatus = 200;
        apiDelayMs = 0;
        uploadHttpStatus = 200;
        apiCalls.clear();
        errorUploads.clear();
        urgentUploads.clear();
        events.clear();
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static void register(GameServer server) {
        server.endpoints.put("api", call -> {
            apiCalls.add(call);
            if (apiDelayMs > 0) {
                Thread.sleep(apiDelayMs);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", apiStatus);
            body.put("msg", apiStatus == 200 ? "ok" : "error");
            body.put("data", config);
            call.reply(apiHttpStatus, encode(new Gson().toJson(body)));
        });
        server.endpoints.put("log/error", call -> {
            if (uploadHttpStatus == 200) {
                errorUploads.add(JsonParser.parseString(call.param("resource")).getAsJsonArray());
            }
            call.reply(uploadHttpStatus, "{\"status\":200}");
        });
        server.endpoints.put("log/urgent", call -> {
            if (uploadHttpStatus == 200) {
                urgentUploads.add(JsonParser.parseString(call.body).getAsJsonArray());
            }
            call.reply(uploadHttpStatus, "{\"status\":200}");
        });
        server.funcs.put("GameEvent", call -> {
            events.add(new HashMap<>(call.params));
            call.reply(200, "{\"status\":200}");
        });
    }
}
