/*
 * A string cache backed by files. get hands out one shared instance per directory path. The put
 * methods go through write, and getAsString reads a file back, deleting it once its expiry has
 * passed. File access is synchronized on the instance.
 */
package com.elmerio.xicheclient.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 文件缓存: one file per key in getDir("ACache")/ACache. A file holds the expiry time in ms
 * (0 = never) on its first line, then the value.
 */
public class ACache {
	/**
	 * Keyed by absolute directory path. get always builds the same path for a given app, so that
	 * app gets one instance.
	 */
	private static final HashMap<String, ACache> instances = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getDir("ACache", Context.MODE_PRIVATE), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		// The file name is the decimal hashCode of the key, so two keys with equal hash codes
		// share one file.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		write(key, 0, value);
	}

	/**
	 * @param saveTime 保存时间, 单位秒
	 */
	public void put(String key, String value, int saveTime) {
		// 1000L makes the product a long, so 3600 seconds adds 3,600,000 ms to now without int
		// overflow. A saveTime of 0 expires almost at once.
		write(key, System.currentTimeMillis() + saveTime * 1000L, value);
	}

	private synchronized void write(String key, long expires, String value) {
		try {
			// Recreates the directory in case it was removed after construction. FileOutputStream
			// then replaces any earlier value for the key.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file(key));
			out.write((expires + "\n" + value).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 值, 不存在或已过期则为 null (过期的同时删除)
	 */
	public synchronized String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		String text;
		long expires;
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			text = new String(data, "UTF-8");
			// The expiry is the text before the first newline. A file without a newline makes
			// substring throw, and the method returns null.
			expires = Long.parseLong(text.substring(0, text.indexOf('\n')));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (expires != 0 && System.currentTimeMillis() > expires) {
			file.delete();
			return null;
		}
		// Everything after the first newline is the value, so values may themselves contain
		// newlines. For example, "0\na\nb" gives "a\nb".
		return text.substring(text.indexOf('\n') + 1);
	}

	public synchronized boolean remove(String key) {
		// Returns false when no file exists for the key.
		return file(key).delete();
	}

	public synchronized void clear() {
		// listFiles returns null if the directory is missing, so clear then does nothing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
