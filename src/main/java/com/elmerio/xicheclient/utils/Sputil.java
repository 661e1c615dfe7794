/*
 * Stores string and boolean values under keys in one private SharedPreferences file named
 * "mimi_config". Each get opens the same file, and each put writes one value and commits it.
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单设置的存取 (SharedPreferences)
 */
public final class Sputil {
	private static final String NAME = "mimi_config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * null when the key is not stored.
	 */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static boolean getBoolean(Context context, String key) {
		// A key that was never stored reads as false.
		return sp(context).getBoolean(key, false);
	}

	public static void put(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk and visible to the next get when
		// put returns.
		sp(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
