package com.obbedor.onlineshop;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.model.PesananItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(-1, position(list, "INV00001"));

        CekStatusActivity status = Robolectric.buildActivity(CekStatusActivity.class, sent).setup().get();
        WebView webView = (WebView) status.findViewById(R.id.webViewStatus);
        assertEquals("https://app-backend.example/api/client_api_v2/status2?kode=INV00002&e=budi%40example.com&k=a1b2c3d4e5f6",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, status.findViewById(R.id.imageButtonPrint).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.buttonKonfirmasiPembayaran).getVisibility());
    }

    @Test
    public void statusPageShowsAgainWhenALoadAfterAnErrorSucceeds() throws Exception {
        ShopSeed.loggedIn();
        CekStatusActivity status = Robolectric.buildActivity(CekStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CekStatusActivity.class).putExtra("kodepesanan", "INV00002")).setup().get();
        WebView webView = (WebView) status.findViewById(R.id.webViewStatus);

        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        assertEquals(View.GONE, webView.getVisibility());
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        status.getStatus("INV00002"); // what a swipe refresh does
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** Taps the Orders tab's row of this order: the status screen it opens. */
    static Intent tap(MainFragmentActivity main, ListView list, String kodepesanan) {
        int position = position(list, kodepesanan);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CekStatusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(kodepesanan, started.getStringExtra("kodepesanan"));
        return started;
    }

    private static int position(ListView list, String kodepesanan) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PesananItem) list.getAdapter().getItem(i)).getKodepesanan().equals(kodepesanan)) {
                return i;
            }
        }
        return -1;
    }
}
