/*
 * Builds and shows a custom notification for each incoming OneSignal push, but only when the
 * payload's "username" and "email" match the values stored in DataPref. An anonymous extender
 * takes the title, body and icons from the payload while displayNotification builds the
 * notification. After it is shown, a "chat" push is rebroadcast inside the app with its Android
 * notification id and sets the chat flag in NotificationPref. An "info" push sets the general
 * notification flag.
 */
package com.obbedor.onlineshop.notification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class BaosNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        final JSONObject data = receivedResult.payload.additionalData;
        DataPref dataPref = new DataPref(BaosApplication.getContext());
        NotificationPref notificationPref = new NotificationPref(BaosApplication.getContext());
        if (data != null){
            final String idToko = data.optString("username", null);
            final String activity = data.optString("activity", null);
            final String emailMember = data.optString("email", null);

            // optString with a null fallback returns null for absent keys, so both null checks run
            // before the equals calls. A push meant for another shop or member skips this block
            // and is never shown by this method.
            if (idToko != null && emailMember != null
                    && idToko.equals(dataPref.getUsername()) && emailMember.equals(dataPref.getMemberEmail())){
                OverrideSettings overrideSettings = new OverrideSettings();
                // The extender runs when displayNotification builds the notification. It reads
                // data and activity from the enclosing method, which is why both are final.
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        Bitmap icon = BitmapFactory.decodeResource(BaosApplication.getContext().getResources(),
                                R.drawable.ico);
                        builder.setLargeIcon(icon);
                        builder.setContentTitle(data.optString("title", null));
                        builder.setContentText(data.optString("body", null));
                        // Example: activity "chat" gets the chat small icon, while "info",
                        // "proses", any other value or null get the general icon.
                        if ("chat".equals(activity)){
                            builder.setSmallIcon(R.drawable.ic_notif_chat);
                        } else {
                            builder.setSmallIcon(R.drawable.ic_notification);
                        }

                        return builder;
                    }
                };

                // The returned Android notification id is passed along in the chat broadcast so
                // that receivers can refer to this exact notification.
                OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
                final int idNotification = displayedResult.androidNotificationId;

                if ("chat".equals(activity)){
                    // The broadcast's action is "chat", and it only reaches receivers registered
                    // with LocalBroadcastManager in this app's process.
                    Intent pushNotification = new Intent("chat");
                    pushNotification.putExtra("username", idToko);
                    pushNotification.putExtra("idpemberitahuan", idNotification);
                    LocalBroadcastManager.getInstance(BaosNotificationExtenderService.this).sendBroadcast(pushNotification);
                    notificationPref.setPrefChat(true);
                } else if ("proses".equals(activity)){

                } else if ("info".equals(activity)) {
                    notificationPref.setPrefNotification(true);
                }
            }
        }

        // Returns true on every path, so the SDK does not show its own default notification.
        // Pushes that fail the match above therefore show nothing.
        return true;
    }
}
