/*
 * Accumulates members in one Gson JsonObject through chained put calls and renders it as JSON text
 * with toString.
 */
package util.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Builds one JSON object member by member; toString gives its JSON text. */
public class JsonBuilder {
    private static final Gson GSON = new Gson();
    private final JsonObject json = new JsonObject();

    public JsonBuilder putValue(String key, Object value) {
        // toJsonTree turns any object, list or map into a tree. Putting a key again replaces its
        // earlier value.
        json.add(key, GSON.toJsonTree(value));
        return this;
    }

    public JsonBuilder putInt(String key, int value) {
        json.addProperty(key, value);
        return this;
    }

    @Override
    public String toString() {
        // new JsonBuilder().putInt("a", 1).putValue("b", "x") gives {"a":1,"b":"x"}, with members
        // in insertion order.
        return json.toString();
    }
}
