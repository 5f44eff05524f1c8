/* Part of the backend stand-in (see BackendServer): tracks, playlists and the track catalogue. */
package backend;

import backend.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class MusicActions {

    private MusicActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("musicDetail", r -> {
            JsonObject me = store.user(r);
            if (r.integer("user_id", 0) != 0 && me == null) {
                return Reply.fail(AccountActions.TOKEN_INVALID, "登录已失效");
            }
            JsonObject track = store.find("tracks", "resource_music_id", r.str("music_id"));
            if (track == null) {
                return Reply.fail(1001, "音频不存在");
            }
            JsonObject story = StoryActions.storyOf(store, track.get("id").getAsString());
            boolean open = story == null ? !"0".equals(StoryActions.text(track, "free", "1"))
                    : StoryActions.mayListen(store, me, story, track);
            if (!open) {
                return Reply.fail(1001, "付费音频，请先购买");
            }
            JsonObject detail = new JsonObject();
            for (String field : new String[]{"id", "resource_music_id", "name", "content", "music_path"}) {
                detail.addProperty(field, track.get(field).getAsString());
            }
            detail.addProperty("explain_path", StoryActions.text(track, "explain_path", ""));
            JsonArray images = new JsonArray();
            images.add(track.get("image_path").getAsString());
            detail.add("images_path", images);
            return Reply.ok(detail);
        });
    }
}
