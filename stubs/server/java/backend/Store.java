/* Part of the backend stand-in (see BackendServer): its whole state, in memory, seeded from seed.json. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
    /** Rows per page where the app asks for `page` (0-based). */
    public static final int PAGE_SIZE = 10;

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final File mediaDir;
    private final File uploadDir;
    private final Random random = new Random();
    public final JsonObject settings;

    private Store(JsonObject seed, File mediaDir, File uploadDir) {
        this.mediaDir = mediaDir;
        this.uploadDir = uploadDir;
        this.settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    /** Reads the seed file; media files are looked up in media/ beside it. */
    public static Store load(File seed) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        File uploads = new File(System.getProperty("backend.uploads", "target/backend/uploads"));
        return new Store(data, new File(seed.getParentFile(), "media"), uploads);
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public int nextId(String table) {
        int max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, row.get("id").getAsInt());
        }
        return max + 1;
    }

    /** Rows [page*PAGE_SIZE, (page+1)*PAGE_SIZE) as copies. */
    public static JsonArray page(List<JsonObject> rows, int page) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(page, 0) * PAGE_SIZE; i < rows.size() && out.size() < PAGE_SIZE; i++) {
            out.add(rows.get(i).deepCopy());
        }
        return out;
    }

    // --- sessions ---

    public String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user a request's token belongs to, when it matches the user_id sent with it; else null. */
    public JsonObject user(BackendServer.Request request) {
        Integer id = tokens.get(request.str("token"));
        if (id == null || id != request.integer("user_id", -1)) {
            return null;
        }
        return find("users", "id", String.valueOf(id));
    }

    public void dropTokens(int userId) {
        tokens.values().removeIf(id -> id == userId);
    }

    // --- SMS codes ---

    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("backend: SMS code for " + mobile + " is " + code);
        return code;
    }

    /** A code stays good until another is sent to that number (a change of number checks it twice). */
    public boolean checkSms(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    /** The code last sent to a number, for the start and the tests, which stand in for the phone. */
    public String lastSms(String mobile) {
        return smsCodes.get(mobile);
    }

    // --- files ---

    public File mediaFile(String name) {
        for (File dir : new File[]{mediaDir, uploadDir}) {
            File f = new File(dir, name);
            if (f.isFile() && f.getParentFile().equals(dir)) {
                return f;
            }
        }
        return null;
    }

    public File uploadDir() {
        return uploadDir;
    }
}
