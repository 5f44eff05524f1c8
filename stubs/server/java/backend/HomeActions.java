/* Part of the backend stand-in (see BackendServer): the home feed's modules and stories. */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeActions {

    private HomeActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("moduleList", r -> {
            JsonObject home = new JsonObject();
            List<JsonObject> activities = store.table("activities");
            if (!activities.isEmpty()) {
                JsonObject a = activities.get(0);
                JsonObject activity = new JsonObject();
                for (String f : new String[]{"id", "name", "description", "big_cover_path"}) {
                    activity.add(f, a.get(f));
                }
                home.add("activity", activity);
            }
            JsonArray modules = new JsonArray();
            for (JsonObject m : store.table("modules")) {
                // number is how the home page lays the module out: 4, 5 or 10 stories
                modules.add(m.deepCopy());
            }
            home.add("module", modules);
            return Reply.ok(home);
        });
        server.on("moduleStoryList", r -> Reply.ok(stories(store, r, inModule(store, r.str("module_id")))));
        server.on("storyList", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : store.table("stories")) {
                boolean text = r.str("keyword").isEmpty() || s.get("name").getAsString().contains(r.str("keyword"))
                        || s.get("description").getAsString().contains(r.str("keyword"));
                boolean label = r.str("label_id").isEmpty() || "-1".equals(r.str("label_id"))
                        || contains(s.getAsJsonArray("label_ids"), r.str("label_id"));
                // member stories are the paid ones, the others are free to all
                boolean kind = r.str("is_buy").isEmpty() || r.str("is_buy").equals("1") != "1".equals(s.get("free").getAsString());
                if (text && label && kind) {
                    found.add(s);
                }
            }
            return Reply.ok(stories(store, r, found));
        });
    }

    private static List<JsonObject> inModule(Store store, String moduleId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.table("stories")) {
            if (contains(s.getAsJsonArray("module_ids"), moduleId)) {
                found.add(s);
            }
        }
        return found;
    }

    /** A page of stories as the asking user sees them: liked, bought, allowed to listen. */
    static JsonArray stories(Store store, Request r, List<JsonObject> rows) {
        JsonObject me = store.user(r);
        JsonArray page = Store.page(rows, r.integer("page", 0));
        for (JsonElement e : page) {
            JsonObject s = e.getAsJsonObject();
            String id = s.get("id").getAsString();
            boolean bought = me != null && owns(store, me, id);
            boolean free = "1".equals(s.get("free").getAsString());
            s.addProperty("is_like", me != null && liked(store, me, id) ? "1" : "0");
            s.addProperty("is_buy", bought ? "1" : "0");
            s.addProperty("is_listen", free || bought ? "1" : "0");
            for (String part : new String[]{"music", "video"}) {
                if (s.has(part)) {
                    JsonObject track = store.find("tracks", "id", s.get(part).getAsString());
                    if (track != null) {
                        JsonObject copy = track.deepCopy();
                        copy.addProperty("is_listen", free || bought ? "1" : "0");
                        s.add(part, StoryActions.withMedia(copy, free || bought));
                    } else {
                        s.remove(part);
                    }
                }
            }
        }
        return page;
    }

    static boolean liked(Store store, JsonObject user, String storyId) {
        for (JsonObject like : store.table("story_likes")) {
            if (like.get("user_id").getAsString().equals(user.get("id").getAsString())
                    && like.get("story_id").getAsString().equals(storyId)) {
                return true;
            }
        }
        return false;
    }

    static boolean owns(Store store, JsonObject user, String storyId) {
        for (JsonObject p : store.table("purchases")) {
            if (p.get("user_id").getAsString().equals(user.get("id").getAsString())
                    && p.get("story_id").getAsString().equals(storyId)) {
                return true;
            }
        }
        return PayActions.holds(store, user, "4", storyId);
    }

    /** Activities open to this user: the activity package (resource type 7) opens every one of them, as does a package held. */
    static boolean ownsActivity(Store store, JsonObject user, String activityId) {
        for (JsonObject p : store.table("purchases")) {
            if (p.get("user_id").getAsString().equals(user.get("id").getAsString()) && p.has("type")
                    && "7".equals(p.get("type").getAsString())) {
                return true;
            }
        }
        return PayActions.holds(store, user, "7", activityId);
    }

    /** A track bought on its own (resource type 1), as a paid track of a free story is sold. */
    static boolean ownsTrack(Store store, JsonObject user, String trackId) {
        for (JsonObject p : store.table("purchases")) {
            if (p.get("user_id").getAsString().equals(user.get("id").getAsString()) && p.has("music_id")
                    && p.get("music_id").getAsString().equals(trackId)) {
                return true;
            }
        }
        return PayActions.holds(store, user, "1", trackId);
    }

    static boolean contains(JsonArray ids, String id) {
        if (ids != null) {
            for (JsonElement e : ids) {
                if (e.getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
