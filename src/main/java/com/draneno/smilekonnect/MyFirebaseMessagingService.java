/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications.
 * onMessageReceived reads message_id, type and message from the data map and drops the message if
 * message_id is missing or any of the three is empty. Otherwise it passes them to
 * sendNotification. That method builds an intent for the Loading activity with the values as
 * extras, wraps it in a PendingIntent and posts a notification. On Android 8.0 and later it
 * creates a notification channel first.
 */
package com.draneno.smilekonnect;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.i("onMessageReceived","onMessageReceived");

        Log.d("", "From: " + remoteMessage.getFrom());

        Log.d("","Message data payload: " + remoteMessage.getData());

        String message_id =  remoteMessage.getData().get("message_id");
        String type =  remoteMessage.getData().get("type");
        String message =  remoteMessage.getData().get("message");

        Log.i("","onHandleIntent.message_id="+message_id);
        Log.i("","onHandleIntent.type="+type);
        Log.i("","onHandleIntentmessage="+message);

        // A message without a message_id ends here, before any string comparison.
        if (message_id== null){return;}

        if ( message_id.equals("")||type.equals("")||message.equals("") ){return;}

        sendNotification(message_id,type,message);

    }

    private void sendNotification(String message_id, String type,String messageBody)
    {

        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), Loading.class);

        // The push values travel to Loading as string extras under these keys, together with a
        // fixed Class value.
        intent.putExtra("Class", "GcmIntentService");
        intent.putExtra("id", message_id);
        intent.putExtra("message_type", type);
        intent.putExtra("content", messageBody);

        // The millisecond clock, truncated to int, serves as both the PendingIntent request code
        // and the notification id. Notifications posted in different milliseconds therefore get
        // separate ids and do not replace each other. The value may be negative, which both calls
        // accept.
        int requestCode = (int) System.currentTimeMillis();

        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK clears the
        // existing task so Loading starts as its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.i("","onHandleIntent.push.2.4");
        // FLAG_CANCEL_CURRENT cancels any PendingIntent already held under the same request code,
        // then creates this one with the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.i("","onHandleIntent.push.2.5");
        Notification notification ;
        // Channels exist only from API 26, and a notification posted there without a valid channel
        // is not shown, so the channel is created before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Log.i("","onHandleIntent.push.2.6");
            CharSequence name = getString(R.string.app_name);
            // Creating a channel whose id already exists does not add a duplicate; at most it
            // updates the name. Calling this on every message is therefore acceptable.
            NotificationChannel notificationChannel = new NotificationChannel("HeathyMind_City",name, NotificationManager.IMPORTANCE_HIGH);

            Log.i("","onHandleIntent.push.2.7");
            notificationManager.createNotificationChannel(notificationChannel);

            // The message text becomes the notification title. No separate body text is set.
            notification = new Notification.Builder(this, "HeathyMind_City")
                    .setAutoCancel(true).setContentTitle(messageBody)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap())
                    .setChannelId("HeathyMind_City").build();
            Log.i("","onHandleIntent.push.2.8");

        }else{
            Log.i("","onHandleIntent.push.2.9");
            // Below API 26 the compat builder is used without a channel id.
            notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(true).setContentTitle(messageBody)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap())
                    .build();
            Log.i("","onHandleIntent.push.2.10");
        }
        Log.i("","onHandleIntent.push.4");

        // Uses the same time-based value as the request code above as the notification id.
        notificationManager.notify(requestCode, notification);

        Log.i("","onHandleIntent.push.5");

    }

}
