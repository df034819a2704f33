/*
 * Stand-in for Firebase (not served by any registry). There is no push service here:
 * a caller hands a message over by starting the service with the message's fields as
 * extras ("from" and the data), which reach onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			Map<String, String> data = new HashMap<String, String>();
			for (String key : extras.keySet()) {
				if (!key.equals("from")) {
					data.put(key, extras.getString(key));
				}
			}
			onMessageReceived(new RemoteMessage(extras.getString("from"), data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
