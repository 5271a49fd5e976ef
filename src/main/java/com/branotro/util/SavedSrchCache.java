/*
 * Keeps one JSON text in savedsearches.json under the app's cache directory, which the system may
 * clear. writeCache replaces the file with the text unchecked, and a write failure is only
 * printed.
 */
package com.branotro.util;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The saved searches as last loaded, kept in a file so the list shows before the server answers.
 */
public class SavedSrchCache {

	public static File getCacheFile(Context context) {
		return new File(context.getCacheDir(), "savedsearches.json");
	}

	/** The cached list, or an empty one when there is none or it can't be read. */
	public static JSONArray readCache(File cacheFile) {
		try {
			// The whole file is read at once and must hold a JSON array; a top-level object also
			// ends in the empty array.
			return new JSONArray(new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static void writeCache(Context context, String json) {
		try (FileOutputStream out = new FileOutputStream(getCacheFile(context))) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
