/*
 * Copies a Gson JsonObject into a plain map. Primitives become String, Boolean or Number values,
 * nested objects become JsonValueMap instances through the shared Gson, and arrays become lists
 * built recursively in the same way. JSON nulls match none of the branches and are left out, so a
 * key holding null is absent from the result.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.rendavia.mticket.model.JsonValueMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonMapper {
    /**
     * Fills and returns the caller's own map; existing entries stay unless a JSON key overwrites
     * them. For {"a":1,"b":[true,"x"],"c":null} it maps a to 1 and b to [true, "x"], and skips c.
     */
    public static <T extends Map<String, Object>> T jsonObjectToMap(JsonObject jsonObject,
                                                                    T map) {
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                JsonPrimitive primitive = entry.getValue().getAsJsonPrimitive();
                if (primitive.isString()) {
                    map.put(entry.getKey(), primitive.getAsString());
                }
                else if (primitive.isBoolean()) {
                    map.put(entry.getKey(), primitive.getAsBoolean());
                }
                else if (primitive.isNumber()) {
                    map.put(entry.getKey(), primitive.getAsNumber());
                }
            }
            else if (entry.getValue().isJsonObject()) {
                map.put(entry.getKey(),
                        GsonProvider.getGson().fromJson(entry.getValue(), JsonValueMap.class));
            }
            else if (entry.getValue().isJsonArray()) {
                map.put(entry.getKey(), jsonArrayToList(entry.getValue().getAsJsonArray()));
            }
        }
        return map;
    }

    private static List<Object> jsonArrayToList(JsonArray jsonArray) {
        List<Object> list = new ArrayList<Object>();
        // Null elements are dropped rather than kept, so [1, null, 2] becomes a list of two and
        // later indexes shift.
        for (JsonElement entry : jsonArray) {
            if (entry.isJsonPrimitive()) {
                JsonPrimitive primitive = entry.getAsJsonPrimitive();
                if (primitive.isString()) {
                    list.add(entry.getAsString());
                }
                else if (primitive.isBoolean()) {
                    list.add(entry.getAsBoolean());
                }
                else if (primitive.isNumber()) {
                    list.add(entry.getAsNumber());
                }
            }
            else if (entry.isJsonObject()) {
                list.add(GsonProvider.getGson().fromJson(entry, JsonValueMap.class));
            }
            else if (entry.isJsonArray()) {
                list.add(jsonArrayToList(entry.getAsJsonArray()));
            }
        }
        return list;
    }
}
