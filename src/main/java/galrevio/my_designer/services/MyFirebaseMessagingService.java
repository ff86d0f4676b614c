/*
 * Receives Firebase Cloud Messaging pushes and turns each into a system notification that opens
 * SplashActivity, unless the user has switched notifications off in ConfigurationFile. Title and
 * body come from the notification payload when it carries a non-empty body, and otherwise from the
 * data map's title and body keys. In both cases type and id are read from the data map and passed
 * to buildNotif. When a new registration token arrives, GeneralData.device_token is called only if
 * LoginSession reports a logged-in user.
 */
package galrevio.my_designer.services;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import galrevio.my_designer.R;
import galrevio.my_designer.api.GeneralData;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.activities.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "appFire";
    private String name = "", image = "";

    /**
     * Reports whether this process is foreground or visible, from the importance that
     * getMyMemoryState fills into a fresh RunningAppProcessInfo.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo =
                new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.e(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.e(TAG, "FCM GeneralDataModel Message: " + remoteMessage.getData().toString());

        // Nothing is posted while the notifications switch in Settings is off.
        if (!ConfigurationFile.getNotificationStatus(this)) {
            return;
        }

        //Calling method to generate notification
        if (remoteMessage.getNotification() != null && !"".equals(remoteMessage.getNotification().getBody())) {
            try {
                // The data map is wrapped in a JSONObject so that optInt returns 0 for a missing
                // or non-numeric type or id instead of throwing; for example, data {"id":"7"}
                // gives id 7 and type 0.
                JSONObject json = new JSONObject(remoteMessage.getData());
                buildNotif(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),
                        json.optInt("type"), json.optInt("id"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // This branch runs when there is no notification payload or its body is empty, so
                // everything is read from the data map. optString yields an empty string for a
                // missing title or body, which means a notification can still be posted with blank
                // text.
                JSONObject json = new JSONObject(remoteMessage.getData());
                String title = json.optString("title");
                String message = json.optString("body");
                int id = json.optInt("id");
                int type = json.optInt("type");

                buildNotif(title, message, type, id);

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void buildNotif(String title, String messageBody, int type, int id) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Context context = getApplicationContext();
        Intent intent;

        intent = new Intent(context, SplashActivity.class);


        // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP removes
        // any activities above an existing SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time, truncated to int, serves as both the notification id and the
        // PendingIntent request code. Each push therefore gets its own notification and pending
        // intent rather than replacing an earlier one.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);


        // On Lollipop and later the launcher bitmap is added as the large icon and the accent
        // colour is white; earlier versions get only the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon_generator);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setColor(getResources().getColor(R.color.white));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon_generator);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(messageBody);


        notificationBuilder.setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .build();


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O onward a notification must belong to a channel, so the channel is created
        // with the same id the builder used before notify is called; creating an existing channel
        // again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = getString(R.string.notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(getColor(R.color.colorAccent));
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Any exception from the session check or the token call is only logged, so it does not
        // propagate out of the service callback.
        try {
            if (LoginSession.isLoggedIn(getApplicationContext())) {
                GeneralData.device_token(getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
