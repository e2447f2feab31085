/*
 * Stand-in for Urban Airship AirMail, written from this app's calls; not the vendor's SDK.
 * No push service exists: a push arrives as a local broadcast (ACTION_PUSH_RECEIVED or
 * ACTION_NOTIFICATION_OPENED with EXTRA_MESSAGE and EXTRA_PAYLOAD).
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

public class AirMail {
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_PAYLOAD = "payload";

	private static AirMail instance;
	private APIDReceiver apidReceiver;

	public static synchronized AirMail getInstance() {
		if (instance == null) instance = new AirMail();
		return instance;
	}

	public void register(Context context) {
		if (apidReceiver != null) apidReceiver.onReceive(UUID.randomUUID().toString(), true);
	}

	public void setAPIDReceiver(Context context, APIDReceiver receiver) {
		apidReceiver = receiver;
	}

	public void acceptPush(Context context, final PushReceiver receiver) {
		IntentFilter filter = new IntentFilter(ACTION_PUSH_RECEIVED);
		filter.addAction(ACTION_NOTIFICATION_OPENED);
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String message = intent.getStringExtra(EXTRA_MESSAGE);
				String payload = intent.getStringExtra(EXTRA_PAYLOAD);
				if (ACTION_PUSH_RECEIVED.equals(intent.getAction())) receiver.onReceive(message, payload);
				else receiver.onClick(message, payload);
			}
		}, filter, Context.RECEIVER_EXPORTED);
	}
}
