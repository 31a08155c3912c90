/*
 * Stores and reads string values in one private SharedPreferences file named config, opened
 * through the application context from App on every call. Writes go through an Editor and commit
 * synchronously; save(Map) puts all entries into a single commit. Readers return an empty string
 * for missing keys, and the single-key read also maps a stored literal "null" to empty.
 */
package com.ixnonix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnonix.app.base.App;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <ul>
 *     <li>本地缓存工具</li>
 * </ul>
 */

public class SharedPreUtil {

    /**
     * Name of the file every method opens; changing it moves all reads, writes and clear to a
     * different file.
     */
    private static String mFilePath = "config";

    /**
     * 保存
     *
     * @param data
     */
    public static void save(Map<String, String> data) {
        SharedPreferences sharedPreferences = App.context().getSharedPreferences(
                mFilePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }

        // commit writes before returning, so a caller on the main thread waits for it; one commit
        // for all entries means they are applied together.
        editor.commit();
    }

    /**
     * 保存
     *
     * @param key
     * @param value
     */
    public static void save(String key, String value) {
        SharedPreferences sharedPreferences = App.context().getSharedPreferences(
                mFilePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();

    }


    /**
     * 读取
     *
     * @param key
     * @return
     */
    public static String read(String key) {
        SharedPreferences sharedPreferences = App.context().getSharedPreferences(
                mFilePath, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(key, "");
        // A stored string "null" counts as empty only here; read(Set) and readAll return it
        // unchanged.
        if (result.equals("null")) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * 读取
     *
     * @param keys
     * @return
     */
    public static Map<String, String> read(Set<String> keys) {
        Map<String, String> result = new HashMap<String, String>();
        SharedPreferences sharedPreferences = App.context().getSharedPreferences(
                mFilePath, Context.MODE_PRIVATE);
        for (String str : keys) {
            String value = sharedPreferences.getString(str, "");
            result.put(str, value);
        }
        return result;
    }

    public static Map<String, ?> readAll() {

        SharedPreferences sharedPreferences = App.context().getSharedPreferences(
                mFilePath, Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }


    /**
     * 清空指定文件
     */
    public static void clear() {
        SharedPreferences sharedPreferences = App.context().getSharedPreferences(
                mFilePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in the config file, not only keys written through save.
        editor.clear().commit();

    }
}
