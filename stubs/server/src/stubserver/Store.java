/*
 * Part of the backend replacement (see StubServer): its whole state, in memory. The seed file's
 * top-level arrays become tables of JSON rows, which the API classes read and change; members
 * and their session tokens live here too.
 */
package stubserver;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class Store {
    /** Written in seed values and replies where the server's own address goes (image URLs). */
    public static final String SERVER = "$SERVER";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    final File uploads;

    /** Loads every seed file (*.json) of the data folder; tables of the same name add up. */
    Store(File dataDir) throws IOException {
        File[] seeds = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        uploads = Files.createTempDirectory("stubserver-uploads").toFile();
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<JsonObject> find(String table, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (filter.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field equals the value, or null. */
    public synchronized JsonObject first(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The row with this id; a missing one fails with code 1 and the message. */
    public JsonObject need(String table, String id, String missing) throws StubServer.Fail {
        JsonObject row = first(table, "id", id);
        if (row == null) {
            throw new StubServer.Fail(1, missing);
        }
        return row;
    }

    /** Gives the row a fresh numeric "id" and adds it to the table. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", String.valueOf(ids.incrementAndGet()));
        table(table).add(row);
        return row;
    }

    public synchronized String newToken(JsonObject member) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, member);
        return token;
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    public synchronized JsonObject memberByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Keeps an uploaded file and returns the URL it is served under. */
    public String saveUpload(Req.Upload upload) throws IOException {
        String name = ids.incrementAndGet() + "_" + new File(upload.filename).getName();
        Files.write(new File(uploads, name).toPath(), upload.bytes);
        return SERVER + "/img/" + name;
    }

    /** One page of rows: page counts from 1, num rows each. */
    public static JsonArray page(List<JsonObject> rows, int page, int num) {
        JsonArray out = new JsonArray();
        int from = Math.max(page - 1, 0) * num;
        for (int i = from; i < rows.size() && i < from + num; i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
