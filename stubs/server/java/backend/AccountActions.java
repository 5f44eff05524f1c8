/* Part of the backend stand-in (see BackendServer): start-up, session and account actions. */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class AccountActions {
    static final int TOKEN_INVALID = 904;

    private AccountActions() {
    }

    /** The reply to a token the stand-in doesn't know (any more). */
    static Reply expired() {
        return Reply.fail(TOKEN_INVALID, "登录已失效");
    }

    static void register(BackendServer server, Store store) {
        server.on("appInfo", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("version", store.settings.get("version").getAsString());
            info.addProperty("app_url", store.settings.get("app_url").getAsString());
            return Reply.ok(info);
        });
        server.on("checkToken", r -> {
            if (r.integer("user_id", 0) == 0) {
                // nobody is logged in: nothing to invalidate
                return Reply.fail(1001, "未登录");
            }
            return store.user(r) == null ? expired() : Reply.ok(new JsonObject());
        });
        server.on("handleOrder", r -> {
            // pending orders older than half an hour are closed
            long now = System.currentTimeMillis() / 1000;
            int closed = 0;
            for (JsonObject order : store.table("orders")) {
                if ("0".equals(order.get("status").getAsString()) && now - order.get("time").getAsLong() > 1800) {
                    order.addProperty("status", "2");
                    closed++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("closed", closed);
            return Reply.ok(out);
        });
        server.on("dataRecord", r -> {
            JsonObject track = store.find("tracks", "id", r.str("id"));
            JsonObject story = store.find("stories", "id", r.str("append_id"));
            if ("story".equals(r.str("append_param")) && r.str("id").equals(r.str("append_id")) && story != null) {
                // a story card plays the story's own audio or video: its id stands for that track
                String part = "resource_video".equals(r.str("data_type")) ? "video" : "music";
                track = story.has(part) ? store.find("tracks", "id", story.get(part).getAsString()) : null;
            }
            if (track == null) {
                return Reply.fail(1001, "资源不存在");
            }
            track.addProperty("play_number", track.get("play_number").getAsInt() + 1);
            return Reply.ok(new JsonObject());
        });

        server.on("userLogin", r -> login(store, r));
        server.on("userInfo", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return expired();
            }
            JsonObject home = store.find("users", "id", r.str("home_id"));
            if (home == null) {
                return Reply.fail(1001, "用户不存在");
            }
            JsonObject info = userInfo(store, home, me);
            if (home == me) {
                info.addProperty("token", r.str("token"));
            }
            return Reply.ok(info);
        });
        server.on("userCheck", r -> {
            JsonArray identities = new JsonArray();
            for (JsonObject u : store.table("users")) {
                if (r.str("mobile").equals(u.get("mobile").getAsString())) {
                    identities.add(userBean(u, ""));
                }
            }
            return identities.size() == 0 ? Reply.fail(1001, "该手机号未注册") : Reply.ok(identities);
        });
        server.on("sendsms", r -> sms(store, r.str("mobile")));
        server.on("sendOldSms", r -> sms(store, r.str("mobile")));
        server.on("sendNewSms", r -> sms(store, r.str("mobile")));
        server.on("checkOldSms", r -> codeReply(store.checkSms(r.str("mobile"), r.str("verify"))));
        server.on("checkNewSms", r -> codeReply(store.checkSms(r.str("mobile"), r.str("verify"))));
        server.on("userRegist", r -> {
            if (!store.checkSms(r.str("mobile"), r.str("verify"))) {
                return codeReply(false);
            }
            for (JsonObject u : store.table("users")) {
                if (r.str("mobile").equals(u.get("mobile").getAsString()) && "1".equals(u.get("role").getAsString())) {
                    return Reply.fail(1002, "该手机号已注册");
                }
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", store.nextId("users"));
            user.addProperty("mobile", r.str("mobile"));
            user.addProperty("email", "");
            user.addProperty("password", r.str("password"));
            user.addProperty("role", "1");
            user.addProperty("name", "用户" + r.str("mobile").substring(Math.max(0, r.str("mobile").length() - 4)));
            store.table("users").add(user);
            return Reply.ok(new JsonObject());
        });
        server.on("updatePwd", r -> {
            if (!store.checkSms(r.str("mobile"), r.str("verify"))) {
                return codeReply(false);
            }
            int changed = 0;
            for (JsonObject u : store.table("users")) {
                if (r.str("mobile").equals(u.get("mobile").getAsString())
                        && (r.str("role").isEmpty() || r.str("role").equals(u.get("role").getAsString()))) {
                    u.addProperty("password", r.str("password"));
                    store.dropTokens(u.get("id").getAsInt());
                    changed++;
                }
            }
            return changed == 0 ? Reply.fail(1001, "该手机号未注册") : Reply.ok(new JsonObject());
        });
        server.on("loginOut", r -> {
            JsonObject me = store.user(r);
            if (me != null) {
                store.dropTokens(me.get("id").getAsInt());
            }
            return Reply.ok(new JsonObject());
        });
        server.on("newMobileCheck", r -> {
            for (JsonObject u : store.table("users")) {
                if (r.str("mobile").equals(u.get("mobile").getAsString())) {
                    return Reply.fail(1003, "该手机号已被绑定");
                }
            }
            return Reply.ok(new JsonObject());
        });
        server.on("updateMobile", r -> {
            if (!store.checkSms(r.str("old_mobile"), r.str("old_verify")) || !store.checkSms(r.str("new_mobile"), r.str("new_verify"))) {
                return codeReply(false);
            }
            for (JsonObject u : store.table("users")) {
                if (r.str("old_mobile").equals(u.get("mobile").getAsString())) {
                    u.addProperty("mobile", r.str("new_mobile"));
                }
            }
            return Reply.ok(new JsonObject());
        });
        server.on("applyUpdateMobile", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return expired();
            }
            if (!store.checkSms(r.str("new_mobile"), r.str("new_verify"))) {
                return codeReply(false);
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("id", store.nextId("applies"));
            apply.addProperty("user_id", me.get("id").getAsInt());
            apply.addProperty("old_mobile", r.str("old_mobile"));
            apply.addProperty("new_mobile", r.str("new_mobile"));
            apply.addProperty("card_url", r.str("card_url"));
            store.table("applies").add(apply);
            return Reply.ok(new JsonObject());
        });
        server.on("delApply", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return expired();
            }
            store.table("applies").removeIf(a -> a.get("user_id").getAsInt() == me.get("id").getAsInt());
            return Reply.ok(new JsonObject());
        });
        server.on("upload", r -> {
            if (store.user(r) == null) {
                return expired();
            }
            if (r.file == null) {
                return Reply.fail(1001, "没有文件");
            }
            JsonObject out = new JsonObject();
            out.addProperty("path", store.settings.get("media_url").getAsString() + r.file.getName());
            return Reply.ok(out);
        });
    }

    /** Phone numbers log in to each identity of that number; an e-mail logs in to each school of that account. */
    private static Reply login(Store store, Request r) {
        String account = r.str("mobile");
        boolean email = account.contains("@");
        JsonArray out = new JsonArray();
        for (JsonObject u : store.table("users")) {
            String key = email ? u.get("email").getAsString() : u.get("mobile").getAsString();
            if (account.equals(key) && r.str("password").equals(u.get("password").getAsString())) {
                String token = store.issueToken(u.get("id").getAsInt());
                if (email) {
                    JsonObject info = userInfo(store, u, u);
                    info.addProperty("token", token);
                    out.add(info);
                } else {
                    out.add(userBean(u, token));
                }
            }
        }
        return out.size() == 0 ? Reply.fail(1001, "账号或密码错误") : Reply.ok(out);
    }

    private static JsonObject userBean(JsonObject u, String token) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", u.get("id").getAsInt());
        bean.addProperty("role", u.get("role").getAsString());
        bean.addProperty("token", token);
        bean.addProperty("channel", "");
        bean.addProperty("openid", "");
        bean.addProperty("account", account(u));
        return bean;
    }

    static JsonObject userInfo(Store store, JsonObject u, JsonObject viewer) {
        String id = u.get("id").getAsString();
        int follows = 0;
        int fans = 0;
        boolean followed = false;
        for (JsonObject f : store.table("follows")) {
            if (id.equals(f.get("user_id").getAsString())) {
                follows++;
            }
            if (id.equals(f.get("user_two_id").getAsString())) {
                fans++;
                followed |= viewer.get("id").getAsString().equals(f.get("user_id").getAsString());
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("role", u.get("role").getAsString());
        info.addProperty("account", account(u));
        for (String field : new String[]{"name", "photourl", "background_path", "personal_sign", "campus", "school_id"}) {
            info.addProperty(field, u.has(field) ? u.get(field).getAsString() : "");
        }
        info.addProperty("myFollow", String.valueOf(follows));
        info.addProperty("myfans", String.valueOf(fans));
        info.addProperty("is_follow", followed ? "1" : "0");
        info.addProperty("status", u.has("status") ? u.get("status").getAsString() : "1");
        info.addProperty("pkg_expiredate", u.has("pkg_expiredate") ? u.get("pkg_expiredate").getAsLong() : 0);
        return info;
    }

    private static String account(JsonObject u) {
        String mobile = u.get("mobile").getAsString();
        return mobile.isEmpty() ? u.get("email").getAsString() : mobile;
    }

    private static Reply sms(Store store, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail(1001, "手机号格式不正确");
        }
        store.sendSms(mobile);
        return Reply.ok(new JsonObject());
    }

    private static Reply codeReply(boolean good) {
        return good ? Reply.ok(new JsonObject()) : Reply.fail(1001, "验证码错误");
    }
}
