/* Part of the backend stand-in (see BackendServer): tracks, playlists and the track catalogue. */
package backend;

import backend.BackendServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MusicActions {

    private MusicActions() {
    }

    static void register(BackendServer server, Store store) {
        server.on("musicDetail", r -> {
            JsonObject me = store.user(r);
            if (r.integer("user_id", 0) != 0 && me == null) {
                return AccountActions.expired();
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
        registerSheets(server, store);
    }

    /** A user's playlists (`song_sheets`: id, user_id, name, music_ids[] of track ids), at most MAX_SHEETS each. */
    static final int MAX_SHEETS = 10;

    private static void registerSheets(BackendServer server, Store store) {
        server.on("songSheetList", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonArray sheets = new JsonArray();
            for (JsonObject s : sheetsOf(store, me)) {
                JsonObject sheet = new JsonObject();
                sheet.add("id", s.get("id"));
                sheet.add("name", s.get("name"));
                sheet.add("music_id", s.getAsJsonArray("music_ids").deepCopy());
                sheets.add(sheet);
            }
            JsonObject out = new JsonObject();
            out.addProperty("max_count", String.valueOf(MAX_SHEETS));
            out.add("sheet_list", sheets);
            return Reply.ok(out);
        });
        server.on("songSheetAdd", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            String name = r.str("name").trim();
            if (name.isEmpty()) {
                return Reply.fail(1001, "请输入歌单名称");
            }
            if (sheetsOf(store, me).size() >= MAX_SHEETS) {
                return Reply.fail(1001, "歌单数量已达上限");
            }
            JsonObject sheet = new JsonObject();
            sheet.addProperty("id", String.valueOf(store.nextId("song_sheets")));
            sheet.add("user_id", me.get("id"));
            sheet.addProperty("name", name);
            sheet.add("music_ids", new JsonArray());
            store.table("song_sheets").add(sheet);
            return Reply.ok(new JsonObject());
        });
        server.on("songSheetUpdate", r -> {
            JsonObject me = store.user(r);
            JsonObject sheet = mine(store, me, r.str("song_sheet_id"));
            if (me == null || sheet == null) {
                return me == null ? AccountActions.expired() : Reply.fail(1001, "歌单不存在");
            }
            if (r.str("name").trim().isEmpty()) {
                return Reply.fail(1001, "请输入歌单名称");
            }
            sheet.addProperty("name", r.str("name").trim());
            return Reply.ok(new JsonObject());
        });
        server.on("songSheetDel", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            List<JsonObject> gone = new ArrayList<>();
            for (String id : r.str("song_sheet_ids").split(",")) {
                JsonObject sheet = mine(store, me, id.trim());
                if (sheet == null) {
                    return Reply.fail(1001, "歌单不存在");
                }
                gone.add(sheet);
            }
            store.table("song_sheets").removeAll(gone);
            return Reply.ok(new JsonObject());
        });
        server.on("songSheetMusicList", r -> {
            JsonObject me = store.user(r);
            JsonObject sheet = mine(store, me, r.str("song_sheet_id"));
            if (me == null || sheet == null) {
                return me == null ? AccountActions.expired() : Reply.fail(1001, "歌单不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : sheet.getAsJsonArray("music_ids")) {
                JsonObject track = store.find("tracks", "id", id.getAsString());
                if (track != null) {
                    rows.add(row(store, me, track));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", String.valueOf(rows.size()));
            out.add("music_list", Store.page(rows, r.integer("page", 0)));
            return Reply.ok(out);
        });
        server.on("songSheetMusicAdd", r -> {
            JsonObject me = store.user(r);
            JsonObject sheet = mine(store, me, r.str("song_sheet_id"));
            if (me == null || sheet == null) {
                return me == null ? AccountActions.expired() : Reply.fail(1001, "歌单不存在");
            }
            List<String> ids = trackIds(store, r.str("music_id"));
            if (ids == null) {
                return Reply.fail(1001, "音频不存在");
            }
            JsonArray list = sheet.getAsJsonArray("music_ids");
            for (String id : ids) {
                if (!HomeActions.contains(list, id)) {
                    list.add(id);
                }
            }
            return Reply.ok(new JsonObject());
        });
        server.on("songSheetMusicDel", r -> {
            JsonObject me = store.user(r);
            JsonObject sheet = mine(store, me, r.str("song_sheet_id"));
            if (me == null || sheet == null) {
                return me == null ? AccountActions.expired() : Reply.fail(1001, "歌单不存在");
            }
            List<String> ids = trackIds(store, r.str("music_id"));
            if (ids == null) {
                return Reply.fail(1001, "音频不存在");
            }
            JsonArray kept = new JsonArray();
            for (JsonElement id : sheet.getAsJsonArray("music_ids")) {
                if (!ids.contains(id.getAsString())) {
                    kept.add(id);
                }
            }
            sheet.add("music_ids", kept);
            return Reply.ok(new JsonObject());
        });
        // the catalogue's audio tracks, by name, for adding to a playlist
        server.on("playList", r -> {
            JsonObject me = store.user(r);
            if (me == null) {
                return AccountActions.expired();
            }
            JsonArray rows = new JsonArray();
            for (JsonObject t : store.table("tracks")) {
                if (!t.get("music_path").getAsString().isEmpty() && StoryActions.storyOf(store, t.get("id").getAsString()) != null
                        && t.get("name").getAsString().contains(r.str("keyword").trim())) {
                    rows.add(row(store, me, t));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", String.valueOf(rows.size()));
            out.add("music_list", rows);
            return Reply.ok(out);
        });
    }

    private static List<JsonObject> sheetsOf(Store store, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.table("song_sheets")) {
            if (s.get("user_id").getAsString().equals(me.get("id").getAsString())) {
                out.add(s);
            }
        }
        return out;
    }

    private static JsonObject mine(Store store, JsonObject me, String id) {
        JsonObject sheet = store.find("song_sheets", "id", id);
        return me == null || sheet == null || !sheet.get("user_id").getAsString().equals(me.get("id").getAsString()) ? null : sheet;
    }

    /** The track ids of a comma list of track ids or resource ids; null when one names no track. */
    private static List<String> trackIds(Store store, String list) {
        List<String> out = new ArrayList<>();
        for (String id : list.split(",")) {
            JsonObject t = store.find("tracks", "id", id.trim());
            t = t != null ? t : store.find("tracks", "resource_music_id", id.trim());
            if (t == null) {
                return null;
            }
            out.add(t.get("id").getAsString());
        }
        return out;
    }

    /** A track as the playlist screens list it: may this user hear it, is it in one of their playlists. */
    private static JsonObject row(Store store, JsonObject me, JsonObject track) {
        JsonObject out = track.deepCopy();
        out.remove("free");
        String id = track.get("id").getAsString();
        JsonObject story = StoryActions.storyOf(store, id);
        boolean open = story == null ? !"0".equals(StoryActions.text(track, "free", "1"))
                : StoryActions.mayListen(store, me, story, track);
        out.addProperty("is_listen", open ? "1" : "0");
        out.addProperty("is_buy", open ? "1" : "0");
        StoryActions.withMedia(out, open);
        out.addProperty("is_explain", StoryActions.text(track, "explain_path", "").isEmpty() ? "0" : "1");
        boolean inSheet = false;
        for (JsonObject s : sheetsOf(store, me)) {
            inSheet |= HomeActions.contains(s.getAsJsonArray("music_ids"), id);
        }
        out.addProperty("is_sheet", inSheet ? "1" : "0");
        return out;
    }
}
