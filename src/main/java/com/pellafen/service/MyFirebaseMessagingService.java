/*
 * Turns each incoming FCM data message into a system notification that opens InitActivity.
 * onMessageReceived reads fields from the data map and passes them to sendNotification, which
 * builds the intent, the pending intent and the notification. The message id serves as both the
 * pending-intent request code and the notification id. Whether the notification plays a sound
 * follows the user's stored push-sound setting.
 */
package com.pellafen.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.nicecar.InitActivity;
import com.pellafen.nicecar.R;

import java.util.Arrays;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // Fills the static context when nothing else has set it yet, so code that reads
        // Main.ApplicationContext has one while this service runs.
        if (Main.ApplicationContext == null) {
            Main.ApplicationContext = getApplicationContext();
        }

        String car_seq = remoteMessage.getData().get("car_seq");

        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String send = remoteMessage.getData().get("send");

        // Messages without an id fall back to "0", so they all share notification slot 0 and each
        // replaces the previous one.
        String id = "0";

        if(remoteMessage.getData().containsKey("id")) {
            id = remoteMessage.getData().get("id");
        }

        sendNotification(id, car_seq, title, message, send);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     * @param id notification ID
     * @param car_seq seq
     * @param title title
     * @param message message
     * @param send send
     */
    private void sendNotification(String id, String car_seq, String title, String message, String send) {

        Intent intent = new Intent(this, InitActivity.class);

        // ID is always added. car_seq is added as SEQ only when the id is not listed in
        // Main.sys_id_typ.
        if(Arrays.asList(Main.sys_id_typ).contains(id)){
            intent.putExtra("ID", id);
        }else{
            intent.putExtra("ID", id);
            intent.putExtra("SEQ", car_seq);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Integer.valueOf throws NumberFormatException for a non-numeric id, so nothing is shown
        // in that case. A later message with the same id reuses this request code, and
        // FLAG_UPDATE_CURRENT then replaces the extras of the existing pending intent instead of
        // creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,Integer.valueOf(id), intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // The app's own sound, addressed by its raw resource id.
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.push_sound);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.homelogo)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The sound is attached only while the push-sound switch in the settings list is on.
        if(UserData.getPMSG_SOUND()) {
            notificationBuilder.setSound(soundUri);
        }
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(Integer.valueOf(id) /* ID of notification */, notificationBuilder.build());
    }

}
