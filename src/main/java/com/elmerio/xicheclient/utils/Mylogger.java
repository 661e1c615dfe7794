/*
 * Wrappers over android.util.Log that print only while the static MimiApplication.flag is true.
 * The flag is read on every call, so changing it takes effect on the next log. httpGetV and
 * httpPostV log a URL at verbose level under a fixed tag.
 */
package com.elmerio.xicheclient.utils;

import android.util.Log;

import com.elmerio.xicheclient.application.MimiApplication;

/**
 * 日志, 仅在 MimiApplication.flag 为 true 时输出
 */
public final class Mylogger {

	public static void v(String tag, String msg) {
		if (MimiApplication.flag) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (MimiApplication.flag) Log.d(tag, msg);
	}

	public static void e(String tag, Throwable tr) {
		// String.valueOf turns a null exception message into the text "null".
		if (MimiApplication.flag) Log.e(tag, String.valueOf(tr.getMessage()), tr);
	}

	public static void httpGetV(String url) {
		v("httpGet", url);
	}

	public static void httpPostV(String url) {
		v("httpPost", url);
	}
}
