/* Part of the backend stand-in (see BackendServer): stories, activities, likes, labels and search. */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the story, activity, like, label, group and search actions on the server, reading and
 * changing the Store's in-memory tables. activityDetail adds one to the stored row's click_number
 * on each call. tracks() and storyOf() map stories to their tracks, and PayActions uses both for
 * what a package holds. mayListen() and withMedia() decide which tracks a user may hear and blank
 * the media paths of the rest.
 */
final class StoryActions {

    private StoryActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("storyDetail", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            JsonObject story = store.find("stories", "id", r.str("story_id"));
            if (story == null) {
                return Reply.fail(1001, "故事不存在");
            }
            JsonObject me = store.user(r);
            JsonObject detail = new JsonObject();
            detail.addProperty("name", story.get("name").getAsString());
            detail.add("group_label_name", groupNames(store, story.getAsJsonArray("group_ids")));
            detail.addProperty("big_cover_path", story.get("big_cover_path").getAsString());
            detail.addProperty("is_like", me != null && HomeActions.liked(store, me, r.str("story_id")) ? "1" : "0");
            detail.addProperty("content", text(story, "content", story.get("description").getAsString()));
            JsonArray music = new JsonArray();
            for (JsonObject track : tracks(store, story)) {
                music.add(track(store, me, story, track));
            }
            detail.add("music_list", music);
            return Reply.ok(detail);
        });
        server.on("storySignLike", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            if (store.find("stories", "id", r.str("story_id")) == null) {
                return Reply.fail(1001, "故事不存在");
            }
            return Reply.ok(toggle(store, "story_likes", "story_id", me, r.str("story_id")));
        });
        server.on("storyLikeList", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject like : newestFirst(store.table("story_likes"), me)) {
                JsonObject story = store.find("stories", "id", like.get("story_id").getAsString());
                if (story != null && matches(story, r.str("keyword"), r.str("label_id"))) {
                    found.add(story);
                }
            }
            return Reply.ok(HomeActions.stories(store, r, found));
        });
        server.on("labelList", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            JsonArray labels = new JsonArray();
            for (JsonObject l : store.table("labels")) {
                if (r.str("type").isEmpty() || r.str("type").equals(l.get("type").getAsString())) {
                    JsonObject label = new JsonObject();
                    for (String f : new String[]{"id", "name", "cover_path"}) {
                        label.add(f, l.get(f));
                    }
                    labels.add(label);
                }
            }
            return Reply.ok(labels);
        });
        server.on("groupList", r -> groups(store, "0"));
        server.on("childGroupList", r -> store.find("age_groups", "id", r.str("group_id")) == null
                ? Reply.fail(1001, "分组不存在") : groups(store, r.str("group_id")));
        server.on("myLifeSearch", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            String keyword = r.str("keyword").trim();
            if (keyword.isEmpty()) {
                return Reply.fail(1001, "请输入搜索内容");
            }
            JsonObject me = store.user(r);
            JsonObject out = new JsonObject();
            List<JsonObject> stories = new ArrayList<>();
            for (JsonObject s : store.table("stories")) {
                if (s.get("name").getAsString().contains(keyword)) {
                    stories.add(s);
                }
            }
            JsonArray storyRows = new JsonArray();
            for (JsonObject s : stories) {
                JsonObject seen = HomeActions.stories(store, r, Collections.singletonList(s)).get(0).getAsJsonObject();
                storyRows.add(pick(seen, "id", "name", "description", "big_cover_path", "time", "is_buy", "is_listen"));
            }
            out.add("story", storyRows);
            JsonArray activities = new JsonArray();
            for (JsonObject a : store.table("activities")) {
                if (a.get("name").getAsString().contains(keyword)) {
                    activities.add(pick(activity(store, me, a), "id", "name", "description", "big_cover_path", "time", "is_buy", "is_listen"));
                }
            }
            out.add("activity", activities);
            JsonArray music = new JsonArray();
            for (JsonObject t : store.table("tracks")) {
                JsonObject story = storyOf(store, t.get("id").getAsString());
                if (story != null && t.get("name").getAsString().contains(keyword) && !t.get("music_path").getAsString().isEmpty()) {
                    music.add(pick(track(store, me, story, t), "id", "resource_music_id", "name", "cover_path", "music_path",
                            "is_sheet", "play_number", "is_listen"));
                }
            }
            out.add("music", music);
            return Reply.ok(out);
        });
        server.on("fmCanListen", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonObject out = new JsonObject();
            if ("1".equals(r.str("is_activity"))) {
                // the activity package (BuyActive type 7) opens the home page's activities
                out.addProperty("activity_resource", HomeActions.ownsActivity(store, me, null) ? "1" : "0");
                return Reply.ok(out);
            }
            // paid items, and those of them this user may have: a download of any other is purged
            JsonObject buy = resources();
            JsonObject mine = resources();
            for (JsonObject story : store.table("stories")) {
                String id = story.get("id").getAsString();
                boolean storyFree = "1".equals(story.get("free").getAsString());
                if (!storyFree) {
                    buy.getAsJsonArray("story_ids").add(id);
                    if (HomeActions.owns(store, me, id)) {
                        mine.getAsJsonArray("story_ids").add(id);
                    }
                }
                for (JsonObject t : tracks(store, story)) {
                    if (!free(story, t)) {
                        String list = t.get("music_path").getAsString().isEmpty() ? "video_ids" : "music_ids";
                        buy.getAsJsonArray(list).add(t.get("id").getAsString());
                        if (mayListen(store, me, story, t)) {
                            mine.getAsJsonArray(list).add(t.get("id").getAsString());
                        }
                    }
                }
            }
            out.add("buy_resource", buy);
            out.add("user_resource", mine);
            return Reply.ok(out);
        });

        server.on("activityList", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : store.table("activities")) {
                if (activityMatches(a, r)) {
                    found.add(a);
                }
            }
            // type 1 is the latest first, type 2 the most read first
            found.sort((a, b) -> "2".equals(r.str("type"))
                    ? Integer.compare(b.get("click_number").getAsInt(), a.get("click_number").getAsInt())
                    : b.get("time").getAsString().compareTo(a.get("time").getAsString()));
            return Reply.ok(activities(store, r, found));
        });
        server.on("activityDetail", r -> {
            if (badToken(store, r)) {
                return AccountActions.expired();
            }
            JsonObject a = store.find("activities", "id", r.str("activity_id"));
            if (a == null) {
                return Reply.fail(1001, "活动不存在");
            }
            a.addProperty("click_number", a.get("click_number").getAsInt() + 1);
            JsonObject detail = pick(activity(store, store.user(r), a), "id", "name", "time", "click_number", "is_like", "is_listen");
            JsonArray resources = new JsonArray();
            for (JsonObject res : store.table("activity_resources")) {
                if (res.get("activity_id").getAsString().equals(a.get("id").getAsString())) {
                    resources.add(resource(store, res));
                }
            }
            detail.add("resource_activity", resources);
            return Reply.ok(detail);
        });
        server.on("activitySignLike", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            if (store.find("activities", "id", r.str("activity_id")) == null) {
                return Reply.fail(1001, "活动不存在");
            }
            return Reply.ok(toggle(store, "activity_likes", "activity_id", me, r.str("activity_id")));
        });
        server.on("activityLikeList", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject like : newestFirst(store.table("activity_likes"), me)) {
                JsonObject a = store.find("activities", "id", like.get("activity_id").getAsString());
                if (a != null && activityMatches(a, r)) {
                    found.add(a);
                }
            }
            return Reply.ok(activities(store, r, found));
        });
    }

    // --- stories and tracks ---

    private static boolean matches(JsonObject story, String keyword, String labelId) {
        return (keyword.isEmpty() || story.get("name").getAsString().contains(keyword))
                && (labelId.isEmpty() || "-1".equals(labelId) || HomeActions.contains(story.getAsJsonArray("label_ids"), labelId));
    }

    /** A story's tracks: its track_ids, or else its one audio and one video track. */
    static List<JsonObject> tracks(Store store, JsonObject story) {
        List<JsonObject> out = new ArrayList<>();
        if (story.has("track_ids")) {
            for (JsonElement id : story.getAsJsonArray("track_ids")) {
                JsonObject t = store.find("tracks", "id", id.getAsString());
                if (t != null) {
                    out.add(t);
                }
            }
        } else {
            for (String part : new String[]{"music", "video"}) {
                JsonObject t = story.has(part) ? store.find("tracks", "id", story.get(part).getAsString()) : null;
                if (t != null) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    static JsonObject storyOf(Store store, String trackId) {
        for (JsonObject story : store.table("stories")) {
            for (JsonObject t : tracks(store, story)) {
                if (t.get("id").getAsString().equals(trackId)) {
                    return story;
                }
            }
        }
        return null;
    }

    /** A free story's tracks are free, except those marked "free": "0" (sold one by one). */
    private static boolean free(JsonObject story, JsonObject track) {
        return "1".equals(story.get("free").getAsString()) && !"0".equals(text(track, "free", "1"));
    }

    static boolean mayListen(Store store, JsonObject me, JsonObject story, JsonObject track) {
        return free(story, track) || me != null && (HomeActions.owns(store, me, story.get("id").getAsString())
                || HomeActions.ownsTrack(store, me, track.get("id").getAsString()));
    }

    private static JsonObject track(Store store, JsonObject me, JsonObject story, JsonObject track) {
        JsonObject out = track.deepCopy();
        out.remove("free");
        boolean open = mayListen(store, me, story, track);
        out.addProperty("is_listen", open ? "1" : "0");
        return withMedia(out, open);
    }

    /** A track the user may not hear comes without its media paths. */
    static JsonObject withMedia(JsonObject track, boolean open) {
        if (!open) {
            track.addProperty("music_path", "");
            track.addProperty("video_path", "");
        }
        return track;
    }

    // --- activities ---

    private static boolean activityMatches(JsonObject a, Request r) {
        String label = r.str("label_id");
        String group = r.str("group_id");
        String start = r.str("starttime");
        String end = r.str("endtime");
        String time = a.get("time").getAsString();
        return (r.str("keyword").isEmpty() || a.get("name").getAsString().contains(r.str("keyword")))
                && (label.isEmpty() || "-1".equals(label) || HomeActions.contains(a.getAsJsonArray("label_ids"), label))
                && (group.isEmpty() || "-1".equals(group) || HomeActions.contains(a.getAsJsonArray("group_ids"), group))
                && (start.isEmpty() || "0".equals(start) || time.compareTo(start) >= 0)
                && (end.isEmpty() || "0".equals(end) || time.compareTo(end) <= 0);
    }

    /** An activity as the asking user sees it: liked, allowed to open. */
    private static JsonObject activity(Store store, JsonObject me, JsonObject a) {
        String id = a.get("id").getAsString();
        JsonObject out = pick(a, "id", "name", "description", "big_cover_path", "time", "click_number");
        boolean open = !"0".equals(text(a, "free", "1")) || me != null && HomeActions.ownsActivity(store, me, id);
        out.addProperty("click_number", a.get("click_number").getAsString());
        out.addProperty("is_like", me != null && likes(store, "activity_likes", "activity_id", me, id) != null ? "1" : "0");
        out.addProperty("is_buy", open ? "1" : "0");
        out.addProperty("is_listen", open ? "1" : "0");
        return out;
    }

    private static JsonArray activities(Store store, Request r, List<JsonObject> rows) {
        JsonObject me = store.user(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(rows, r.integer("page", 0))) {
            out.add(pick(activity(store, me, e.getAsJsonObject()), "id", "name", "description", "time", "big_cover_path", "is_like", "is_listen"));
        }
        return out;
    }

    /** One part of an activity: its text, tags, pictures, and the audio and video tracks it points at. */
    private static JsonObject resource(Store store, JsonObject res) {
        JsonObject out = pick(res, "id", "group_name", "content", "cover_path");
        out.add("group_label_name", groupNames(store, res.getAsJsonArray("group_ids")));
        out.add("images_path", res.has("images_path") ? res.get("images_path").deepCopy() : new JsonArray());
        JsonObject music = res.has("music_id") ? store.find("tracks", "id", res.get("music_id").getAsString()) : null;
        out.addProperty("music_path", music == null ? "" : music.get("music_path").getAsString());
        out.addProperty("music_name", music == null ? "" : music.get("name").getAsString());
        out.addProperty("music_cover_path", music == null ? "" : music.get("cover_path").getAsString());
        out.addProperty("play_number", music == null ? "0" : music.get("play_number").getAsString());
        out.addProperty("resource_music_id", music == null ? "" : music.get("resource_music_id").getAsString());
        JsonObject video = res.has("video_id") ? store.find("tracks", "id", res.get("video_id").getAsString()) : null;
        out.addProperty("video_path", video == null ? "" : video.get("video_path").getAsString());
        out.addProperty("video_cover_path", video == null ? "" : video.get("cover_path").getAsString());
        out.addProperty("resource_video_id", video == null ? "" : video.get("id").getAsString());
        return out;
    }

    // --- likes, groups, helpers ---

    private static JsonObject likes(Store store, String table, String field, JsonObject me, String id) {
        for (JsonObject like : store.table(table)) {
            if (like.get("user_id").getAsString().equals(me.get("id").getAsString()) && like.get(field).getAsString().equals(id)) {
                return like;
            }
        }
        return null;
    }

    /** The same action likes and unlikes: the reply says which it did. */
    private static JsonObject toggle(Store store, String table, String field, JsonObject me, String id) {
        JsonObject like = likes(store, table, field, me, id);
        if (like != null) {
            store.table(table).remove(like);
        } else {
            like = new JsonObject();
            like.addProperty("user_id", me.get("id").getAsString());
            like.addProperty(field, id);
            store.table(table).add(like);
        }
        JsonObject out = new JsonObject();
        out.addProperty("is_like", store.table(table).contains(like) ? "1" : "0");
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> likes, JsonObject me) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject like : likes) {
            if (like.get("user_id").getAsString().equals(me.get("id").getAsString())) {
                mine.add(like);
            }
        }
        Collections.reverse(mine);
        return mine;
    }

    private static Reply groups(Store store, String parent) {
        JsonArray out = new JsonArray();
        for (JsonObject g : store.table("age_groups")) {
            if (parent.equals(g.get("parent_id").getAsString())) {
                out.add(pick(g, "id", "name"));
            }
        }
        return Reply.ok(out);
    }

    private static JsonArray groupNames(Store store, JsonArray ids) {
        JsonArray names = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject g = store.find("age_groups", "id", id.getAsString());
                if (g != null) {
                    names.add(g.get("name").getAsString());
                }
            }
        }
        return names;
    }

    private static JsonObject resources() {
        JsonObject out = new JsonObject();
        for (String list : new String[]{"music_ids", "video_ids", "book_ids", "story_ids"}) {
            out.add(list, new JsonArray());
        }
        return out;
    }

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (from.has(f)) {
                out.add(f, from.get(f).deepCopy());
            }
        }
        return out;
    }

    static String text(JsonObject row, String field, String fallback) {
        return row.has(field) ? row.get(field).getAsString() : fallback;
    }

    /** A token was sent (someone is logged in) but it is not, or no longer, valid. */
    private static boolean badToken(Store store, Request r) {
        return r.integer("user_id", 0) != 0 && store.user(r) == null;
    }

}
