/*
 * Wraps a Gson JsonElement so callers can walk and read JSON without null checks or exceptions.
 * parse and getChild return a shared empty wrapper instead of null when the text is blank or
 * unparsable or a key is absent. The typed readers return null, or the caller's default, when the
 * element is missing or of the wrong type. merge builds a new array or object from several
 * wrappers without changing the top-level containers of its inputs.
 */
package com.zenletia.sdk.base.logging;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class JsonWrapper {
    private JsonElement element;

    /**
     * Shared wrapper around null, created once by getEmpty. Every getChild on it returns it again,
     * so a chain like getChild("a").getChild("b").optInt(0) yields 0 rather than throwing.
     */
    private static JsonWrapper empty;

    public JsonWrapper(JsonElement element) {
        this.element = element;
    }

    public static JsonWrapper getEmpty() {
        // Lazily created under the class lock on first use, so all callers receive the same
        // instance.
        if (empty == null) {
            synchronized (JsonWrapper.class) {
                if (empty == null) {
                    empty = new JsonWrapper(null);
                }
            }
        }
        return empty;
    }

    /**
     * The first wrapper decides the kind of result. If it holds an array, elements from each other
     * wrapper that holds an array are appended in order. If it holds an object, members of each
     * other object are copied in, and later wrappers win on duplicate keys, e.g. {"a":1} merged
     * with {"a":2,"b":3} gives {"a":2,"b":3}. Others of the other kind are skipped. The result is
     * null, not the empty wrapper, when the first wrapper is null, wraps null, or holds a
     * primitive.
     */
    public static JsonWrapper merge(JsonWrapper wrapper, JsonWrapper... others) {
        if ((wrapper != null) && (wrapper.getElement() != null)) {
            if (wrapper.getElement().isJsonArray()) {
                JsonArray mergedArray = new JsonArray();
                mergedArray.addAll(wrapper.getElement().getAsJsonArray());
                if ((others != null) && (others.length > 0)) {
                    for (JsonWrapper other : others) {
                        if ((other.getElement() != null) && other.getElement().isJsonArray()) {
                            mergedArray.addAll(other.getElement().getAsJsonArray());
                        }
                    }
                }
                return new JsonWrapper(mergedArray);
            } else if (wrapper.getElement().isJsonObject()) {
                JsonObject mergedObject = new JsonObject();
                copyAll(mergedObject, wrapper.getElement().getAsJsonObject());
                if ((others != null) && (others.length > 0)) {
                    for (JsonWrapper other : others) {
                        if ((other.getElement() != null) && other.getElement().isJsonObject()) {
                            copyAll(mergedObject, other.getElement().getAsJsonObject());
                        }
                    }
                }
                return new JsonWrapper(mergedObject);
            }
        }
        return null;
    }

    /**
     * Null or empty text and text that Gson fails to parse both give the shared empty wrapper, so
     * callers never see an exception from here.
     */
    public static JsonWrapper parse(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                JsonElement element = new Gson().fromJson(text, JsonElement.class);
                return new JsonWrapper(element);
            } catch (Exception ignore) {
            }
        }
        return getEmpty();
    }

    /**
     * JsonObject.add replaces an existing key, which is what makes later sources override earlier
     * ones in merge.
     */
    public static void copyAll(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            to.add(entry.getKey(), entry.getValue());
        }
    }

    public JsonElement getElement() {
        return element;
    }

    /**
     * Only objects convert. Gson's generic Map conversion reads JSON numbers as Double, so {"n":1}
     * comes back with the value 1.0.
     */
    public Map<String, Object> toMap() {
        if ((element == null) || !element.isJsonObject()) {
            return null;
        }
        return new Gson().fromJson(element, Map.class);
    }

    public JsonWrapper getChild(String key) {
        if ((element != null) && element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            JsonElement child = obj.get(key);
            if (child != null) {
                return new JsonWrapper(child);
            }
        }
        return getEmpty();
    }

    /**
     * Returns null for a missing or non-primitive element, and for a primitive that Gson cannot
     * read as an int. For example, the string "abc" makes getAsInt throw, and the exception is
     * swallowed.
     */
    public Integer getInteger() {
        try {
            if ((element != null) && element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                return primitive.getAsInt();
            }
        } catch (Exception ignore) {
            //类型不匹配
        }
        return null;
    }

    /**
     * Numbers and booleans come back as their text, e.g. 5 gives "5"; objects and arrays give
     * null.
     */
    public String getString() {
        try {
            if ((element != null) && element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                return primitive.getAsString();
            }
        } catch (Exception ignore) {
            //类型不匹配
        }
        return null;
    }

    /**
     * The default is overwritten only after getAsInt succeeds, so a failed conversion keeps the
     * caller's value, while a string primitive such as "7" still yields 7.
     */
    public int optInt(int defaultValue) {
        try {
            if ((element != null) && element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                defaultValue = primitive.getAsInt();
            }
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    public long optLong(long defaultValue) {
        try {
            if ((element != null) && element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                defaultValue = primitive.getAsLong();
            }
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    /**
     * getAsBoolean on a non-boolean primitive parses its text, so a number such as 1 yields false
     * rather than the default.
     */
    public boolean optBoolean(boolean defaultValue) {
        try {
            if ((element != null) && element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                defaultValue = primitive.getAsBoolean();
            }
        } catch (Exception ignore) {
        }
        return defaultValue;
    }

    /**
     * A wrapper around null prints "null", the same text Gson uses for a JSON null.
     */
    @Override
    public String toString() {
        if (element != null) {
            return element.toString();
        }
        return JsonNull.INSTANCE.toString();
    }
}
