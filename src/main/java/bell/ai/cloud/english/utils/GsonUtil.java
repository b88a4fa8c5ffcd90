/*
 * Routes all JSON conversion through one shared Gson instance: objects to strings, strings to a
 * given class, and a streaming JsonReader to any reflected Type, including generic ones.
 */
package bell.ai.cloud.english.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * 共用一个 Gson 实例的 JSON 工具。
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return gson.fromJson(reader, type);
    }
}
