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
import com.onesignal.NotificationExtenderService;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as OneSignal 3.16.1 hands them to the app: the push bundle, as JSON under "json_payload",
 * in the intent of the extender service the library finds in the manifest (action
 * com.onesignal.NotificationExtender), run through the service's onHandleWork; and taps as the
 * library hands them to the opened handler BaosApplication registers (its open result built by the
 * library from the same payload). OneSignal's own tap entry, handleNotificationOpen, cannot be used
 * here: it needs OneSignal's init, which stops at once without the onesignal_app_id meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends ShopTest {

    private Application app;
    private final List<Intent> chatBroadcasts = new ArrayList<Intent>();
    /** The chat flag as it stood when the broadcast came, before an open chat screen reads the chat and clears it. */
    private boolean flaggedWhenBroadcast;

    @Before
    public void memberAndChatScreenListening() throws Exception {
        ShopSeed.loggedIn();
        app = RuntimeEnvironment.getApplication();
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

        Notification shown = onlyNotification();
        assertEquals("Pesan baru", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Masih ada kak, stok tinggal 6.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, chatBroadcasts.size());
        assertEquals(ShopSeed.USERNAME, chatBroadcasts.get(0).getStringExtra("username"));
        assertTrue(flaggedWhenBroadcast);
        // the chat screen fetches its list again, into a new adapter
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter() != before;
            }
        });
    }

    @Test
    public void infoPushIsShownAndFlagsTheNotices() throws Exception {
        receive(payload("info", ShopSeed.EMAIL, "Promo Camilan", "Lihat promo camilan favorit minggu ini."));

        assertEquals("Promo Camilan", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(new NotificationPref(app).getPrefNotification());
        assertTrue(chatBroadcasts.isEmpty());
    }

    @Test
    public void pushForAnotherMemberShowsNothing() throws Exception {
        receive(payload("chat", "ani@example.com", "Pesan baru", "Halo Ani"));

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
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

    private void receive(JSONObject payload) throws Exception {
        Intent work = (Intent) library(NotificationExtenderService.class, "getIntent", Context.class).invoke(null, app);
        assertEquals(BaosNotificationExtenderService.class.getName(), work.getComponent().getClassName());
        work.putExtra("json_payload", payload.toString());
        work.putExtra("timestamp", System.currentTimeMillis() / 1000L);
        BaosNotificationExtenderService service = Robolectric.buildService(BaosNotificationExtenderService.class, work).create().get();
        library(NotificationExtenderService.class, "onHandleWork", Intent.class).invoke(service, work);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, from where OneSignal hands it to the opened handler BaosApplication registered with it. */
    private Intent open(JSONObject payload) throws Exception {
        if (payload.get("custom") instanceof JSONObject) {
            payload.put("custom", payload.getJSONObject("custom").toString());
        }
        library(OneSignal.class, "runNotificationOpenedCallback", JSONArray.class, boolean.class, boolean.class)
                .invoke(null, new JSONArray().put(payload), true, false);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** A package-private or protected member of OneSignal's library, reached as the library itself calls it. */
    private static Method library(Class<?> owner, String name, Class<?>... parameters) throws Exception {
        Method method = owner.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }
}
