/*
 * Static helpers used across the app: tracking the foreground activity through lifecycle
 * callbacks, toasts and activity launches, screen metrics, device and app identity, cached update
 * info, and keyboard suppression. topActivity is static state, written only by activityTracker and
 * read by getTopActivity. The version getters use MimiApplication.getInstance, so the application
 * object must already exist. The device id is created once and then read back through Sputil.
 */
package com.elmerio.xicheclient.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elmerio.xicheclient.application.MimiApplication;
import com.google.gson.Gson;
import com.umeng.update.UpdateResponse;

import java.util.UUID;

/**
 * 常用工具
 */
public final class Utils {
	/**
	 * This holds the class name of the last resumed activity, or null after that activity pauses.
	 */
	private static String topActivity;

	/**
	 * Keeps the class name of the resumed activity for getTopActivity. The application registers
	 * it with registerActivityLifecycleCallbacks.
	 */
	public static final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
		public void onActivityResumed(Activity activity) {
			topActivity = activity.getClass().getName();
		}

		public void onActivityPaused(Activity activity) {
			// The name check stops a late pause of an older activity from clearing a name that a
			// newer activity has already set.
			if (activity.getClass().getName().equals(topActivity)) topActivity = null;
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	};

	/**
	 * 前台 Activity 的类名, 没有则为 null
	 */
	public static String getTopActivity(Context context) {
		// The context is not used; the result stays null unless activityTracker was registered
		// with the application.
		return topActivity;
	}

	public static void showToastshort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastlong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void startActivity(Context context, Class<?> cls, String key, int value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	public static void startActivity(Context context, Class<?> cls, String key, String value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	public static void startActivity(Context context, Class<?> cls, String key, Parcelable value) {
		context.startActivity(new Intent(context, cls).putExtra(key, value));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel; for example, 3 dp at density 1.5 is 4.5 + 0.5 =
		// 5.0, which gives 5 instead of a truncated 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getSecreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSecreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 设备唯一标识: generated once and kept in the preferences, so every call returns the same value.
	 */
	public static String getDeviceId(Context context) {
		String id = Sputil.getString(context, "unique_id");
		// isEmpty covers both a key that was never stored (null) and an empty value, and both
		// create a new id.
		if (TextUtils.isEmpty(id)) {
			// A random UUID without its dashes is 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			Sputil.put(context, "unique_id", id);
		}
		return id;
	}

	/**
	 * IMEI, or "unknown" when the system does not give it.
	 */
	public static String getImeiStatus(Context context) {
		String imei = null;
		try {
			// This can throw, for example SecurityException without the phone-state permission;
			// the exception is logged and the method falls back to "unknown".
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			Mylogger.e("Utils", e);
		}
		return TextUtils.isEmpty(imei) ? "unknown" : imei;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getOS() {
		return Build.VERSION.RELEASE;
	}

	private static PackageInfo packageInfo() {
		Context context = MimiApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so the checked exception is rethrown
			// unchecked rather than declared.
			throw new IllegalStateException(e);
		}
	}

	public static String getVersion() {
		return packageInfo().versionName;
	}

	public static int getVersionCode() {
		return packageInfo().versionCode;
	}

	/**
	 * 上次保存的版本更新信息 ("versioninfo"), 没有则为 null
	 */
	public static UpdateResponse getUpdateInfo(Context context) {
		// The stored JSON is parsed again on every call into a new UpdateResponse.
		return new Gson().fromJson(Sputil.getString(context, "versioninfo"), UpdateResponse.class);
	}

	public static boolean isAvilible(Context context, String packageName) {
		try {
			// Only the lookup matters: it succeeds exactly when a package with that name is
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 不弹出系统键盘, 输入框仍可获得焦点
	 */
	public static void hideSystemSoftInput(Context context, EditText editText) {
		// setShowSoftInputOnFocus exists from API 21 on; older devices only hide a keyboard that
		// is already shown, through the call below.
		if (Build.VERSION.SDK_INT >= 21) {
			editText.setShowSoftInputOnFocus(false);
		}
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
