/*
 * Stand-in for the game's account service behind the "func=" API (FastReg, Login, FastLogin, PlayerInfo, UserInfo,
 * RoleLogin): keeps the accounts in memory; a removed account answers status 510.
 */
package com.zenletia.stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountEndpoints {

    public static class Account {
        public String username;
        public String password;
        public String pid;
        public String uid;
        public String nickname;
        public int plat = 1;
        public String email = "";
        public String token;
        public int isAd;
        public int sex;
        public String birthday = "";
        public String phone = "";
        public boolean removed;
        public String channelUid;
        public String channelToken;
    }

    /** Accounts by username. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The funcs called, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1000);

    static void register(GameServer server) {
        server.funcs.put("FastReg", call -> {
            calls.add("FastReg");
            Account account = create(1, null);
            JsonObject data = new JsonObject();
            data.addProperty("username", account.username);
            data.addProperty("password", account.password);
            ok(call, data);
        });
        server.funcs.put("Login", call -> {
            calls.add("Login");
            Account account = accounts.get(String.valueOf(call.param("username")));
            if (account == null || !account.password.equals(call.param("password"))) {
                call.reply(200, "{\"status\":401,\"msg\":\"Wrong username or password.\"}");
            } else {
                answer(call, account, user(account));
            }
        });
        server.funcs.put("FastLogin", call -> {
            calls.add("FastLogin");
            String id = call.param("plat_type") + ":" + call.param("g_id");
            Account account = accounts.get(id);
            if (account == null) {
                account = create(Integer.parseInt(call.param("plat_type")), id);
            }
            answer(call, account, user(account));
        });
        server.funcs.put("PlayerInfo", call -> {
            calls.add("PlayerInfo");
            Account account = byPid(call.param("pid"));
            JsonObject data = new JsonObject();
            if (account != null) {
                data.addProperty("pid", account.pid);
                data.addProperty("plat", account.plat);
                data.addProperty("nickname", account.nickname);
                data.addProperty("is_ad", account.isAd);
            }
            answer(call, account, data);
        });
        server.funcs.put("UserInfo", call -> {
            calls.add("UserInfo");
            Account account = byPid(call.param("pid"));
            JsonObject data = new JsonObject();
            if (account != null) {
                data.addProperty("uid", account.uid);
                data.addProperty("username", account.username);
                data.addProperty("email", account.email);
                data.addProperty("sex", account.sex);
                data.addProperty("birthday", account.birthday);
                data.addProperty("phone", account.phone);
            }
            answer(call, account, data);
        });
        server.funcs.put("RoleLogin", call -> {
            calls.add("RoleLogin");
            Account account = byPid(call.param("pid"));
            if (account != null) {
                account.channelUid = call.param("channel_uid");
                account.channelToken = call.param("channel_token");
            }
            answer(call, account, new JsonObject());
        });
    }

    public static Account byPid(String pid) {
        for (Account account : accounts.values()) {
            if (account.pid.equals(pid)) {
                return account;
            }
        }
        return null;
    }

    private static Account create(int plat, String key) {
        int id = nextId.incrementAndGet();
        Account account = new Account();
        account.username = key == null ? "guest" + id : key;
        account.password = UUID.randomUUID().toString().substring(0, 8);
        account.pid = String.valueOf(id);
        account.uid = "u" + id;
        account.nickname = "Player" + id;
        account.plat = plat;
        account.token = UUID.randomUUID().toString();
        accounts.put(account.username, account);
        return account;
    }

    private static JsonObject user(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("username", account.username);
        data.addProperty("pid", account.pid);
        data.addProperty("uid", account.uid);
        data.addProperty("nickname", account.nickname);
        data.addProperty("plat", account.plat);
        data.addProperty("email", account.email);
        data.addProperty("token", account.token);
        data.addProperty("is_ad", account.isAd);
        data.addProperty("sex", account.sex);
        data.addProperty("birthday", account.birthday);
        data.addProperty("phone", account.phone);
        return data;
    }

    private static void answer(GameServer.Call call, Account account, JsonObject data) {
        if (account == null) {
            call.reply(200, "{\"status\":404,\"msg\":\"No such account.\"}");
        } else if (account.removed) {
            call.reply(200, "{\"status\":510,\"msg\":\"Account removed.\"}");
        } else {
            ok(call, data);
        }
    }

    private static void ok(GameServer.Call call, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("msg", "ok");
        body.add("data", data);
        call.reply(200, body.toString());
    }
}
