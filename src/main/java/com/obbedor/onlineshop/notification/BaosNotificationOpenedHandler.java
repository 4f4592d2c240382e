/*
 * Opens a screen when the user taps a OneSignal notification, chosen by the "activity" value in
 * the payload's additional data. "info" opens PemberitahuanActivity, "proses" opens
 * CekStatusActivity with the order code, and "chat" opens ChatActivity. Any other value opens
 * LoginActivity. Every launch goes through the application context with the same flags.
 */
package com.obbedor.onlineshop.notification;

import android.content.Intent;

import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class BaosNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        // With no additional data nothing opens, not even the login screen.
        if (data != null){
            String activityToBeOpened = data.optString("activity", null);
            if (activityToBeOpened != null && activityToBeOpened.equals("info")){
                Intent intent = new Intent(BaosApplication.getContext(), PemberitahuanActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
                // application context rather than on an Activity. REORDER_TO_FRONT brings an
                // existing instance of the screen forward instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                BaosApplication.getContext().startActivity(intent);
            } else if (activityToBeOpened != null && activityToBeOpened.equals("proses")) {
                // kodepesanan is null when the key is absent and is passed on unchanged, together
                // with the "pemberitahuan" extra set to true.
                String kodepesanan = data.optString("kodepesanan", null);
                Intent intent = new Intent(BaosApplication.getContext(), CekStatusActivity.class);
                intent.putExtra("kodepesanan", kodepesanan);
                intent.putExtra("pemberitahuan", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                BaosApplication.getContext().startActivity(intent);
            } else if (activityToBeOpened != null && activityToBeOpened.equals("chat")){
                Intent intent = new Intent(BaosApplication.getContext(), ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                BaosApplication.getContext().startActivity(intent);
            } else {
                // Reached for a missing (null) or unrecognised activity value.
                Intent intent = new Intent(BaosApplication.getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                BaosApplication.getContext().startActivity(intent);
            }
        }
    }
}
