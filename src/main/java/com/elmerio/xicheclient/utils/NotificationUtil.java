/*
 * Posts and cancels system notifications through NotificationManager. showNormalNotification
 * builds an auto-cancelling notification with the default sound, vibration and lights, and a tap
 * fires the given PendingIntent. deleteById takes its context from the application instance, so
 * callers need none.
 */
package com.elmerio.xicheclient.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;

public final class NotificationUtil {

	public static void showNormalNotification(Context context, int id, PendingIntent mPendingIntent, String
			title, String ticker,
	                                           String contentInfo, String contentText) {

		// The launcher drawable is decoded into a bitmap for the large icon and also used as the
		// small icon.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		NotificationManager mManager = (NotificationManager) context.getSystemService(Context
				.NOTIFICATION_SERVICE);

		Notification mNotification = new NotificationCompat.Builder(context).setLargeIcon(icon)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(ticker).setContentInfo(contentInfo)
				.setContentTitle(title).setContentText(contentText).setNumber(1).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).setContentIntent(mPendingIntent).build();

		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		mManager.notify(id, mNotification);
	}

	/**
	 * 根据notification ID来删除通知
	 */
	public static void deleteById(int notify_id) {
		// Any failure while cancelling is only printed, so callers never see an exception.
		try {
			NotificationManager nm = (NotificationManager) MimiApplication.getInstance().getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notify_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
