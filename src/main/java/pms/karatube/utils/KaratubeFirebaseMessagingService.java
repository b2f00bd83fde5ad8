package pms.karatube.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import pms.karatube.MainActivity;
import pms.karatube.R;

import unnamed.AppConfig;
import unnamed.AppRepository;
import unnamed.en;
import unnamed.pj;

/**
 * Shows a notification for each incoming message that has a notification part. Every notification
 * uses id 0, so a newer one replaces the older.
 */
public class KaratubeFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String messageBody, pj remoteMessage) {

        // ================= EXTRACT MESSAGE DATA ==================

        // notification title {remote, nullable}
        String title = remoteMessage.c().a();

        // data fields {remote, nullable}
        String dataLink = remoteMessage.b().get("link");
        String dataMessage = remoteMessage.b().get("message");
        String dataTitle = remoteMessage.b().get("title");
        String dataAction = remoteMessage.b().get("action");


        String dataSound = remoteMessage.c().c();

        // Ends the process before any notification is built. When force close is not allowed, it
        // falls through and the notification is still shown.
        if ((dataAction != null) && (dataAction.equals("forceclose"))) {
            if (AppRepository.getInstance().isForceCloseAllowed())
                System.exit(0);
        }

        // When force close is allowed, "link" is rewritten to "linknoclose" before it goes into
        // the intent.
        if ((dataAction != null) && (dataAction.equals("link"))) {
            if (AppRepository.getInstance().isForceCloseAllowed())
                dataAction = "linknoclose";
        }

        String config_title = getString(R.string.default_message_title);

        if (title == null)
            title = config_title;

        // build the intent opened when the notification is tapped
        Intent intent = new Intent(this, MainActivity.class);

        // "nothing" reuses a MainActivity already on top. Any other action, including none, clears
        // the activities above MainActivity.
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

        // FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = null;
        // Any non-null sound value selects the default notification sound; the value itself is not
        // used.
        if (dataSound != null) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        en.d notificationBuilder =
                new en.d(this)
                        .setSmallIcon(R.drawable.ic_stat_karatube_message)
                        .setColor(AppConfig.notificationColor)

                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    private void handleMessage(pj remoteMessage) {
        String message = remoteMessage.c().b();

        Log.d("KtFirebaseMsgService", "Short lived task is done.");

        showNotification(message, remoteMessage);
    }

    @Override
    public void a(pj remoteMessage) {
        Log.d("KtFirebaseMsgService", "From: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d("KtFirebaseMsgService", "Message data payload: " + remoteMessage.b());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            handleMessage(remoteMessage);
            Log.d("KtFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().b());
        }

    }


}
