package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;

/**
 * The backend stand-in's state (part of the stand-in for the app's REST server): one list of
 * records per kind ("users", "countries", "posts", ...), read from {@code stubs/backend/seed.json}
 * at start and changed only in memory.
 */
final class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** user id -> {code, phone, phone_calling_code} of the last verification SMS. */
    final Map<Integer, String[]> smsCodes = new HashMap<>();
    /** lower-case email -> last mailed code. */
    final Map<String, String> mailCodes = new HashMap<>();
    /** file name -> bytes of uploaded pictures. */
    final Map<String, byte[]> images = new HashMap<>();

    /** Reads seed.json, then each area's file in seed/ (by name), adding its records to their kinds. */
    static Store load() {
        Path dir = Paths.get(System.getProperty("mivinor.basedir", System.getProperty("user.dir")), "stubs", "backend");
        Store store = new Store();
        List<Path> seeds = new ArrayList<>();
        seeds.add(dir.resolve("seed.json"));
        try (Stream<Path> areas = Files.list(dir.resolve("seed"))) {
            areas.filter(p -> p.toString().endsWith(".json")).sorted().forEach(seeds::add);
        } catch (IOException e) {
            // no area files
        }
        for (Path seed : seeds) {
            try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> kind : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    for (JsonElement row : kind.getValue().getAsJsonArray()) store.all(kind.getKey()).add(row.getAsJsonObject());
                }
            } catch (IOException e) {
                throw new IllegalStateException("backend: cannot read " + seed.toAbsolutePath(), e);
            }
        }
        return store;
    }

    /** Every record of a kind, in stored order (an empty list for an unknown kind). */
    List<JsonObject> all(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    JsonObject byId(String kind, int id) {
        return find(kind, "id", String.valueOf(id));
    }

    /** The first record whose field, read as text, equals the value ignoring case; or null. */
    JsonObject find(String kind, String field, String value) {
        if (value == null) return null;
        for (JsonObject row : all(kind)) {
            if (value.equalsIgnoreCase(str(row, field))) return row;
        }
        return null;
    }

    /** Adds a record with the next free id and returns it. */
    JsonObject insert(String kind, JsonObject row) {
        int max = 0;
        for (JsonObject r : all(kind)) max = Math.max(max, r.get("id").getAsInt());
        row.addProperty("id", max + 1);
        all(kind).add(row);
        return row;
    }

    /** A field as text: "" when absent or null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as a number: 0 when absent, null or not numeric. */
    static int num(JsonObject o, String field) {
        try {
            return Integer.parseInt(str(o, field).replaceAll("\\.0+$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy of the record with only the named fields that it has. */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject copy = new JsonObject();
        if (o == null) return copy;
        for (String f : fields) {
            if (o.has(f)) copy.add(f, o.get(f).deepCopy());
        }
        return copy;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    /** The time as the app's server writes it, e.g. 2024-05-01T10:00:00+0000. */
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
