package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** Small helpers over Gson's tree, which is the stand-in server's whole data model. */
final class J {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private J() {
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    static String str(JsonElement e) {
        return GSON.toJson(e);
    }

    /** Builds an object from key/value pairs; values are JsonElements or anything else as a string. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v == null ? "" : v.toString());
    }

    static JsonArray arr(String... items) {
        JsonArray a = new JsonArray();
        for (String s : items) a.add(s);
        return a;
    }

    /** The value of a key as text: "" when missing or null, a string's content, other JSON as JSON text. */
    static String s(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        JsonElement e = o.getAsJsonObject().get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : str(e);
    }

    static boolean has(JsonElement o, String key) {
        return o != null && o.isJsonObject() && o.getAsJsonObject().has(key) && !o.getAsJsonObject().get(key).isJsonNull();
    }

    /** The array under a key, created (empty) when missing. */
    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    /** The object under a key, created (empty) when missing. */
    static JsonObject o(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(key, e);
        }
        return e.getAsJsonObject();
    }

    /** A request value as an object ({} for anything else). */
    static JsonObject asObj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A request value as an array of strings ([] for anything else). */
    static JsonArray asArr(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && value.equals(s(e, key))) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean remove(JsonArray list, String key, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(s(list.get(i), key))) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (e.isJsonPrimitive() && value.equals(e.getAsString())) return true;
        }
        return false;
    }

    static void removeValue(JsonArray list, String value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isJsonPrimitive() && value.equals(list.get(i).getAsString())) list.remove(i);
        }
    }

    /** One more than the largest numeric value of key in the list ("1" for an empty list). */
    static String nextId(JsonArray list, String key) {
        long max = 0;
        for (JsonElement e : list) {
            try {
                max = Math.max(max, Long.parseLong(s(e, key).replaceAll("[^0-9]", "")));
            } catch (NumberFormatException ignored) {
                // ids without digits do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Copies only the named keys that are present, as strings unless they are arrays or objects. */
    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e == null || e.isJsonNull()) continue;
            o.add(k, e.isJsonPrimitive() ? new JsonPrimitive(e.getAsString()) : e.deepCopy());
        }
        return o;
    }

    /** Same as pick, but a missing key becomes "". */
    static JsonObject pickAll(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = from.get(k);
            o.add(k, e == null || e.isJsonNull() ? new JsonPrimitive("")
                    : e.isJsonPrimitive() ? new JsonPrimitive(e.getAsString()) : e.deepCopy());
        }
        return o;
    }

    /** Copies each string/primitive value of src into dst, as strings. */
    static void mergeStrings(JsonObject dst, JsonObject src) {
        for (java.util.Map.Entry<String, JsonElement> en : src.entrySet()) {
            JsonElement v = en.getValue();
            if (v == null || v.isJsonNull()) continue;
            dst.add(en.getKey(), v.isJsonPrimitive() ? new JsonPrimitive(v.getAsString()) : v.deepCopy());
        }
    }

    static String bump(JsonObject o, String key) {
        String v = String.valueOf(Long.parseLong(s(o, key).isEmpty() ? "0" : s(o, key)) + 1);
        o.addProperty(key, v);
        return v;
    }
}
