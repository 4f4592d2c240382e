package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest extends ShopTest {

    /** Starts the app as the launcher does; the home tab stores the shop settings. */
    private MainFragmentActivity bukaToko() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DataPref dataPref = new DataPref(main);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dataPref.getNamaToko() != null;
            }
        });
        return main;
    }

    /** Taps a button on the account tab and opens the screen it starts, which must be kelas. */
    private <T extends Activity> T bukaDariAkun(MainFragmentActivity main, int button, Class<T> kelas) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        main.findViewById(button).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(kelas.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(kelas, i).setup().get();
    }

    @Test
    public void infoItemOpensItsPromo() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        final ListView list = (ListView) info.findViewById(R.id.listViewInfo);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Camilan Favorit", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        Intent i = shadowOf(info).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("bannerId", 0));
    }

    @Test
    public void aboutPageShowsTheShopsText() throws Exception {
        TentangActivity tentang = bukaDariAkun(bukaToko(), R.id.buttonAccountTentang, TentangActivity.class);

        assertEquals("Toko Saya menjual pakaian, aksesoris dan camilan sejak 2015.",
                ((TextView) tentang.findViewById(R.id.textViewTentang)).getText().toString());
    }

    @Test
    public void paymentPageLoadsTheShopsPaymentPage() throws Exception {
        PembayaranActivity pembayaran = bukaDariAkun(bukaToko(), R.id.buttonAccountPembayaran, PembayaranActivity.class);

        WebView webView = (WebView) pembayaran.findViewById(R.id.webViewHalaman);
        assertEquals("https://os.storefront.example/data/pembayaran/?idtoko=tokosaya", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void outsideLinkOpensInTheInAppBrowser() throws Exception {
        HubungiActivity hubungi = bukaDariAkun(bukaToko(), R.id.buttonAccountHubungi, HubungiActivity.class);
        WebView webViewHubungi = (WebView) hubungi.findViewById(R.id.webViewHubungi);
        shadowOf(webViewHubungi).getWebViewClient().shouldOverrideUrlLoading(webViewHubungi, "https://www.example.org/artikel");

        Intent i = shadowOf(hubungi).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        WebViewActivity halaman = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView webView = (WebView) halaman.findViewById(R.id.webViewHalaman);
        assertEquals("https://www.example.org/artikel", shadowOf(webView).getLastLoadedUrl());
        // Links on the page stay in this WebView.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/lain"));
    }
}
