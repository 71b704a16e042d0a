/*
 * Reads JSON files from the app's assets into objects with Gson. A file can be read either as a
 * list of one element class or as a single object, and both paths share one reader.
 */
package ru.calbelia.flowers.repository.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import timber.log.Timber;

/**
 * Reads JSON assets through Gson; null when the asset cannot be read.
 */
public class AssetsManager {

    public static <T> List<T> fromAssets(Context context, String file, Class<T> type) {
        // Builds the runtime type List<type>, so Gson creates elements of that class rather than
        // generic maps.
        return read(context, file, TypeToken.getParameterized(List.class, type).getType());
    }

    public static <T> T fromAssetsToSingle(Context context, String file, Class<T> type) {
        return read(context, file, type);
    }

    private static <T> T read(Context context, String file, Type type) {
        // Try-with-resources closes the asset stream whether parsing succeeds or fails.
        try (Reader reader = new InputStreamReader(context.getAssets().open(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            Timber.d(e);
            return null;
        }
    }
}
