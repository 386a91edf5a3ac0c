package de.rendavia.mticket.response;

import de.rendavia.mticket.model.JsonValueMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class JsonMapper {
    /**
     * Fills the map it is given and returns that same map, overwriting existing keys. Nested
     * objects become JsonValueMap and arrays become lists. Entries of any other kind are skipped.
     */
    public static <T extends Map<String, Object>> T jsonObjectToMap(JsonObject2 jsonObject,
                                                                    T map) {
        for (Map.Entry<String, JsonElement2> entry : jsonObject.entrySet()) {
            if (entry.getValue().isPrimitive()) {
                JsonPrimitive2 primitive = entry.getValue().getAsPrimitive();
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
            else if (entry.getValue().isObject()) {
                // Nested objects are handed to the shared Gson instead of recursing here.
                map.put(entry.getKey(),
                        GsonProvider.getGson().fromJson(entry.getValue(), JsonValueMap.class));
            }
            else if (entry.getValue().isArray()) {
                map.put(entry.getKey(), jsonArrayToList(entry.getValue().getAsArray()));
            }
        }
        return map;
    }

    /**
     * Keeps element order. Elements matching none of the branches are dropped, so the list can be
     * shorter than the array.
     */
    private static List<Object> jsonArrayToList(JsonArray2 jsonArray) {
        List<Object> list = new ArrayList<Object>();
        for (JsonElement2 entry : jsonArray) {
            if (entry.isPrimitive()) {
                JsonPrimitive2 primitive = entry.getAsPrimitive();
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
            else if (entry.isObject()) {
                list.add(GsonProvider.getGson().fromJson(entry, JsonValueMap.class));
            }
            else if (entry.isArray()) {
                list.add(jsonArrayToList(entry.getAsArray()));
            }
        }
        return list;
    }
}
