package com.obbedor.onlineshop.notification;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

/**
 * The application class. Keeps the application context for the notification handlers and
 * starts OneSignal with them.
 */
public class BaosApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // A push shows in the tray while the app is open too: ChatActivity takes down a chat's.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new BaosNotificationOpenedHandler())
                .setNotificationReceivedHandler(new BaosNotificationReceivedHandler())
                .init();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
