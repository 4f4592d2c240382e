package com.obbedor.onlineshop;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.notification.BaosNotificationExtenderService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as the push service hands them to OneSignal 3.16.1's own receiver: a high-priority
 * com.google.android.c2dm.intent.RECEIVE broadcast with the push's bundle, which the library turns
 * into a start of the app's extender service; the test, as the system, runs that service. Taps go
 * through the shown notification's own PendingIntent to the library's receiver and on to the opened
 * handler BaosApplication registers.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends ShopTest {

    private Application app;
    private NotificationManager manager;
    private final List<Intent> chatBroadcasts = new ArrayList<Intent>();
    /** The chat flag as it stood when the broadcast came, before an open chat screen reads the chat and clears it. */
    private boolean flaggedWhenBroadcast;

    @Before
    public void memberAndChatScreenListening() throws Exception {
        ShopSeed.loggedIn();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chatBroadcasts.add(intent);
                flaggedWhenBroadcast = new NotificationPref(app).getPrefChat();
            }
        }, new IntentFilter("chat"));
    }

    @Test
    public void chatPushForTheMemberIsShownFlaggedAndReloadsTheOpenChat() throws Exception {
        final ListView list = (ListView) ChatTest.openChat().findViewById(R.id.listViewChatDetail);
        final ListAdapter before = list.getAdapter();
        receive(payload("chat", ShopSeed.EMAIL, "Pesan baru", "Masih ada kak, stok tinggal 6."));

        // shown, until the main looper hands the chat broadcast on
        Notification shown = onlyNotification();
        // the chat screen fetches its list again, into a new adapter
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter() != before;
            }
        });
        assertEquals("Pesan baru", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Masih ada kak, stok tinggal 6.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, chatBroadcasts.size());
        assertEquals(ShopSeed.USERNAME, chatBroadcasts.get(0).getStringExtra("username"));
        assertTrue(flaggedWhenBroadcast);
        // the open chat shows the message, so its notification is taken down
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void infoPushIsShownAndFlagsTheNotices() throws Exception {
        receive(payload("info", ShopSeed.EMAIL, "Promo Camilan", "Lihat promo camilan favorit minggu ini."));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Promo Camilan", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(new NotificationPref(app).getPrefNotification());
        assertTrue(chatBroadcasts.isEmpty());
    }

    @Test
    public void pushForAnotherMemberShowsNothing() throws Exception {
        receive(payload("chat", "ani@example.com", "Pesan baru", "Halo Ani"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(manager).size());
        assertTrue(chatBroadcasts.isEmpty());
        assertFalse(new NotificationPref(app).getPrefChat());
    }

    @Test
    public void tappedPushOpensTheScreenItsActivityNames() throws Exception {
        assertEquals(PemberitahuanActivity.class.getName(), open(payload("info", ShopSeed.EMAIL, "Info", "Info")).getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), open(payload("chat", ShopSeed.EMAIL, "Chat", "Chat")).getComponent().getClassName());
        JSONObject proses = payload("proses", ShopSeed.EMAIL, "Pesanan dikirim", "INV00002 dikirim");
        custom(proses).getJSONObject("a").put("kodepesanan", "INV00002");
        Intent status = open(proses);
        assertEquals(CekStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("INV00002", status.getStringExtra("kodepesanan"));
        assertTrue(status.getBooleanExtra("pemberitahuan", false));
    }

    @Test
    public void tappedOrderPushWithoutAnOrderCodeOpensAnEmptyStatusScreen() throws Exception {
        Intent status = open(payload("proses", ShopSeed.EMAIL, "Pesanan", "Status pesanan berubah"));

        CekStatusActivity screen = Robolectric.buildActivity(CekStatusActivity.class, status).setup().get();
        assertNull(shadowOf((WebView) screen.findViewById(R.id.webViewStatus)).getLastLoadedUrl());
    }

    /** A push as the shop's server sends it through OneSignal: title/body and who it is for in the additional data "a". */
    private static JSONObject payload(String activity, String email, String title, String body) throws Exception {
        JSONObject data = new JSONObject().put("username", ShopSeed.USERNAME).put("email", email)
                .put("activity", activity).put("title", title).put("body", body);
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data);
        return new JSONObject().put("custom", custom.toString()).put("title", title).put("alert", body);
    }

    private static JSONObject custom(JSONObject payload) throws Exception {
        JSONObject custom = new JSONObject(payload.getString("custom"));
        payload.put("custom", custom);
        return custom;
    }

    /** The push as the push service broadcasts it to the app; the extender service it starts is run as the system would. */
    private void receive(JSONObject payload) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("pri", "10");
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            push.putExtra(key, payload.get(key).toString());
        }
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(BaosNotificationExtenderService.class.getName(), work.getComponent().getClassName());
        BaosNotificationExtenderService service = Robolectric.buildService(BaosNotificationExtenderService.class, work)
                .create().startCommand(0, 1).get();
        // its work runs on a thread of its own; the main looper is left for the caller
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The push received, then its notification tapped: the screen that opens last. */
    private Intent open(JSONObject payload) throws Exception {
        manager.cancelAll();
        receive(payload);
        onlyNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        Intent last = null;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            last = started;
        }
        return last;
    }

    private Notification onlyNotification() {
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
