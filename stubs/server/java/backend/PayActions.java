/*
 * Part of the backend stand-in (see BackendServer): packages for sale, orders, promo codes and
 * activation codes. An order is made unpaid and stays so: nothing here takes a payment, as the
 * payment services (WeChat Pay, Alipay) can't be reached from this machine. A package is held through
 * a paid order or a redeemed activation code, for its `valid` days from then.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers the package, order, promo-code and activation-code actions on the server. They read
 * and change the Store's tables. holdings() turns a user's paid orders (status "1") and redeemed
 * activation codes into {package id, start, end} triples. myRecord and holds() read those triples.
 * order() adds a row with status "0" and returns a payment string for the app's SDK. That string
 * is built and signed here with an uppercase MD5 hex of its own text. WeChat Pay's app sign
 * instead covers the sorted key=value pairs plus the merchant key. Alipay's RSA2 sign is a Base64
 * SHA256withRSA signature made with the merchant's private key.
 */
final class PayActions {

    /** The merchant account the orders are made for; the app registers the same WeChat app id. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_PARTNER_ID = "1900000600";
    static final String ALIPAY_APP_ID = "2021000000000600";
    private static final long DAY = 24 * 3600;

    private PayActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("payBanner", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : store.table("pay_banners")) {
                out.add(b.deepCopy());
            }
            return Reply.ok(out);
        });
        server.on("payRoleList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : Store.page(store.table("packages"), r.integer("page", 0))) {
                out.add(forSale(p.getAsJsonObject()));
            }
            return Reply.ok(out);
        });
        server.on("payRoleCheckList", r -> {
            JsonArray check = new JsonArray();
            JsonArray like = new JsonArray();
            for (JsonObject p : store.table("packages")) {
                (contains(store, p, r.str("type"), r.str("resource_id")) ? check : like).add(forSale(p));
            }
            JsonObject out = new JsonObject();
            out.add("check_list", check);
            out.add("like_list", like);
            return Reply.ok(out);
        });
        server.on("payRoleDetail", r -> {
            JsonObject p = store.find("packages", "id", r.str("pay_role_id"));
            return p == null ? Reply.fail(1001, "套餐不存在") : Reply.ok(detail(store, p));
        });
        server.on("myRecord", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            List<JsonObject> rows = new ArrayList<>();
            for (long[] held : holdings(store, me)) {
                JsonObject p = forSale(store.find("packages", "id", String.valueOf(held[0])));
                p.addProperty("valid_time", time(held[1]));
                p.addProperty("expire_date", date(held[2]));
                rows.add(p);
            }
            // the furthest expiry first: the first row's is the membership's end
            rows.sort((a, b) -> b.get("expire_date").getAsString().compareTo(a.get("expire_date").getAsString()));
            JsonArray out = new JsonArray();
            rows.forEach(out::add);
            return Reply.ok(out);
        });

        server.on("myPromoCode", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : store.table("promo_codes")) {
                if (promoProblem(store, me, c) == null) {
                    out.add(c.get("code").getAsString());
                }
            }
            return Reply.ok(out);
        });
        server.on("checkPromoCode", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            String problem = promoProblem(store, me, store.find("promo_codes", "code", r.str("promo_code")));
            return problem == null ? Reply.ok(new JsonObject()) : Reply.fail(1001, problem);
        });
        server.on("native", r -> order(store, r, "", "native_str"));
        server.on("qrpayNative", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            // no code: the full price
            String problem = r.str("promo_code").isEmpty() ? null
                    : promoProblem(store, me, store.find("promo_codes", "code", r.str("promo_code")));
            return problem == null ? order(store, r, r.str("promo_code"), "code_url") : Reply.fail(1001, problem);
        });
        server.on("buyRecord", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject order = store.find("orders", "out_trade_no", r.str("out_trade_no"));
            if (order == null || !order.get("user_id").getAsString().equals(me.get("id").getAsString())) {
                return Reply.fail(1001, "订单不存在");
            }
            switch (order.get("status").getAsString()) {
                case "1":
                    return Reply.ok(new JsonObject());
                case "2":
                    return Reply.fail(1001, "订单已关闭");
                default:
                    return Reply.fail(1001, "订单未支付");
            }
        });

        server.on("activationCodeCheck", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            String problem = codeProblem(store.find("activation_codes", "code", r.str("code")));
            return problem == null ? Reply.ok(new JsonObject()) : Reply.fail(1001, problem);
        });
        server.on("activationCodePay", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject code = store.find("activation_codes", "code", r.str("code"));
            String problem = codeProblem(code);
            if (problem == null && !code.get("package_id").getAsString().equals(r.str("pay_role_id"))) {
                problem = "该激活码不能兑换此套餐";
            }
            if (problem != null) {
                return Reply.fail(1001, problem);
            }
            code.addProperty("user_id", me.get("id").getAsString());
            code.addProperty("time", now());
            return Reply.ok(new JsonObject());
        });
    }

    // --- holding a package ---

    /** Whether a package this user holds now opens the item: kind "4" a story, "7" the activities, else a track. */
    static boolean holds(Store store, JsonObject user, String kind, String id) {
        long now = now();
        for (long[] held : holdings(store, user)) {
            if (held[2] > now && contains(store, store.find("packages", "id", String.valueOf(held[0])), kind, id)) {
                return true;
            }
        }
        return false;
    }

    /** {package id, start, end} of each package the user got: by a paid order, or by an activation code. */
    private static List<long[]> holdings(Store store, JsonObject user) {
        String me = user.get("id").getAsString();
        List<long[]> out = new ArrayList<>();
        for (JsonObject o : store.table("orders")) {
            if (o.get("user_id").getAsString().equals(me) && "1".equals(o.get("status").getAsString())) {
                for (String id : o.get("pay_role_id").getAsString().split(",")) {
                    add(store, out, id, o.get("time").getAsLong());
                }
            }
        }
        for (JsonObject c : store.table("activation_codes")) {
            if (c.get("user_id").getAsString().equals(me)) {
                add(store, out, c.get("package_id").getAsString(), c.get("time").getAsLong());
            }
        }
        return out;
    }

    private static void add(Store store, List<long[]> out, String packageId, long start) {
        JsonObject p = store.find("packages", "id", packageId);
        if (p != null) {
            out.add(new long[]{p.get("id").getAsLong(), start, start + p.get("valid").getAsLong() * DAY});
        }
    }

    /** A package opens its stories (and their tracks), its tracks, and with "activities": "1" every activity. */
    private static boolean contains(Store store, JsonObject p, String kind, String id) {
        if ("7".equals(kind)) {
            return "1".equals(StoryActions.text(p, "activities", "0"));
        }
        if ("4".equals(kind)) {
            return HomeActions.contains(p.getAsJsonArray("story_ids"), id);
        }
        JsonObject story = StoryActions.storyOf(store, id);
        return HomeActions.contains(p.getAsJsonArray("track_ids"), id)
                || story != null && HomeActions.contains(p.getAsJsonArray("story_ids"), story.get("id").getAsString());
    }

    // --- orders ---

    /** A new unpaid order for the packages, and what the app hands to the payment SDK for it. */
    private static Reply order(Store store, Request r, String promo, String field) throws Exception {
        JsonObject me = store.user(r);
        if (me == null) {
            return AccountActions.expired();
        }
        String type = r.str("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return Reply.fail(1001, "请选择支付方式");
        }
        double total = 0;
        for (String id : r.str("pay_role_id").split(",")) {
            JsonObject p = store.find("packages", "id", id);
            if (p == null) {
                return Reply.fail(1001, "套餐不存在");
            }
            if ("2".equals(p.get("type").getAsString())) {
                return Reply.fail(1001, "该套餐只能用激活码兑换");
            }
            total += Double.parseDouble(p.get(promo.isEmpty() ? "price" : "discount_price").getAsString());
        }
        JsonObject order = new JsonObject();
        int id = store.nextId("orders");
        long time = now();
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time * 1000)) + id;
        order.addProperty("id", id);
        order.addProperty("out_trade_no", tradeNo);
        order.addProperty("user_id", me.get("id").getAsString());
        order.addProperty("pay_role_id", r.str("pay_role_id"));
        order.addProperty("type", type);
        order.addProperty("promo_code", promo);
        order.addProperty("total", String.format("%.2f", total));
        order.addProperty("status", "0");
        order.addProperty("time", time);
        store.table("orders").add(order);

        String pay;
        if ("1".equals(type)) {
            JsonObject req = new JsonObject();
            req.addProperty("appid", WX_APP_ID);
            req.addProperty("partnerid", WX_PARTNER_ID);
            // The prepay id is made here from the trade number, while WeChat Pay returns it from
            // its unified order call, so the WeChat SDK cannot open a real payment with this
            // request.
            req.addProperty("prepayid", "wx" + tradeNo);
            req.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
            req.addProperty("timestamp", String.valueOf(time));
            req.addProperty("package", "Sign=WXPay");
            req.addProperty("sign", sign(req.toString()));
            pay = req.toString();
        } else {
            String biz = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + order.get("total").getAsString()
                    + "\",\"subject\":\"套餐" + r.str("pay_role_id") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // biz_content and the other values go in as they are, neither sorted nor URL-encoded,
            // unlike the order string Alipay's app SDK expects.
            pay = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + time + "&version=1.0";
            pay = pay + "&sign=" + sign(pay);
        }
        JsonObject out = new JsonObject();
        out.addProperty("out_trade_no", tradeNo);
        out.addProperty(field, pay);
        return Reply.ok(out);
    }

    /**
     * Gives the uppercase hex of the MD5 digest of the UTF-8 text, with no key or private key
     * involved, so neither WeChat Pay nor Alipay would accept it as a signature.
     */
    private static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    // --- codes ---

    /** Why this user can't use the promo code now, or null: unknown, someone else's, expired, or used in a paid order. */
    private static String promoProblem(Store store, JsonObject me, JsonObject code) {
        if (code == null) {
            return "优惠码不存在";
        }
        String owner = code.get("user_id").getAsString();
        if (!owner.isEmpty() && !owner.equals(me.get("id").getAsString())) {
            return "优惠码不存在";
        }
        if (date(now()).compareTo(code.get("expire_date").getAsString()) > 0) {
            return "优惠码已过期";
        }
        for (JsonObject o : store.table("orders")) {
            if (o.get("user_id").getAsString().equals(me.get("id").getAsString()) && "1".equals(o.get("status").getAsString())
                    && code.get("code").getAsString().equals(o.get("promo_code").getAsString())) {
                return "优惠码已使用";
            }
        }
        return null;
    }

    private static String codeProblem(JsonObject code) {
        if (code == null) {
            return "激活码不存在";
        }
        return code.get("user_id").getAsString().isEmpty() ? null : "激活码已被使用";
    }

    // --- rows ---

    /** A package as a list row: valid_time is when it would run out if bought today. */
    private static JsonObject forSale(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"id", "name", "cover_path", "type", "price", "discount_price", "valid"}) {
            out.add(f, p.get(f).deepCopy());
        }
        out.addProperty("valid_time", "至" + date(now() + p.get("valid").getAsLong() * DAY));
        return out;
    }

    /** What a package holds: a group per story with its tracks, the tracks sold alone, the activities. */
    private static JsonArray detail(Store store, JsonObject p) {
        JsonArray groups = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("story_ids")) {
            JsonObject story = store.find("stories", "id", id.getAsString());
            if (story != null) {
                List<JsonObject> tracks = StoryActions.tracks(store, story);
                groups.add(group(story.get("name").getAsString(), story.get("type_name").getAsString(), tracks));
            }
        }
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement id : p.getAsJsonArray("track_ids")) {
            JsonObject t = store.find("tracks", "id", id.getAsString());
            if (t != null) {
                tracks.add(t);
            }
        }
        if (!tracks.isEmpty()) {
            groups.add(group("单曲", "音频", tracks));
        }
        if ("1".equals(StoryActions.text(p, "activities", "0"))) {
            JsonArray list = new JsonArray();
            for (JsonObject a : store.table("activities")) {
                list.add(item(a.get("name").getAsString(), "1", "活动"));
            }
            JsonObject group = item("每日活动", "1", "活动");
            group.add("list", list);
            groups.add(group);
        }
        return groups;
    }

    private static JsonObject group(String name, String typeName, List<JsonObject> tracks) {
        JsonObject group = item(name, "1", typeName);
        JsonArray list = new JsonArray();
        for (JsonObject t : tracks) {
            boolean video = t.get("music_path").getAsString().isEmpty();
            list.add(item(t.get("name").getAsString(), video ? "2" : "1", t.get("type_name").getAsString()));
        }
        group.add("list", list);
        return group;
    }

    private static JsonObject item(String name, String type, String typeName) {
        JsonObject out = new JsonObject();
        out.addProperty("name", name);
        out.addProperty("type", type);
        out.addProperty("type_name", typeName);
        return out;
    }

    // --- helpers ---

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

}
