/*
 * Handles a parsed push payload: it updates stored unread counts and badge flags, posts a UI event
 * over the EventBus so open screens can refresh, and may then show a system notification. Private
 * messages and other modules take separate paths. Both paths end at the same gate, which needs the
 * payload's force flag and the user's notification switch. The notification is built on
 * AVOSCloud's application context. Tapping it opens HomeActivity with the whole payload attached.
 */
package com.lorberen.client.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.PmDialogActivity;
import com.lorberen.client.app.activity.SettingActivity;
import com.lorberen.client.app.bean.Enum.NotifyModuleType;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.event.UiEvent;
import com.zhy.utils.L;

import de.greenrobot.event.EventBus;

public class WeplantPush {

	public static final String TAG = "WeplantPush";
	/**
	 * Every push uses this one id, so a new notification replaces the one still showing instead of
	 * adding another.
	 */
	public static final int PUSH_NOTIF_ID = 10086;

	/**
	 * Runs the bookkeeping and events for every payload, even when no notification follows, so
	 * badges stay current with notifications turned off.
	 */
	public static void onData(Context ctx, PushData data) {
		Context appContext = AVOSCloud.applicationContext;
		
		if (data.moduleType.equals("message")) {
			// A missing sender name is taken from the message text up to its first space. For
			// example, "Mod hello there" gives "Mod". Text without a space leaves the name empty.
			if (StringUtil.isEmpty(data.senderName) && !StringUtil.isEmpty(data.message)
					&& data.message.contains(" "))
				data.senderName = data.message.substring(0, data.message.indexOf(" "));
			L.d(TAG, "post UiEvent NewPmMessage");
			// The payload's unreadCount is stored as the new total for private messages, not added
			// to the old one.
			PmMessage.spSetTotalUnreadCount(data.unreadCount);
			EventBus.getDefault().post(new UiEvent.NewPmMessage(data.senderUid));
			// no system notification while chatting with the sender
			if (PmDialogActivity.sTopChatterUid == data.senderUid)
				data.isForce = false;
		}
		else {
			// Any moduleType other than "message" is mapped to a module, and that module keeps its
			// own unread count.
			NotifyModuleType module = NotifyModuleType.fromString(data.moduleType);
			module.saveUnreadCount(data.unreadCount);
			if (module == NotifyModuleType.UP) {
				// Only upvote pushes that carry a positive amount raise the appreciation tip and
				// the wallet badge. A zero amount changes neither flag.
				if (data.appreciateAmount > 0) {
					L.e(TAG, " push data amount = " + data.appreciateAmount);
					 MiscSP.setShowAppreciateTips(true);
					 MiscSP.setMyWalletShowBadge(true);
				}
			}
			EventBus.getDefault().post(new UiEvent.NewNotify(module));
			L.d(TAG, "NewNotify UiEvent posted");
		}
		// Only this point stops the notification; the events above have already been posted.
		if (!data.isForce || !SettingActivity.isNotifySwitchOn())
			return ;
		showNotification(data, appContext);
	}

  	private static void showNotification(PushData data, Context appContext) {
		Intent intent = new Intent(appContext, HomeActivity.class);
		intent.putExtra("NotifyType", data);

		// With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one PendingIntent and
		// replaces its extras, so a tap always carries the latest payload.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		

		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(appContext.NOTIFICATION_SERVICE);

		// Android 8.0 and later need a channel before a notification shows. Creating a channel
		// whose id already exists keeps the settings the user chose for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel("channel", "通知消息", NotificationManager.IMPORTANCE_DEFAULT);

			channel.setDescription("推送消息");
			channel.enableLights(true);
			notificationManager.createNotificationChannel(channel);

			Notification.Builder mBuilder = new Notification.Builder(appContext, "channel")
					.setSmallIcon(R.drawable.icon_app)
					.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_app))
					.setContentTitle("我会种")
					.setContentText(data.message)
					.setAutoCancel(true);

			if (MiscSP.settingIsSoundSwitchOn())
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			mBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(PUSH_NOTIF_ID, mBuilder.build());


		} else {
			// On older releases the compat builder is used, and the message is also shown as
			// ticker text.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext).setSmallIcon(R.drawable.icon_app).setContentTitle("我会种").setContentText(data.message)
					.setTicker(data.message);

			if (MiscSP.settingIsSoundSwitchOn())
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setAutoCancel(true);
			notificationManager.notify(PUSH_NOTIF_ID, mBuilder.build());
		}

	}

}
