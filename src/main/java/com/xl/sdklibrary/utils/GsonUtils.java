package com.xl.sdklibrary.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Json生成和解析等工具类
 */
public class GsonUtils {

    /**
     * One shared Gson instance; Gson is thread-safe for toJson and fromJson.
     */
    private final static Gson mGson = new Gson();

    private GsonUtils() {
    }

    /**
     * 根据对象生成对应Json
     *
     * @param object
     * @param <T>
     * @return
     */
    public static <T> String toJson(T object) {
        return mGson.toJson(object);
    }

    /**
     * Json解析
     *
     * @param json
     * @param className
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String json, Class<T> className) {
        // Returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
        return mGson.fromJson(json, className);
    }

    /**
     * Json解析转成对应泛型集合对象
     * @param json
     * @param type
     * @param <T>
     * @return
     */
    public static <T> ArrayList<T> fromJsonToList(String json, Type type) {
        // type must describe an ArrayList, e.g. from a TypeToken, or the unchecked assignment
        // fails with ClassCastException at the call site.
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

}
