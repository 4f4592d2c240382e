/*
 * Checks the shop's information screens: the info list opening a promo, the about text and payment
 * page reached from the account tab, and the in-app browser. bukaDariAkun links the account-tab
 * cases together. It switches the main screen to tab 4, clicks a button in that tab's fragment
 * view, asserts the class of the started activity, and builds that activity from the same intent,
 * so its extras arrive unchanged. The WebView cases assert only the URL that Robolectric records
 * as last loaded.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest extends ShopTest {

    /** Taps a button on the account tab and opens the screen it starts, which must be kelas. */
    private <T extends Activity> T bukaDariAkun(MainFragmentActivity main, int button, Class<T> kelas) {
        // The button is looked up in the view of tab 4's fragment, which tab opens and returns.
        tab(main, 4).findViewById(button).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(kelas.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(kelas, i).setup().get();
    }

    @Test
    public void infoItemOpensItsPromo() throws Exception {
        // A LoginActivity is set up first, as in ShopSeed.settings, before the info screen builds
        // its list.
        Robolectric.buildActivity(LoginActivity.class).setup();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ListView list = (ListView) info.findViewById(R.id.listViewInfo);
        // Waits for exactly two items; the entry at position 1 must be "Camilan Favorit".
        waitForItems(list, 2);
        assertEquals("Camilan Favorit", list.getAdapter().getItem(1));

        // No row view is passed; the row at position 1 must start PromoActivity with bannerId 2.
        list.performItemClick(null, 1, 1);
        Intent i = shadowOf(info).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("bannerId", 0));
    }

    @Test
    public void aboutPageShowsTheShopsText() throws Exception {
        TentangActivity tentang = bukaDariAkun(ShopSeed.settings(), R.id.buttonAccountTentang, TentangActivity.class);

        assertEquals("Toko Saya menjual pakaian, aksesoris dan camilan sejak 2015.", text(tentang, R.id.textViewTentang));
    }

    @Test
    public void paymentPageLoadsTheShopsPaymentPage() throws Exception {
        PembayaranActivity pembayaran = bukaDariAkun(ShopSeed.settings(), R.id.buttonAccountPembayaran, PembayaranActivity.class);

        WebView webView = (WebView) pembayaran.findViewById(R.id.webViewHalaman);
        // The payment page address carries the shop id tokosaya as its idtoko query parameter.
        assertEquals("https://os.storefront.example/data/pembayaran/?idtoko=tokosaya", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void inAppBrowserLoadsItsUrlAndKeepsThePagesLinks() {
        // The url extra is the only input, and the WebView must load it exactly as given.
        WebViewActivity halaman = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://www.example.org/artikel")).setup().get();
        WebView webView = (WebView) halaman.findViewById(R.id.webViewHalaman);
        assertEquals("https://www.example.org/artikel", shadowOf(webView).getLastLoadedUrl());
        // Links on the page stay in this WebView.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/lain"));
    }
}
