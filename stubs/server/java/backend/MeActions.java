/* Part of the backend stand-in (see BackendServer): the Me page, profile, feedback, follows, private letters, notices, appeals. */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class MeActions {
    private static final Reply TOKEN_INVALID = AccountActions.expired();

    private MeActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("myNotice", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            int letters = 0;
            for (JsonObject letter : store.table("letters")) {
                if (party(letter, id(me))) {
                    letters += unread(store, letter, id(me));
                }
            }
            int notices = 0;
            for (JsonObject n : store.table("notices")) {
                notices += id(me).equals(n.get("user_id").getAsString()) && "0".equals(n.get("is_see").getAsString()) ? 1 : 0;
            }
            JsonObject out = new JsonObject();
            out.addProperty("myLetter", letters);
            out.addProperty("myNotice", notices);
            out.addProperty("myComment", unseen(store, me, "comments"));
            out.addProperty("myLike", unseen(store, me, "likes"));
            return Reply.ok(out);
        });
        server.on("myReason", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            JsonObject ban = store.find("bans", "user_id", id(me));
            if (ban == null || "1".equals(status(me))) {
                return Reply.fail(1001, "您的账号状态正常");
            }
            JsonObject out = new JsonObject();
            out.addProperty("shut_up", ban.get("shut_up").getAsString());
            out.addProperty("disable", ban.get("disable").getAsString());
            return Reply.ok(out);
        });
        server.on("userComplain", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            if (r.str("content").trim().isEmpty()) {
                return Reply.fail(1001, "请输入申诉原因");
            }
            if (r.str("user_notice_id").isEmpty()) {
                // an appeal against the account's own mute or ban
                if ("1".equals(status(me))) {
                    return Reply.fail(1001, "您的账号状态正常，无需申诉");
                }
            } else {
                JsonObject notice = notice(store, me, r.str("user_notice_id"));
                if (notice == null || "1".equals(notice.get("type").getAsString())) {
                    return Reply.fail(1001, "该警告不存在");
                }
            }
            JsonObject complaint = new JsonObject();
            complaint.addProperty("id", store.nextId("complaints"));
            complaint.addProperty("user_id", id(me));
            complaint.addProperty("user_notice_id", r.str("user_notice_id"));
            complaint.addProperty("content", r.str("content"));
            complaint.addProperty("time", now());
            store.table("complaints").add(complaint);
            return Reply.ok(new JsonObject());
        });
        server.on("updateInfo", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            if (r.str("name").trim().isEmpty()) {
                return Reply.fail(1001, "昵称不能为空");
            }
            me.addProperty("name", r.str("name"));
            me.addProperty("personal_sign", r.str("personal_sign"));
            // an empty picture field keeps the picture the user has
            for (String field : new String[]{"photourl", "background_path"}) {
                if (!r.str(field).isEmpty()) {
                    me.addProperty(field, r.str(field));
                }
            }
            return Reply.ok(new JsonObject());
        });
        server.on("feedback", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            String content = r.str("content").trim();
            if (content.isEmpty() || content.length() > 200) {
                return Reply.fail(1001, content.isEmpty() ? "请输入反馈内容" : "反馈内容不能超过200字");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("feedbacks"));
            row.addProperty("user_id", id(me));
            row.addProperty("content", content);
            row.addProperty("time", now());
            store.table("feedbacks").add(row);
            return Reply.ok(new JsonObject());
        });

        server.on("followAdd", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            String other = r.str("user_two_id");
            if (store.find("users", "id", other) == null) {
                return Reply.fail(1001, "用户不存在");
            }
            if (other.equals(id(me))) {
                return Reply.fail(1001, "不能关注自己");
            }
            if (follows(store, id(me), other)) {
                return Reply.fail(1001, "已关注该用户");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", id(me));
            row.addProperty("user_two_id", other);
            store.table("follows").add(row);
            return Reply.ok(new JsonObject());
        });
        server.on("followDel", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            boolean removed = store.table("follows").removeIf(f -> id(me).equals(f.get("user_id").getAsString())
                    && r.str("user_two_id").equals(f.get("user_two_id").getAsString()));
            return removed ? Reply.ok(new JsonObject()) : Reply.fail(1001, "未关注该用户");
        });
        server.on("myFollow", r -> followList(store, r, "user_id", "user_two_id"));
        server.on("myFans", r -> followList(store, r, "user_two_id", "user_id"));
        server.on("userSearch", r -> {
            JsonObject me = store.user(r);
            if (me == null && r.integer("user_id", 0) != 0) {
                return TOKEN_INVALID;
            }
            if (r.str("keyword").trim().isEmpty()) {
                return Reply.fail(1001, "请输入关键字");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : store.table("users")) {
                boolean role = "-1".equals(r.str("role")) || r.str("role").equals(u.get("role").getAsString());
                if (role && u.get("name").getAsString().contains(r.str("keyword").trim())) {
                    found.add(u);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.page(found, r.integer("page", 0))) {
                JsonObject u = e.getAsJsonObject();
                JsonObject row = person(u);
                row.addProperty("id", id(u));
                row.addProperty("myfans", String.valueOf(count(store, "user_two_id", id(u))));
                row.addProperty("is_follow", me != null && follows(store, id(me), id(u)) ? "1" : "0");
                out.add(row);
            }
            return Reply.ok(out);
        });

        server.on("myLetter", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            // conversations with something in them, the latest first
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject letter : store.table("letters")) {
                if (party(letter, id(me)) && last(store, letter) != null) {
                    mine.add(letter);
                }
            }
            mine.sort((a, b) -> last(store, b).get("id").getAsInt() - last(store, a).get("id").getAsInt());
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.page(mine, r.integer("page", 0))) {
                JsonObject letter = e.getAsJsonObject();
                JsonObject row = person(store.find("users", "id", other(letter, id(me))));
                row.addProperty("id", letter.get("id").getAsString());
                row.addProperty("content", last(store, letter).get("content").getAsString());
                row.addProperty("number", String.valueOf(unread(store, letter, id(me))));
                out.add(row);
            }
            return Reply.ok(out);
        });
        server.on("userLetter", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            String other = r.str("home_id");
            if (store.find("users", "id", other) == null || other.equals(id(me))) {
                return Reply.fail(1001, "用户不存在");
            }
            for (JsonObject letter : store.table("letters")) {
                if (party(letter, id(me)) && other.equals(other(letter, id(me)))) {
                    return conversation(store, letter, me, r.integer("page", 0));
                }
            }
            JsonObject letter = new JsonObject();
            letter.addProperty("id", store.nextId("letters"));
            letter.addProperty("user_id", id(me));
            letter.addProperty("user_two_id", other);
            store.table("letters").add(letter);
            return conversation(store, letter, me, r.integer("page", 0));
        });
        server.on("letterContent", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            JsonObject letter = store.find("letters", "id", r.str("letter_id"));
            if (letter == null || !party(letter, id(me))) {
                return Reply.fail(1001, "私信不存在");
            }
            return conversation(store, letter, me, r.integer("page", 0));
        });
        server.on("contentAdd", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            JsonObject letter = store.find("letters", "id", r.str("letter_id"));
            if (letter == null || !party(letter, id(me))) {
                return Reply.fail(1001, "私信不存在");
            }
            if (r.str("content").trim().isEmpty()) {
                return Reply.fail(1001, "请输入内容");
            }
            if (!"1".equals(status(me))) {
                return Reply.fail(1005, "您已被禁言，不能发私信");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId("letter_contents"));
            row.addProperty("letter_id", letter.get("id").getAsString());
            row.addProperty("user_id", id(me));
            row.addProperty("content", r.str("content"));
            row.addProperty("time", now());
            row.addProperty("is_see", "0");
            store.table("letter_contents").add(row);
            return Reply.ok(new JsonObject());
        });

        server.on("noticeList", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : store.table("notices")) {
                if (id(me).equals(n.get("user_id").getAsString())) {
                    mine.add(n);
                }
            }
            Collections.reverse(mine);
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.page(mine, r.integer("page", 0))) {
                JsonObject n = e.getAsJsonObject();
                n.remove("user_id");
                out.add(n);
            }
            return Reply.ok(out);
        });
        server.on("noticeDetail", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            JsonObject notice = notice(store, me, r.str("user_notice_id"));
            if (notice == null) {
                return Reply.fail(1001, "通知不存在");
            }
            notice.addProperty("is_see", "1");
            JsonObject out = new JsonObject();
            for (String f : new String[]{"id", "type", "time", "content"}) {
                out.addProperty(f, notice.get(f).getAsString());
            }
            return Reply.ok(out);
        });
        inbox(server, store, "comments", "myComment", "works_comment_id");
        inbox(server, store, "likes", "myLike", "works_like_id");
    }

    /**
     * myComment / myLike list what others did to my posts (the latest first), xxxSign marks one read,
     * xxxDel {type "1", ids comma separated} takes rows off my list (table inbox_dropped); the comments and likes stay.
     */
    private static void inbox(BackendServer server, Store store, String table, String action, String idField) {
        server.on(action, r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            List<JsonObject> rows = received(store, me, table);
            Collections.reverse(rows);
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.page(rows, r.integer("page", 0))) {
                JsonObject row = e.getAsJsonObject();
                JsonObject w = store.find("works", "id", row.get("works_id").getAsString());
                JsonObject item = person(store.find("users", "id", row.get("user_id").getAsString()));
                item.addProperty("user_name", item.remove("name").getAsString());
                for (String f : new String[]{"id", "user_id", "time", "works_id"}) {
                    item.addProperty(f, row.get(f).getAsString());
                }
                item.addProperty("content", row.has("content") ? row.get("content").getAsString() : "");
                JsonArray images = w.getAsJsonArray("images");
                item.addProperty("works_image", images.size() == 0 ? "" : images.get(0).getAsString());
                item.addProperty("works_video", w.get("video").getAsString());
                item.addProperty("works_content", w.get("content").getAsString());
                // whether the post can still be opened (one taken down can't), and whether I have read the row
                item.addProperty("is_see", w.get("is_publish").getAsString());
                item.addProperty("see_status", row.get("is_see").getAsString());
                out.add(item);
            }
            return Reply.ok(out);
        });
        server.on(action + "Sign", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            JsonObject row = receivedRow(store, me, table, r.str(idField));
            if (row == null) {
                return Reply.fail(1001, "记录不存在");
            }
            row.addProperty("is_see", "1");
            return Reply.ok(new JsonObject());
        });
        server.on(action + "Del", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return TOKEN_INVALID;
            }
            if (!"1".equals(r.str("type"))) {
                return Reply.fail(1002, "参数错误");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (String id : r.str(idField + "s").split(",")) {
                JsonObject row = receivedRow(store, me, table, id.trim());
                if (row == null) {
                    return Reply.fail(1001, "记录不存在");
                }
                rows.add(row);
            }
            for (JsonObject row : rows) {
                JsonObject dropped = new JsonObject();
                dropped.addProperty("id", store.nextId("inbox_dropped"));
                dropped.addProperty("user_id", id(me));
                dropped.addProperty("kind", table);
                dropped.addProperty("row_id", id(row));
                store.table("inbox_dropped").add(dropped);
            }
            return Reply.ok(new JsonObject());
        });
    }

    /** Rows of comments or likes that others made on my posts and that I have not taken off my list, oldest first. */
    private static List<JsonObject> received(Store store, JsonObject me, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.table(table)) {
            JsonObject w = store.find("works", "id", row.get("works_id").getAsString());
            if (w != null && id(me).equals(w.get("user_id").getAsString()) && !id(me).equals(row.get("user_id").getAsString())
                    && !dropped(store, me, table, id(row))) {
                out.add(row);
            }
        }
        return out;
    }

    private static JsonObject receivedRow(Store store, JsonObject me, String table, String id) {
        for (JsonObject row : received(store, me, table)) {
            if (id(row).equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static boolean dropped(Store store, JsonObject me, String table, String rowId) {
        for (JsonObject d : store.table("inbox_dropped")) {
            if (id(me).equals(d.get("user_id").getAsString()) && table.equals(d.get("kind").getAsString())
                    && rowId.equals(d.get("row_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static int unseen(Store store, JsonObject me, String table) {
        int n = 0;
        for (JsonObject row : received(store, me, table)) {
            n += "0".equals(row.get("is_see").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** myFollow (people I follow) and myFans (people who follow me); is_follow says whether it goes both ways. */
    private static Reply followList(Store store, Request r, String mine, String theirs) {
        JsonObject me = store.user(r);
        if (me == null) {
            return TOKEN_INVALID;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : store.table("follows")) {
            if (id(me).equals(f.get(mine).getAsString())) {
                rows.add(f);
            }
        }
        Collections.reverse(rows);
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(rows, r.integer("page", 0))) {
            String other = e.getAsJsonObject().get(theirs).getAsString();
            JsonObject row = person(store.find("users", "id", other));
            row.addProperty("user_id", other);
            row.addProperty("fans_number", String.valueOf(count(store, "user_two_id", other)));
            row.addProperty("is_follow", follows(store, id(me), other) && follows(store, other, id(me)) ? "1" : "0");
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** A page of a conversation, newest first, as the asking user sees it; what the other one sent is now read. */
    private static Reply conversation(Store store, JsonObject letter, JsonObject me, int page) {
        List<JsonObject> contents = new ArrayList<>();
        for (JsonObject c : store.table("letter_contents")) {
            if (letter.get("id").getAsString().equals(c.get("letter_id").getAsString())) {
                contents.add(c);
                if (!id(me).equals(c.get("user_id").getAsString())) {
                    c.addProperty("is_see", "1");
                }
            }
        }
        Collections.reverse(contents);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.page(contents, page)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("type", id(me).equals(c.get("user_id").getAsString()) ? "1" : "2");
            for (String f : new String[]{"content", "time", "user_id"}) {
                item.addProperty(f, c.get(f).getAsString());
            }
            items.add(item);
        }
        JsonObject head = new JsonObject();
        for (String f : new String[]{"id", "user_id", "user_two_id"}) {
            head.addProperty(f, letter.get(f).getAsString());
        }
        JsonObject out = new JsonObject();
        out.add("letter", head);
        out.add("letter_content", items);
        return Reply.ok(out);
    }

    private static JsonObject person(JsonObject u) {
        JsonObject row = new JsonObject();
        row.addProperty("name", u == null ? "" : u.get("name").getAsString());
        row.addProperty("photourl", u == null || !u.has("photourl") ? "" : u.get("photourl").getAsString());
        return row;
    }

    private static JsonObject notice(Store store, JsonObject me, String id) {
        JsonObject notice = store.find("notices", "id", id);
        return notice != null && id(me).equals(notice.get("user_id").getAsString()) ? notice : null;
    }

    private static JsonObject last(Store store, JsonObject letter) {
        JsonObject last = null;
        for (JsonObject c : store.table("letter_contents")) {
            if (letter.get("id").getAsString().equals(c.get("letter_id").getAsString())) {
                last = c;
            }
        }
        return last;
    }

    private static int unread(Store store, JsonObject letter, String me) {
        int n = 0;
        for (JsonObject c : store.table("letter_contents")) {
            if (letter.get("id").getAsString().equals(c.get("letter_id").getAsString())
                    && !me.equals(c.get("user_id").getAsString()) && "0".equals(c.get("is_see").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static boolean party(JsonObject letter, String user) {
        return user.equals(letter.get("user_id").getAsString()) || user.equals(letter.get("user_two_id").getAsString());
    }

    private static String other(JsonObject letter, String user) {
        String a = letter.get("user_id").getAsString();
        return user.equals(a) ? letter.get("user_two_id").getAsString() : a;
    }

    static boolean follows(Store store, String from, String to) {
        for (JsonObject f : store.table("follows")) {
            if (from.equals(f.get("user_id").getAsString()) && to.equals(f.get("user_two_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static int count(Store store, String field, String user) {
        int n = 0;
        for (JsonObject f : store.table("follows")) {
            n += user.equals(f.get(field).getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private static String status(JsonObject user) {
        return user.has("status") ? user.get("status").getAsString() : "1";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
