// Stand-in for the app's API server (not the real one): its records, kept in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Collections of JSON records, each with a numeric "id". Callers always get copies. */
public class Store {

    private final Map<String, List<JsonObject>> data = new HashMap<String, List<JsonObject>>();

    /** @param seedJsonPath a file {"<collection>": [ {record}, ... ], ...}, or null for none */
    public Store(String seedJsonPath) throws IOException {
        if (seedJsonPath == null) {
            return;
        }
        String text = new String(Files.readAllBytes(Paths.get(seedJsonPath)), StandardCharsets.UTF_8);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            for (JsonElement record : e.getValue().getAsJsonArray()) {
                if (record.getAsJsonObject().has("id")) {
                    collection(e.getKey()).add(record.getAsJsonObject());
                } else {
                    add(e.getKey(), record.getAsJsonObject());
                }
            }
        }
    }

    private List<JsonObject> collection(String name) {
        if (!data.containsKey(name)) {
            data.put(name, new ArrayList<JsonObject>());
        }
        return data.get(name);
    }

    /** All records of the collection, in stored order. */
    public synchronized List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : collection(name)) {
            out.add(r.deepCopy());
        }
        return out;
    }

    /** @return the first record whose field, as text, equals value (e.g. find(c, "id", "3")); or null */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonObject r : collection(name)) {
            JsonElement v = r.get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return r.deepCopy();
            }
        }
        return null;
    }

    /** Stores a copy of the record under the next id (max + 1); answers the stored record. */
    public synchronized JsonObject add(String name, JsonObject record) {
        long max = 0;
        for (JsonObject r : collection(name)) {
            max = Math.max(max, r.get("id").getAsLong());
        }
        JsonObject r = record.deepCopy();
        r.addProperty("id", max + 1);
        collection(name).add(r);
        return r.deepCopy();
    }

    /** Merges the fields (except id) into the record with that id. @return it updated, or null */
    public synchronized JsonObject update(String name, long id, JsonObject fields) {
        for (JsonObject r : collection(name)) {
            if (r.get("id").getAsLong() == id) {
                for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                    if (!e.getKey().equals("id")) {
                        r.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                return r.deepCopy();
            }
        }
        return null;
    }

    /** @return whether a record was removed */
    public synchronized boolean delete(String name, long id) {
        for (JsonObject r : collection(name)) {
            if (r.get("id").getAsLong() == id) {
                return collection(name).remove(r);
            }
        }
        return false;
    }
}
