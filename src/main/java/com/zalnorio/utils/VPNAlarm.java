/*
 * Posts a notification for every broadcast it receives, without checking the intent's action.
 * Tapping the notification opens MainActivity with a "vpn_notification" extra.
 */
package com.zalnorio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnorio.R;
import com.zalnorio.views.MainActivity;

public class VPNAlarm extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		Intent openMainIntent = new Intent(context, MainActivity.class);
		
		String message = "VPN";
		openMainIntent.putExtra("vpn_notification", message);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused and the activities
		// above it are closed, instead of a new copy being stacked.
		openMainIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier PendingIntent is reused
		// and its extras are replaced.
		PendingIntent pending = PendingIntent.getActivity(context, 0,
				openMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new Notification.Builder(context)
				.setContentTitle(
						context.getResources().getString(
								R.string.rocket_vpn_notification_title))
				.setContentText(
						context.getResources().getString(
								R.string.rocket_vpn_notification_msg))
				.setSmallIcon(R.drawable.vpn_notification_icon).setContentIntent(pending)
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is removed when the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;

		// Fixed id 0, so each new broadcast replaces the earlier notification instead of adding
		// another.
		notificationManager.notify(0, noti);

	}

}
