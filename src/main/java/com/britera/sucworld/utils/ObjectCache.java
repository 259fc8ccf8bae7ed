/*
 * Caches Java-serializable objects as text in the SharedPreferences file application_cache. Saving
 * runs Java serialization, then gzip, then Base64, and loading reverses those steps. loadObject
 * returns null both when the key is absent and when decoding fails, so callers can't tell a miss
 * from a read error.
 */
package com.britera.sucworld.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ObjectCache {

    private static Object deserialize(String result) throws IOException, ClassNotFoundException {
        // Reverses serialize: decodes the Base64 text to bytes, gunzips them and reads back a
        // single object.
        byte[] data = Base64.decode(result, Base64.DEFAULT);
        ObjectInputStream ois =
                new ObjectInputStream(
                        new GZIPInputStream(new ByteArrayInputStream(data)));
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    public static Object loadObject(String key, Context context) {
        Object object = null;
        SharedPreferences settings = context.getSharedPreferences("application_cache", Context.MODE_PRIVATE);
        // A missing key gives null, which skips decoding and returns null.
        String value = settings.getString(key, null);
        if (value != null) {
            try {
                object = deserialize(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    public static void saveObject(String key, Context context, Object object, int mode) {

        // Only mode 1 writes, and any other mode does nothing.
        if (mode == 1) {
            writeToPrefs(key, context, object);
        }
    }

    private static void writeToPrefs(String key, Context context, Object object) {
        // Same file name as loadObject, so both methods address one preference file.
        SharedPreferences settings = context.getSharedPreferences("application_cache", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        try {
            // If serialization throws, nothing is put under the key, so any value stored there
            // earlier stays.
            editor.putString(key, serialize(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes to disk asynchronously, but a load right after still sees the new in-memory
        // value.
        editor.apply();
    }

    private static String serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(baos));
        oos.writeObject(object);
        // Closing first flushes the gzip trailer into baos, and reading the bytes before the close
        // would give an incomplete stream.
        oos.close();
        return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
    }
}
