/* Part of the backend stand-in (see BackendServer): the My Child feed, posts, comments, likes, collects, reports and search. */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/*
 * Tables (seed.json):
 *   works     {id, user_id, content, type ("1" text / "2" pictures / "3" video), images [url], video (url or ""),
 *              is_private "0"/"1", is_publish "1" shown / "0" taken down, top ("0" or the time it was pinned), time}
 *   comments  {id, works_id, user_id (who wrote it), reply_id (the comment it answers, or ""),
 *              user_two_id (that comment's writer, or ""), content, time, is_see (post owner has read it: "0"/"1")}
 *   likes     {id, works_id, works_comment_id (""), user_id, time, is_see}
 *   collects  {id, works_id, user_id, time, is_see}
 *   reports   {id, works_id, user_id, content, time}
 *   works_banners {title, image_url, directedurl}
 */
final class WorksActions {
    static final int TOKEN_INVALID = AccountActions.TOKEN_INVALID;
    private static final String SHARE_URL = "http://www.app.example/works?id=";
    private static final int MAX_PICTURES = 9;

    private WorksActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("worksBanner", r -> {
            JsonArray out = new JsonArray();
            store.table("works_banners").forEach(b -> out.add(b.deepCopy()));
            return Reply.ok(out);
        });
        server.on("worksHome", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            JsonObject me = store.user(r);
            String home = r.str("home_id");
            if (store.find("users", "id", home) == null) {
                return Reply.fail(1001, "用户不存在");
            }
            List<JsonObject> rows = homePosts(store, me, home);
            // pinned posts first, the latest pin on top
            rows.sort(Comparator.comparing((JsonObject w) -> "0".equals(w.get("top").getAsString()) ? "" : w.get("top").getAsString())
                    .reversed());
            return Reply.ok(posts(store, rows, me, r.integer("page", 0)));
        });
        server.on("worksRole", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            return Reply.ok(posts(store, select(store, w -> shown(w) && ofRole(store, w, r.str("role"))), store.user(r), r.integer("page", 0)));
        });
        server.on("worksSearch", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            return Reply.ok(posts(store, found(store, r), store.user(r), r.integer("page", 0)));
        });
        server.on("myChildSearch", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : store.table("users")) {
                if (!r.str("keyword").isEmpty() && u.get("name").getAsString().contains(r.str("keyword"))
                        && ("-1".equals(r.str("role")) || r.str("role").equals(u.get("role").getAsString()))) {
                    JsonObject user = new JsonObject();
                    user.addProperty("id", id(u));
                    user.addProperty("name", u.get("name").getAsString());
                    user.addProperty("photourl", text(u, "photourl"));
                    users.add(user);
                }
            }
            JsonObject out = new JsonObject();
            out.add("user", Store.page(users, 0));
            out.add("works", posts(store, found(store, r), store.user(r), 0));
            return Reply.ok(out);
        });
        server.on("worksDetail", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            JsonObject me = store.user(r);
            JsonObject w = store.find("works", "id", r.str("works_id"));
            if (w == null || !(shown(w) || owns(me, w))) {
                return Reply.fail(1001, "动态不存在或已设为私密");
            }
            JsonObject works = post(store, w, me);
            works.addProperty("top", w.get("top").getAsString());
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject c : rowsOf(store, "comments", id(w))) {
                JsonObject one = store.find("users", "id", c.get("user_id").getAsString());
                JsonObject two = store.find("users", "id", c.get("user_two_id").getAsString());
                JsonObject comment = new JsonObject();
                comment.addProperty("id", id(c));
                comment.addProperty("user_one_id", c.get("user_id").getAsString());
                comment.addProperty("user_one_name", text(one, "name"));
                comment.addProperty("user_one_photourl", text(one, "photourl"));
                comment.addProperty("user_two_id", c.get("user_two_id").getAsString());
                comment.addProperty("user_two_name", text(two, "name"));
                comment.addProperty("content", c.get("content").getAsString());
                comment.addProperty("time", c.get("time").getAsString());
                comments.add(0, comment);
            }
            JsonObject out = new JsonObject();
            out.add("works", works);
            out.add("comment", Store.page(comments, r.integer("page", 0)));
            return Reply.ok(out);
        });
        server.on("likeAdd", r -> toggle(store, r, "likes"));
        server.on("collectAdd", r -> toggle(store, r, "collects"));
        server.on("commentAdd", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject w = store.find("works", "id", r.str("works_id"));
            if (w == null || !(shown(w) || owns(me, w))) {
                return Reply.fail(1001, "动态不存在或已设为私密");
            }
            if (r.str("content").trim().isEmpty()) {
                return Reply.fail(1002, "评论内容不能为空");
            }
            String replyTo = "";
            if (!r.str("works_comment_id").isEmpty()) {
                JsonObject answered = store.find("comments", "id", r.str("works_comment_id"));
                if (answered == null || !id(w).equals(answered.get("works_id").getAsString())) {
                    return Reply.fail(1001, "评论不存在");
                }
                replyTo = answered.get("user_id").getAsString();
            }
            JsonObject c = mark(store, "comments", me, w);
            c.addProperty("reply_id", r.str("works_comment_id"));
            c.addProperty("user_two_id", replyTo);
            c.addProperty("content", r.str("content").trim());
            return Reply.ok(new JsonObject());
        });
        server.on("commentDel", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject c = store.find("comments", "id", r.str("works_comment_id"));
            if (c == null) {
                return Reply.fail(1001, "评论不存在");
            }
            if (!id(me).equals(c.get("user_id").getAsString())) {
                return Reply.fail(1003, "只能删除自己的评论");
            }
            store.table("comments").remove(c);
            return Reply.ok(new JsonObject());
        });
        server.on("worksShare", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            JsonObject w = store.find("works", "id", r.str("works_id"));
            if (w == null || !(shown(w) || owns(store.user(r), w))) {
                return Reply.fail(1001, "动态不存在或已设为私密");
            }
            JsonObject author = store.find("users", "id", w.get("user_id").getAsString());
            JsonObject share = new JsonObject();
            share.addProperty("url", SHARE_URL + id(w));
            share.addProperty("title", text(author, "name") + "的动态");
            share.addProperty("desc", w.get("content").getAsString());
            // the app reads the reply's response as a JSON text of its own
            return new Reply(200, "成功", new JsonPrimitive(share.toString()));
        });
        server.on("worksUpdate", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject w = store.find("works", "id", r.str("works_id"));
            if (w == null) {
                return Reply.fail(1001, "动态不存在");
            }
            if (!owns(me, w)) {
                return Reply.fail(1003, "只能修改自己的动态");
            }
            if (!r.str("is_private").matches("[01]") || !r.str("top").matches("1|0|-1")) {
                return Reply.fail(1002, "参数错误");
            }
            w.addProperty("is_private", r.str("is_private"));
            if (!"-1".equals(r.str("top"))) {
                w.addProperty("top", "1".equals(r.str("top")) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) : "0");
            }
            return Reply.ok(new JsonObject());
        });
        server.on("worksDel", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject w = store.find("works", "id", r.str("works_id"));
            if (w == null) {
                return Reply.fail(1001, "动态不存在");
            }
            if (!owns(me, w)) {
                return Reply.fail(1003, "只能删除自己的动态");
            }
            store.table("works").remove(w);
            for (String table : new String[]{"comments", "likes", "collects"}) {
                store.table(table).removeIf(row -> id(w).equals(row.get("works_id").getAsString()));
            }
            return Reply.ok(new JsonObject());
        });
        server.on("worksComplain", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject w = store.find("works", "id", r.str("works_id"));
            if (w == null) {
                return Reply.fail(1001, "动态不存在");
            }
            if (r.str("content").trim().isEmpty()) {
                return Reply.fail(1002, "请填写检举内容");
            }
            JsonObject report = new JsonObject();
            report.addProperty("id", store.nextId("reports"));
            report.addProperty("works_id", id(w));
            report.addProperty("user_id", id(me));
            report.addProperty("content", r.str("content").trim());
            report.addProperty("time", now());
            store.table("reports").add(report);
            return Reply.ok(new JsonObject());
        });
        server.on("worksAdd", r -> worksAdd(store, r));
        server.on("photoAlbum", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            if (store.find("users", "id", r.str("home_id")) == null) {
                return Reply.fail(1001, "用户不存在");
            }
            // the pictures of the posts the asker may see, one group per day, the latest day first
            List<JsonObject> days = new ArrayList<>();
            List<JsonObject> pictured = homePosts(store, store.user(r), r.str("home_id"));
            pictured.removeIf(w -> w.getAsJsonArray("images").size() == 0);
            pictured.sort(Comparator.comparing((JsonObject w) -> w.get("time").getAsString()).reversed());
            for (JsonObject w : pictured) {
                String day = w.get("time").getAsString().substring(0, 10);
                JsonObject group = days.isEmpty() ? null : days.get(days.size() - 1);
                if (group == null || !day.equals(group.get("time").getAsString())) {
                    group = new JsonObject();
                    group.addProperty("time", day);
                    group.add("picList", new JsonArray());
                    days.add(group);
                }
                for (JsonElement url : w.getAsJsonArray("images")) {
                    JsonObject pic = new JsonObject();
                    pic.add("url", url);
                    // the stand-in makes no thumbnails
                    pic.add("thumb_url", url);
                    group.getAsJsonArray("picList").add(pic);
                }
            }
            return Reply.ok(Store.page(days, r.integer("page", 0)));
        });
        server.on("videoAlbum", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            if (store.find("users", "id", r.str("home_id")) == null) {
                return Reply.fail(1001, "用户不存在");
            }
            List<JsonObject> videos = homePosts(store, store.user(r), r.str("home_id"));
            videos.removeIf(w -> w.get("video").getAsString().isEmpty());
            return Reply.ok(posts(store, videos, store.user(r), r.integer("page", 0)));
        });
        server.on("myCollect", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            // the posts I collected that I may still see, the latest collected first
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.table("collects")) {
                JsonObject w = store.find("works", "id", c.get("works_id").getAsString());
                if (id(me).equals(c.get("user_id").getAsString()) && w != null && (shown(w) || owns(me, w))) {
                    rows.add(0, w);
                }
            }
            return Reply.ok(posts(store, rows, me, r.integer("page", 0)));
        });
    }

    /** The user's posts the asker may see (the owner all of them, others those shown to everyone), latest first. */
    private static List<JsonObject> homePosts(Store store, JsonObject me, String home) {
        boolean owner = me != null && id(me).equals(home);
        return select(store, w -> home.equals(w.get("user_id").getAsString()) && (owner || shown(w)));
    }

    /** A post from UploadService: type 0 text, 1 pictures, 2 a video; resources are the uploaded paths, comma separated. */
    private static Reply worksAdd(Store store, Request r) {
        JsonObject me = store.user(r);
        if (me == null) {
            return AccountActions.expired();
        }
        List<String> paths = new ArrayList<>();
        for (String p : r.str("resources").split(",")) {
            if (!p.trim().isEmpty()) {
                paths.add(p.trim());
            }
        }
        String type = r.str("type");
        if (!r.str("is_private").matches("[01]") || !type.matches("[012]") || "0".equals(type) != paths.isEmpty()) {
            return Reply.fail(1002, "参数错误");
        }
        if (r.str("content").trim().isEmpty() && paths.isEmpty()) {
            return Reply.fail(1002, "发布内容不能为空");
        }
        if ("1".equals(type) && paths.size() > MAX_PICTURES) {
            return Reply.fail(1002, "最多只能发布9张图片");
        }
        if ("2".equals(type) && paths.size() > 1) {
            return Reply.fail(1002, "只能发布一个视频");
        }
        JsonObject w = new JsonObject();
        w.addProperty("id", store.nextId("works"));
        w.addProperty("user_id", id(me));
        w.addProperty("content", r.str("content").trim());
        w.addProperty("type", String.valueOf(Integer.parseInt(type) + 1));
        JsonArray images = new JsonArray();
        if ("1".equals(type)) {
            paths.forEach(images::add);
        }
        w.add("images", images);
        w.addProperty("video", "2".equals(type) ? paths.get(0) : "");
        w.addProperty("is_private", r.str("is_private"));
        w.addProperty("is_publish", "1");
        w.addProperty("top", "0");
        w.addProperty("time", now());
        store.table("works").add(w);
        return Reply.ok(new JsonObject());
    }

    /** likeAdd and collectAdd: the same request sets the mark and takes it back. */
    private static Reply toggle(Store store, Request r, String table) {
        JsonObject me = store.user(r);
        if (me == null) {
            return AccountActions.expired();
        }
        JsonObject w = store.find("works", "id", r.str("works_id"));
        if (w == null || !(shown(w) || owns(me, w))) {
            return Reply.fail(1001, "动态不存在或已设为私密");
        }
        JsonObject mine = marked(store, table, w, me);
        if (mine != null) {
            store.table(table).remove(mine);
        } else {
            JsonObject row = mark(store, table, me, w);
            if ("likes".equals(table)) {
                row.addProperty("works_comment_id", "");
            }
        }
        return Reply.ok(new JsonObject());
    }

    /** A new row of who did what to which post, unread by the post's owner unless the owner did it. */
    private static JsonObject mark(Store store, String table, JsonObject me, JsonObject w) {
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId(table));
        row.addProperty("works_id", id(w));
        row.addProperty("user_id", id(me));
        row.addProperty("time", now());
        row.addProperty("is_see", owns(me, w) ? "1" : "0");
        store.table(table).add(row);
        return row;
    }

    private static JsonObject marked(Store store, String table, JsonObject w, JsonObject me) {
        for (JsonObject row : rowsOf(store, table, id(w))) {
            if (id(me).equals(row.get("user_id").getAsString())) {
                return row;
            }
        }
        return null;
    }

    /** A page of posts, latest first (a stable sort keeps pinned posts ahead), as the asking user sees them. */
    private static JsonArray posts(Store store, List<JsonObject> rows, JsonObject me, int page) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : rows) {
            out.add(post(store, w, me));
        }
        return Store.page(out, page);
    }

    static JsonObject post(Store store, JsonObject w, JsonObject me) {
        JsonObject author = store.find("users", "id", w.get("user_id").getAsString());
        JsonObject p = new JsonObject();
        p.addProperty("id", id(w));
        p.addProperty("user_id", w.get("user_id").getAsString());
        p.addProperty("user_name", text(author, "name"));
        p.addProperty("user_photourl", text(author, "photourl"));
        p.addProperty("is_follow", me != null && follows(store, me, w.get("user_id").getAsString()) ? "1" : "0");
        p.addProperty("type", w.get("type").getAsString());
        p.addProperty("content", w.get("content").getAsString());
        p.addProperty("time", w.get("time").getAsString());
        p.add("images_path", w.getAsJsonArray("images").deepCopy());
        // the stand-in makes no thumbnails: the picture itself is shown small
        p.add("iamges_thumb", w.getAsJsonArray("images").deepCopy());
        p.addProperty("video_path", w.get("video").getAsString());
        p.addProperty("is_like", me != null && marked(store, "likes", w, me) != null ? "1" : "0");
        p.addProperty("is_collect", me != null && marked(store, "collects", w, me) != null ? "1" : "0");
        p.addProperty("comment_number", rowsOf(store, "comments", id(w)).size());
        p.addProperty("like_number", rowsOf(store, "likes", id(w)).size());
        p.addProperty("collect_number", rowsOf(store, "collects", id(w)).size());
        p.addProperty("is_publish", w.get("is_publish").getAsString());
        p.addProperty("is_private", w.get("is_private").getAsString());
        return p;
    }

    /** Rows of the table about the post, in the order they were made. */
    static List<JsonObject> rowsOf(Store store, String table, String worksId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : store.table(table)) {
            if (worksId.equals(row.get("works_id").getAsString())) {
                out.add(row);
            }
        }
        return out;
    }

    /** Posts matching the filter, latest first. */
    private static List<JsonObject> select(Store store, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : store.table("works")) {
            if (filter.test(w)) {
                out.add(w);
            }
        }
        out.sort(Comparator.comparingInt((JsonObject w) -> w.get("id").getAsInt()).reversed());
        return out;
    }

    /** Posts everyone may see whose text holds the keyword, of authors of the role ("-1" any). */
    private static List<JsonObject> found(Store store, Request r) {
        String keyword = r.str("keyword");
        return select(store, w -> !keyword.isEmpty() && shown(w) && w.get("content").getAsString().contains(keyword)
                && ("-1".equals(r.str("role")) || ofRole(store, w, r.str("role"))));
    }

    private static boolean ofRole(Store store, JsonObject w, String role) {
        JsonObject author = store.find("users", "id", w.get("user_id").getAsString());
        return author != null && role.equals(author.get("role").getAsString());
    }

    private static boolean shown(JsonObject w) {
        return "0".equals(w.get("is_private").getAsString()) && "1".equals(w.get("is_publish").getAsString());
    }

    private static boolean owns(JsonObject me, JsonObject w) {
        return me != null && id(me).equals(w.get("user_id").getAsString());
    }

    static boolean follows(Store store, JsonObject me, String userId) {
        for (JsonObject f : store.table("follows")) {
            if (id(me).equals(f.get("user_id").getAsString()) && userId.equals(f.get("user_two_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A token was sent that no session has: reads by nobody send none. */
    private static boolean badToken(Store store, Request r) {
        return !r.str("token").isEmpty() && store.user(r) == null;
    }


    private static String id(JsonObject row) {
        return row.get("id").getAsString();
    }

    private static String text(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
