/*
 * Receives each OneSignal notification as it arrives and reads its additional data payload, but
 * does nothing further with it.
 */
package com.obbedor.onlineshop.notification;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class BaosNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
    }
}
