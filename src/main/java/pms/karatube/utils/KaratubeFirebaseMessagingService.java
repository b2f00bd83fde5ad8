/*
 * Turns incoming Firebase Cloud Messaging messages into a notification that opens MainActivity
 * when tapped. onMessageReceived logs each message and, only when a notification payload exists,
 * passes it through handleMessage to showNotification. showNotification reads the title, the body,
 * and the link, message, title and action data fields. The action can end the process or change
 * how MainActivity is brought forward, and the data fields reach MainActivity as intent extras.
 */
package pms.karatube.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pms.karatube.MainActivity;
import pms.karatube.R;

import unnamed.AppConfig;
import unnamed.AppRepository;

public class KaratubeFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Callers must first check that getNotification is non-null, as onMessageReceived does,
     * because it is dereferenced below without a check.
     */
    private void showNotification(String messageBody, RemoteMessage remoteMessage) {

        // ================= EXTRACT MESSAGE DATA ==================

        // notification title {remote, nullable}
        String title = remoteMessage.getNotification().getTitle();

        // data fields {remote, nullable}
        String dataLink = remoteMessage.getData().get("link");
        String dataMessage = remoteMessage.getData().get("message");
        String dataTitle = remoteMessage.getData().get("title");
        String dataAction = remoteMessage.getData().get("action");


        String dataSound = remoteMessage.getNotification().getSound();

        // A forceclose action exits the process at once when AppRepository allows it, so no
        // notification is shown. Otherwise processing continues with the action unchanged.
        if ((dataAction != null) && (dataAction.equals("forceclose"))) {
            if (AppRepository.getInstance().isForceCloseAllowed())
                System.exit(0);
        }

        // When force close is allowed, a link action is renamed linknoclose before it goes into
        // the intent extras.
        if ((dataAction != null) && (dataAction.equals("link"))) {
            if (AppRepository.getInstance().isForceCloseAllowed())
                dataAction = "linknoclose";
        }

        if (title == null)
            title = getString(R.string.default_message_title);

        // build the intent opened when the notification is tapped
        Intent intent = new Intent(this, MainActivity.class);

        // The action nothing uses SINGLE_TOP, so an existing MainActivity on top receives the
        // intent instead of a new instance. Every other action, null included, uses CLEAR_TOP to
        // remove activities above it.
        if (dataAction != null && dataAction.equals("nothing")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.setAction("action_click");
        intent.putExtra("link", dataLink);
        intent.putExtra("message", dataMessage);
        intent.putExtra("title", dataTitle);
        intent.putExtra("action", dataAction);

        // With request code 0 and FLAG_UPDATE_CURRENT, each notification overwrites the extras of
        // the previous pending intent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = null;
        // Any non-null sound value selects the device's default notification sound rather than the
        // named one; a null value sets no sound.
        if (dataSound != null) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_karatube_message)
                        .setColor(AppConfig.notificationColor)

                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is always 0, each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        String message = remoteMessage.getNotification().getBody();

        Log.d("KtFirebaseMsgService", "Short lived task is done.");

        showNotification(message, remoteMessage);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("KtFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("KtFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            handleMessage(remoteMessage);
            Log.d("KtFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }


}
