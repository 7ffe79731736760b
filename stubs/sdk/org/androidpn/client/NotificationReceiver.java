/*
 * Stand-in for the androidpn push client's notification receiver (package org.androidpn.client),
 * outside code that no registry serves. It takes the broadcast with action
 * "org.androidpn.client.SHOW_NOTIFICATION" and shows the message handed in the extra
 * "notificationMessage" as a notification, the way the app shows its pushes: the app's icon,
 * "您有新消息！" as ticker and title, the message's info as the text.
 */
package org.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelsatec.phone.model.message.PhoneMessage;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PhoneMessage message = (PhoneMessage) intent.getSerializableExtra("notificationMessage");
		int icon = context.getApplicationInfo().icon;
		String title = "您有新消息！";
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(title)
				.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message.getInfo())
				.build();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(icon, notification);
	}
}
