/*
 * Checks that a push message handed to MyFirebaseMessagingService posts a notification whose tap
 * opens Loading with the message's id and type. Messages lacking an id or carrying an empty type
 * must post nothing. Posted notifications are read from Robolectric's shadow of the
 * NotificationManager.
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationTest extends AppTestCase {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push message handed to the app's messaging service. */
    private static void push(Intent message) {
        // Each message gets the from extra. create() and then startCommand(), with no flags and
        // start id 1, run the service's start path.
        Robolectric.buildService(MyFirebaseMessagingService.class, message.putExtra("from", "smilekonnect"))
                .create().startCommand(0, 1);
    }

    @Test
    public void aMessagePostsANotificationThatOpensLoading() {
        push(new Intent().putExtra("message_id", "M42").putExtra("type", "news").putExtra("message", "New Japan package"));

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New Japan package", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Loading.class.getName(), opens.getComponent().getClassName());
        // message_id reaches Loading as id, and type reaches it as message_type.
        assertEquals("M42", opens.getStringExtra("id"));
        assertEquals("news", opens.getStringExtra("message_type"));
    }

    @Test
    public void aMessageMissingAFieldPostsNone() {
        push(new Intent().putExtra("type", "news").putExtra("message", "No id"));
        // The first message has no message_id and the second has an empty type, so the count stays
        // 0 after both.
        push(new Intent().putExtra("message_id", "M43").putExtra("type", "").putExtra("message", "No type"));

        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
