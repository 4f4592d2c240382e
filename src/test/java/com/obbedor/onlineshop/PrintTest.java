/*
 * Opens PrintActivity for one order and reads the receipt HTML it loads into its WebView. struk
 * waits until data has been loaded into the WebView, asserts the print button is enabled, and
 * returns that data. The test checks the seed order's code, an item line and the total. OrderTest
 * reuses struk to find a new order's dropship details in its receipt.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.webkit.WebView;

import com.obbedor.onlineshop.activity.PrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintTest extends ShopTest {

    @Test
    public void theReceiptOfAnOrderIsShownReadyToPrint() throws Exception {
        OrderTest.masuk(0);
        // As CekStatusActivity's "Struk" button opens it, for the seed order INV00002.
        String struk = struk("INV00002");
        assertTrue(struk, struk.contains("INV00002"));
        assertTrue(struk, struk.contains("Kaos Polos Katun (M)") && struk.contains("2 x Rp 45.000"));
        // 2 x 45000 + 65000 + 9000 shipping
        assertTrue(struk, struk.contains("Rp 164.000"));
    }

    /** The receipt screen of this order, as the "Struk" button opens it: the receipt it shows, once it can print. */
    static String struk(String kodepesanan) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class);
        i.putExtra("kodepesanan", kodepesanan);
        final PrintActivity print = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
        final WebView webView = (WebView) print.findViewById(R.id.webViewStruk);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last data loaded is non-null only once the screen has loaded a receipt.
                return shadowOf(webView).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The print button must be enabled by the time the receipt is showing.
        assertTrue(print.findViewById(R.id.buttonCetak).isEnabled());
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
