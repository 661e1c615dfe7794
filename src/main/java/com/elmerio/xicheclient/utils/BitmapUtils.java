package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理
 */
public final class BitmapUtils {
	private static final int MAX_SIDE = 1280;

	/**
	 * Scales the image at srcPath down to at most 1280 px a side and saves it as JPEG in the cache
	 * dir. Returns the new file's path, or srcPath when the image cannot be read or written.
	 */
	public static String compressPicture(Context context, String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return srcPath;
		}
		File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			Mylogger.e("BitmapUtils", e);
			return srcPath;
		} finally {
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
