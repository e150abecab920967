/*
 * Stand-in for the game's servers (config "api", the "func=" API, log uploads, the ad-config fetch):
 * one small local HTTP server on 127.0.0.1 that keeps its state in memory and answers from the request.
 * The SDK finds it through the system property "zenletia.server" (default http://127.0.0.1:18080/).
 */
package com.zenletia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

    public static final String DEFAULT_URL = "http://127.0.0.1:18080/";

    /** One request and the answer that an endpoint gives to it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new ConcurrentHashMap<>();
        public final String body;
        public int status = 200;
        public String reply = "";

        Call(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public void reply(int status, String reply) {
            this.status = status;
            this.reply = reply;
        }
    }

    public interface Endpoint {
        void handle(Call call) throws Exception;
    }

    private static GameServer instance;

    /** Endpoints by path below the base URL ("api", "log/error", ...). */
    public final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Handlers of the "func=" API ("tit") by the value of func. */
    public final Map<String, Endpoint> funcs = new ConcurrentHashMap<>();
    private final HttpServer server;

    public static String baseUrl() {
        return System.getProperty("zenletia.server", DEFAULT_URL);
    }

    /** Starts the server once, on the port of the base URL, and answers the running one after that. */
    public static synchronized GameServer start() throws IOException {
        if (instance == null) {
            instance = new GameServer(URI.create(baseUrl()).getPort());
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    private GameServer(int port) throws IOException {
        endpoints.put("tit", call -> {
            Endpoint func = funcs.get(String.valueOf(call.param("func")));
            if (func == null) {
                call.reply(200, "{\"status\":404,\"msg\":\"unknown func\"}");
            } else {
                func.handle(call);
            }
        });
        BaseEndpoints.register(this);
        AccountEndpoints.register(this);
        AdEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Call call = new Call(exchange.getRequestMethod(), uri.getPath().replaceFirst("^/+", ""),
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        parse(uri.getRawQuery(), call.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(call.body, call.params);
        }
        Endpoint endpoint = endpoints.get(call.path);
        try {
            if (endpoint == null) {
                call.reply(404, "");
            } else {
                endpoint.handle(call);
            }
        } catch (Exception e) {
            call.reply(500, String.valueOf(e));
        }
        byte[] out = call.reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(call.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
