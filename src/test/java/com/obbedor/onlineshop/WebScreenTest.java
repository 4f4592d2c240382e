/*
 * Every case starts from ShopSeed.loggedIn, so the contact settings, shop id and member name that
 * the screens read are already stored. Contact-button cases click a button, then read the VIEW
 * intent, the clipboard or a toast. Link cases pass a URL to follow, which builds a tap request
 * and requires the WebViewClient to claim it. follow then returns the intent the screen started,
 * or null if none. assertView separates intents sent out of the app from intents opening
 * WebViewActivity, which assertWebView checks via the url extra.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.FinishActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screens: their contact buttons, and the links of their pages, which the screens route
 * themselves (product and category links to the app's screens, "go?to=" gates out of the app,
 * other pages to WebViewActivity). WebViews load nothing here; the routing is called as the
 * WebView calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest extends ShopTest {

    /**
     * Runs before each test, storing the shop settings and the seed member.
     */
    @Before
    public void shop() throws Exception {
        ShopSeed.loggedIn();
    }

    @Test
    public void hubungiButtonsUseTheShopsContactSettings() {
        HubungiActivity hubungi = Robolectric.buildActivity(HubungiActivity.class).setup().get();

        hubungi.findViewById(R.id.buttonWA).performClick();
        // The WhatsApp number from the stored shop settings is placed in the phone query of the
        // send link.
        assertView("https://api.whatsapp.com/send?phone=6281234567890", shadowOf(hubungi).getNextStartedActivity());
        hubungi.findViewById(R.id.buttonSMS).performClick();
        assertView("sms:081234567890", shadowOf(hubungi).getNextStartedActivity());
        // buttonBBM both starts a VIEW intent for the PIN and copies the PIN to the clipboard.
        hubungi.findViewById(R.id.buttonBBM).performClick();
        assertView("bbmi://D1A2B3C4", shadowOf(hubungi).getNextStartedActivity());
        assertEquals("D1A2B3C4", clipboard());
        // buttonLINE starts nothing; it copies the shop's id to the clipboard and shows a toast
        // saying so.
        hubungi.findViewById(R.id.buttonLINE).performClick();
        assertNull(shadowOf(hubungi).getNextStartedActivity());
        assertEquals("tokosaya", clipboard());
        assertEquals("ID LINE telah disalin.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishButtonsFollowTheOrdersContactsAndHideAnEmptyOne() {
        // FinishActivity gets the order and its contact values from these extras; line is empty,
        // and that button is expected to be GONE.
        Intent order = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class)
                .putExtra("kodepesanan", "INV00009").putExtra("totalbayar", "99000").putExtra("kurir", "JNE REG")
                .putExtra("pembayaran", "Transfer ke BCA 1234567890").putExtra("messagepesanan", "Pesanan diterima.")
                .putExtra("message", "Hubungi kami:")
                .putExtra("sms", "081234567890").putExtra("bbm", "D1A2B3C4").putExtra("wa", "6281234567890").putExtra("line", "");
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, order).setup().get();

        finish.findViewById(R.id.buttonWA).performClick();
        assertView("https://api.whatsapp.com/send?phone=6281234567890", shadowOf(finish).getNextStartedActivity());
        finish.findViewById(R.id.buttonSMS).performClick();
        assertView("sms:081234567890", shadowOf(finish).getNextStartedActivity());
        assertEquals(View.GONE, finish.findViewById(R.id.buttonLINE).getVisibility());
    }

    @Test
    public void hubungiPageLinksOfTheShopHostOpenTheAppsScreens() {
        HubungiActivity hubungi = Robolectric.buildActivity(HubungiActivity.class).setup().get();
        WebView page = (WebView) hubungi.findViewById(R.id.webViewHubungi);

        // Links on hosts starting with tokosaya route by path: p-5-… opens BarangActivity with
        // idbarang 5, and k-2-… opens KategoriActivity with idkategori 2.
        Intent product = follow(hubungi, page, "https://tokosaya.shopsite.example/p-5-topi-baseball");
        assertEquals(BarangActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("5", product.getStringExtra("idbarang"));
        Intent category = follow(hubungi, page, "https://tokosaya.example/k-2-aksesoris");
        assertEquals(KategoriActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("idkategori"));
        // The gate link is unwrapped: everything after to=, including its own query string,
        // becomes the data of a VIEW intent.
        assertView("https://api.whatsapp.com/send?phone=6281234567890",
                follow(hubungi, page, "https://applink.example/go?to=https://api.whatsapp.com/send?phone=6281234567890"));
        // A page outside the shop stays in the app, opened in WebViewActivity with the whole URL
        // as the url extra.
        assertWebView("https://www.example.org/artikel", follow(hubungi, page, "https://www.example.org/artikel"));
    }

    @Test
    public void promoPageLinksOfTheShopHostOpenTheAppsScreens() {
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class).putExtra("bannerId", 2)).setup().get();
        WebView page = (WebView) promo.findViewById(R.id.webViewPromo);
        // The promo page URL carries the shop id, the banner id from the intent, and the stored
        // member name, encoded so the space becomes %20.
        assertEquals("https://api.vendor.example/data/banner/?idtoko=tokosaya&banner=2&nama=Budi%20Santoso",
                shadowOf(page).getLastLoadedUrl());

        Intent product = follow(promo, page, "https://tokosaya.storehost.example/p-8-keripik-singkong");
        assertEquals(BarangActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("8", product.getStringExtra("idbarang"));
        Intent category = follow(promo, page, "https://tokosaya.storehost.example/k-3-camilan");
        assertEquals(KategoriActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("3", category.getStringExtra("idkategori"));
        assertView("https://www.example.org/resep", follow(promo, page, "https://linkgate.example/go?to=https://www.example.org/resep"));
        // A shop-host path that matches neither the product nor the category pattern opens in
        // WebViewActivity.
        assertWebView("https://tokosaya.storehost.example/promo-lain", follow(promo, page, "https://tokosaya.storehost.example/promo-lain"));
    }

    @Test
    public void pemberitahuanPageLinksOfTheShopHostOpenTheAppsScreens() {
        PemberitahuanActivity notices = Robolectric.buildActivity(PemberitahuanActivity.class).setup().get();
        WebView page = (WebView) notices.findViewById(R.id.webViewPemberitahuan);

        Intent product = follow(notices, page, "https://tokosaya.storesite.example/p-9-kopi-bubuk-arabika");
        assertEquals(BarangActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("9", product.getStringExtra("idbarang"));
        Intent category = follow(notices, page, "https://tokosaya.storesite.example/k-1-pakaian");
        assertEquals(KategoriActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("1", category.getStringExtra("idkategori"));
        assertView("https://www.example.org/kabar", follow(notices, page, "https://www.applink.example/go?to=https://www.example.org/kabar"));
        assertWebView("https://www.example.org/kabar", follow(notices, page, "https://www.example.org/kabar"));
    }

    @Test
    public void homeInfoAndUnhandledSchemeLinksLeaveEachWebScreenOpen() {
        // With activity checking on, startActivity fails for any intent no installed activity
        // resolves, as on a device without the target app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HubungiActivity hubungi = Robolectric.buildActivity(HubungiActivity.class).setup().get();
        hubungi.findViewById(R.id.buttonBBM).performClick(); // no BBM app: the PIN is still copied
        assertEquals("D1A2B3C4", clipboard());
        staysOpen(hubungi, (WebView) hubungi.findViewById(R.id.webViewHubungi), "https://tokosaya.shopsite.example");
        PemberitahuanActivity notices = Robolectric.buildActivity(PemberitahuanActivity.class).setup().get();
        staysOpen(notices, (WebView) notices.findViewById(R.id.webViewPemberitahuan), "https://tokosaya.storesite.example");
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        staysOpen(promo, (WebView) promo.findViewById(R.id.webViewPromo), "https://tokosaya.storehost.example");
    }

    /** The shop's home page opens in WebViewActivity, only a numeric "in" link opens a banner, a link no app takes stays on the page. */
    private static void staysOpen(Activity screen, WebView page, String shop) {
        assertWebView(shop, follow(screen, page, shop));
        assertWebView(shop + "/", follow(screen, page, shop + "/"));
        // Both /info and /info-kontak start nothing, while /info-3 opens a banner with id 3.
        assertNull(follow(screen, page, shop + "/info"));
        assertNull(follow(screen, page, shop + "/info-kontak"));
        assertEquals(3, follow(screen, page, shop + "/info-3").getIntExtra("bannerId", 0));
        // No app handles the whatsapp: scheme here, so nothing starts and the screen must not
        // finish.
        assertNull(follow(screen, page, "whatsapp://send?text=halo"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pemberitahuanOpensWebstoreLinksAndSubdomainLinksWithoutAWebsite() {
        // With the website setting empty, only the shop-id subdomain is left to identify shop
        // links.
        new DataPref(RuntimeEnvironment.getApplication()).setWebsite("");
        PemberitahuanActivity notices = Robolectric.buildActivity(PemberitahuanActivity.class).setup().get();
        WebView page = (WebView) notices.findViewById(R.id.webViewPemberitahuan);

        // k-1 gives idkategori 1 on one host, and p-9 over plain http gives idbarang 9 on another.
        assertEquals("1", follow(notices, page, "https://tokosaya.webstore.example/k-1-pakaian").getStringExtra("idkategori"));
        assertEquals("9", follow(notices, page, "http://tokosaya.storesite.example/p-9-kopi-bubuk-arabika").getStringExtra("idbarang"));
    }

    /** Offers the link to the page's WebViewClient as the WebView does on a tap, and returns what the screen started. */
    private static Intent follow(Activity screen, WebView page, final String url) {
        // Describes a user's tap in the main frame, with no redirect, as a GET request with no
        // headers.
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.<String, String>emptyMap(); }
        };
        // follow requires the client to claim every link (return true), even ones that start
        // nothing; in that case the caller gets null.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void assertWebView(String url, Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip; a null clip makes this throw
        // rather than return.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
