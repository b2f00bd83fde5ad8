/*
 * Sends Firebase RemoteMessage bundles to KaratubeFirebaseMessagingService, then checks the
 * notifications it posts and what tapping them opens in MainActivity. Messages with a notification
 * body are posted, taking the default title when none is given; data-only messages post nothing.
 */
package pms.karatube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pms.karatube.utils.KaratubeFirebaseMessagingService;

public class MessagingServiceTest extends AppTest {

    /** Delivers a message of the given keys and values; @return The notifications posted */
    private static List<Notification> send(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service is set up for each message, while the list returned holds every
        // notification of the app's manager.
        Robolectric.setupService(KaratubeFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static MainActivity tap(Notification notification) {
        // The tap is replayed from the intent saved in the notification's PendingIntent, which
        // must target MainActivity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void linkMessageNotifiesAndItsTapShowsTheLink() throws Exception {
        // The first message is sent so the check below can see it replaced: only the newer
        // message's notification remains.
        send("gcm.n.e", "1", "gcm.n.body", "Old", "link", "http://old.example", "action", "msglink");
        List<Notification> posted = send("gcm.n.e", "1", "gcm.n.title", "Hello", "gcm.n.body", "New songs",
                "link", "http://songs.example", "action", "msglink");
        assertEquals(1, posted.size());
        assertEquals("Hello", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("New songs", shadowOf(posted.get(0)).getContentText());
        MainActivity main = tap(posted.get(0));
        // The tap shows the message dialog, and its neutral button opens the link as a view
        // intent.
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://songs.example", view.getDataString());
    }

    @Test
    public void untitledMessageTakesTheDefaultTitle() {
        Notification posted = send("gcm.n.e", "1", "gcm.n.body", "News").get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_message_title),
                shadowOf(posted).getContentTitle());
    }

    @Test
    public void forceCloseMessageStillNotifiesAndItsTapClosesTheApp() {
        Notification posted = send("gcm.n.e", "1", "gcm.n.body", "Bye", "action", "forceclose").get(0);
        assertTrue(tap(posted).isFinishing());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        assertTrue(send("link", "http://songs.example", "action", "msglink").isEmpty());
    }
}
