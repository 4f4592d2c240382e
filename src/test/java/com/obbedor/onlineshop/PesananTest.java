/*
 * Checks the Orders list in both of its hosts, tab 3 of MainFragmentActivity and PesananActivity,
 * and the status screen its rows open. tap finds a row by order code through position, clicks it,
 * and returns the started intent after asserting its class and code; OrderTest and KonfirmasiTest
 * reuse it. The tests cover the konfirmasi and print flags of two seed orders, and the status
 * WebView showing again after an error. They also cover offline loads that stop with the GAGAL
 * toast and recover on a pull, and rows tapped while a pull's reload is held back.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PesananActivity;
import com.obbedor.onlineshop.model.PesananItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PesananTest extends ShopTest {


    @Test
    public void ordersTabListsTheMembersOrdersAndATapOpensTheOrdersStatusPage() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        ListView list = (ListView) tab(main, 3).findViewById(R.id.listViewPesanan);
        waitForItems(list);

        // seed: INV00003 waits for payment (confirm, no print), INV00002 is sent (print); top-ups are not orders
        Intent waiting = tap(main, list, "INV00003");
        assertTrue(waiting.getBooleanExtra("konfirmasi", false));
        assertFalse(waiting.getBooleanExtra("print", false));
        Intent sent = tap(main, list, "INV00002");
        assertFalse(sent.getBooleanExtra("konfirmasi", false));
        assertTrue(sent.getBooleanExtra("print", false));
        // position returns -1 when no row carries the code, so INV00001 must be absent from the
        // list.
        assertEquals(-1, position(list, "INV00001"));

        CekStatusActivity status = Robolectric.buildActivity(CekStatusActivity.class, sent).setup().get();
        WebView webView = (WebView) status.findViewById(R.id.webViewStatus);
        // The whole URL is compared, query encoding included, so the code, email and key
        // parameters must match exactly.
        assertEquals("https://app-backend.example/api/client_api_v2/status2?kode=INV00002&e=budi%40example.com&k=a1b2c3d4e5f6",
                shadowOf(webView).getLastLoadedUrl());
        // For a sent order the print button is shown and the payment-confirmation button is
        // hidden.
        assertEquals(View.VISIBLE, status.findViewById(R.id.imageButtonPrint).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.buttonKonfirmasiPembayaran).getVisibility());
    }

    @Test
    public void statusPageShowsAgainWhenALoadAfterAnErrorSucceeds() throws Exception {
        ShopSeed.loggedIn();
        CekStatusActivity status = Robolectric.buildActivity(CekStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CekStatusActivity.class).putExtra("kodepesanan", "INV00002")).setup().get();
        WebView webView = (WebView) status.findViewById(R.id.webViewStatus);

        // The error callback gets a null request and a null error, so the client must hide the
        // view without reading them.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        status.getStatus("INV00002"); // what a swipe refresh does
        // Idling runs the reload's callbacks queued on the main looper before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void withoutConnectionTheOrdersTabAndScreenStopWithAMessageAndAPullLoadsThemAgain() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        View tab;
        PesananActivity pesanan;
        // Going offline before either host is built makes both first loads fail.
        offline(true);
        // finally restores the connection even if the wait fails, so later tests do not run
        // offline.
        try {
            tab = tab(main, 3);
            pesanan = Robolectric.buildActivity(PesananActivity.class).setup().get();
            // An array lets the anonymous Callable read both layouts, one from the tab and one
            // from the screen.
            final SwipeRefreshLayout[] swipes = {swipe(tab), swipe(pesanan.getWindow().getDecorView())};
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both spinners must have stopped, not just the toast shown, since the toast
                    // could come from either host alone.
                    return GAGAL.equals(ShadowToast.getTextOfLatestToast()) && !swipes[0].isRefreshing() && !swipes[1].isRefreshing();
                }
            });
        } finally {
            offline(false);
        }
        // Reaching this loop means the try completed, so tab and pesanan are both assigned.
        for (View view : new View[]{tab, pesanan.getWindow().getDecorView()}) {
            pull(swipe(view));
            waitForItems((ListView) view.findViewById(R.id.listViewPesanan));
        }
    }

    @Test
    public void aRowTappedWhileAPullReloadsTheListOpensItsOrder() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        PesananActivity pesanan = Robolectric.buildActivity(PesananActivity.class).setup().get();
        Activity[] activities = {main, pesanan};
        View[] views = {tab(main, 3), pesanan.getWindow().getDecorView()};
        for (View view : views) {
            waitForItems((ListView) view.findViewById(R.id.listViewPesanan));
        }
        // From here tasks are collected instead of run, so each pulled reload stays pending while
        // a row of the old list is tapped.
        List<Runnable> held = holdAsyncTasks();
        for (int i = 0; i < 2; i++) {
            pull(swipe(views[i]));
            ListView list = (ListView) views[i].findViewById(R.id.listViewPesanan);
            tap(activities[i], list, ((PesananItem) list.getAdapter().getItem(0)).getKodepesanan());
        }
        for (Runnable command : held) {
            // The held reloads are released on plain threads only after both taps have been made.
            new Thread(command).start();
        }
        for (int i = 0; i < 2; i++) {
            final SwipeRefreshLayout swipe = swipe(views[i]);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A stopped spinner marks the reload as done, so the second tap reads the
                    // refreshed adapter.
                    return !swipe.isRefreshing();
                }
            });
            ListView list = (ListView) views[i].findViewById(R.id.listViewPesanan);
            tap(activities[i], list, ((PesananItem) list.getAdapter().getItem(0)).getKodepesanan());
        }
    }

    private static SwipeRefreshLayout swipe(View view) {
        return (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutListViewPesanan);
    }

    /** Taps the order list's row of this order: the status screen it opens. */
    static Intent tap(Activity main, ListView list, String kodepesanan) {
        int position = position(list, kodepesanan);
        // getView with a null convertView builds a fresh row to pass as the clicked view, and the
        // position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The intent is consumed, so each tap reads only the activity its own click started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CekStatusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(kodepesanan, started.getStringExtra("kodepesanan"));
        return started;
    }

    private static int position(ListView list, String kodepesanan) {
        // A linear scan over the adapter's items, comparing order codes exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PesananItem) list.getAdapter().getItem(i)).getKodepesanan().equals(kodepesanan)) {
                return i;
            }
        }
        return -1;
    }
}
