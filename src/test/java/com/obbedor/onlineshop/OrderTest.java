/*
 * Places orders through OrderActivity against the shop's server and checks totals, a stock refusal
 * and where a new order shows up afterwards. masuk logs the seed member in and sets the shop
 * jenis, and dariPengiriman rebuilds the intent the shipping form hands to OrderActivity. pesan
 * clicks order, waits for the screen to finish, and checks the FinishActivity intent and the
 * emptied cart; KonfirmasiTest reuses all three. Each test seeds the cart JSON before building
 * OrderActivity. The cart-only test with jenis 1 expects the shipping, courier and voucher
 * sections hidden, while the jenis 0 test entering with shipping extras expects them shown.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.FinishActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.model.PesananItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ShopTest {

    /**
     * The ten keys pesan requires on the FinishActivity intent; a key that is not listed here is
     * never checked.
     */
    static final String[] FINISH_EXTRAS = {"messagepesanan", "message", "kodepesanan", "sms", "bbm", "wa", "line",
            "totalbayar", "pembayaran", "kurir"};

    /** The seed member logged in to the seed shop of this jenis, as LoginActivity and the shop settings leave it. */
    static MainFragmentActivity masuk(int jenis) throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        // Set once loggedIn has returned, so this jenis is the one in place when the tests build
        // their screens.
        new DataPref(main).setJenis(jenis);
        return main;
    }

    /** The extras PengirimanActivity.next() puts in courier mode, with the HEMAT10 voucher forwarded from the cart. */
    static Intent dariPengiriman() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        // Every value is a String because each one goes through putExtra(String, String). The
        // voucher is 10 with a minimum of 100000 and a cap of 25000, and shipping is 9000.
        String[][] extras = {{"ongkir_name", "JNE REG"}, {"ongkir_price", "9000"}, {"nama", ShopSeed.NAMA},
                {"telepon", ShopSeed.TELEPON}, {"alamat", "Jl. Melati No. 5"}, {"kodepos", "12820"}, {"keterangan", ""},
                {"kecamatan", "Tebet"}, {"kota", "Jakarta Selatan"}, {"provinsi", "DKI Jakarta"}, {"destination", "2117"},
                {"weight", "1000"}, {"kurir", "JNE REG"}, {"ongkir", "9000"}, {"latitude", ""}, {"longitude", ""},
                {"jarak", ""}, {"lokasi", ""}, {"idvoucher", "1"}, {"jenisvoucher", "1"}, {"besarvoucher", "10"},
                {"minimal", "100000"}, {"maksimal", "25000"}, {"dropship", "0"}, {"dropship_nama", ""},
                {"dropship_keterangan", ""}};
        // Each pair is key then value; a test can override any of them afterwards with its own
        // putExtra.
        for (String[] e : extras) {
            i.putExtra(e[0], e[1]);
        }
        return i;
    }

    /** Taps the order button and answers the FinishActivity intent, checking its ten extras are all there. */
    static Intent pesan(final OrderActivity order) throws Exception {
        order.findViewById(R.id.buttonPesan).performClick();
        // The order screen finishing is the sign the server answered; only after that is the
        // FinishActivity intent recorded.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.isFinishing();
            }
        });
        Intent finish = shadowOf(order).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        for (String key : FINISH_EXTRAS) {
            assertNotNull(key, finish.getStringExtra(key));
        }
        // After a successful order the cart must be reset to "{}", unlike the stock refusal, which
        // keeps it.
        assertEquals("{}", new Cart(order).getCartJson());
        return finish;
    }

    @Test
    public void orderFromTheCartWithoutShippingReachesFinishWithTheTotal() throws Exception {
        masuk(1);
        // 2 x 65000 = 130000, with no shipping or voucher, so the screen must show "Rp 130.000"
        // and totalbayar must be "130000".
        new Cart(RuntimeEnvironment.getApplication()).setCartJson("{" + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 2) + "}");
        KeranjangActivity keranjang = openCart();
        keranjang.findViewById(R.id.buttonSelesai).performClick();
        Intent intent = shadowOf(keranjang).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertEquals(View.GONE, order.findViewById(R.id.layoutPengiriman).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.layoutOngkir).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.layoutVoucher).getVisibility());
        assertEquals("Rp 130.000", text(order, R.id.textViewTotal));

        Intent finish = pesan(order);
        assertEquals("130000", finish.getStringExtra("totalbayar"));
        // An order made from the cart without shipping extras must carry "e" as its kurir.
        assertEquals("e", finish.getStringExtra("kurir"));

        FinishActivity finishActivity = Robolectric.buildActivity(FinishActivity.class, finish).setup().get();
        // The finish screen must show the same code the intent carried.
        assertEquals(finish.getStringExtra("kodepesanan"), text(finishActivity, R.id.textViewKode));
    }

    @Test
    public void anOrderBeyondTheStockIsRefusedAndTheCartIsKept() throws Exception {
        masuk(0);
        // Tas Ransel Kanvas has 6 in stock.
        String isi = "{" + line("6", "0", "Tas Ransel Kanvas", 210000, 900, 7) + "}";
        new Cart(RuntimeEnvironment.getApplication()).setCartJson(isi);
        final OrderActivity order = Robolectric.buildActivity(OrderActivity.class, dariPengiriman()).setup().get();
        order.findViewById(R.id.buttonPesan).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Stok Tas Ransel Kanvas tidak cukup (tersisa 6).".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        assertFalse(order.isFinishing());
        // Exact string equality proves the refused order left the cart untouched.
        assertEquals(isi, new Cart(order).getCartJson());
    }

    @Test
    public void orderFromTheShippingFormWithACappedVoucherIsListedInTheOrdersTab() throws Exception {
        MainFragmentActivity main = masuk(0);
        // 2 x 150000 = 300000; 10% is 30000, capped at 25000; JNE REG to Tebet for 1 kg is 9000.
        new Cart(RuntimeEnvironment.getApplication()).setCartJson("{" + line("3", "0", "Celana Chino", 150000, 500, 2) + "}");
        // These putExtra calls replace the dropship and note values dariPengiriman set.
        Intent dropship = dariPengiriman().putExtra("dropship", "1").putExtra("dropship_nama", "Dapur Kue Rina")
                .putExtra("dropship_keterangan", "0813 1111 2222").putExtra("keterangan", "Titip di pos satpam");
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, dropship).setup().get();
        assertEquals(View.VISIBLE, order.findViewById(R.id.layoutPengiriman).getVisibility());
        assertEquals("Rp 9.000", text(order, R.id.textViewOngkir));
        assertEquals("- Rp 25.000", text(order, R.id.textViewVoucher));
        // 300000 minus the capped 25000 plus 9000 shipping gives 284000.
        assertEquals("Rp 284.000", text(order, R.id.textViewTotal));

        Intent finish = pesan(order);
        assertEquals("284000", finish.getStringExtra("totalbayar"));

        ListView list = (ListView) tab(main, 3).findViewById(R.id.listViewPesanan);
        waitForItems(list);
        String kode = finish.getStringExtra("kodepesanan");
        // The new order is expected at position 0, above the seed orders.
        assertEquals(kode, ((PesananItem) list.getAdapter().getItem(0)).getKodepesanan());

        // its status page and its receipt show the dropship sender and the recipient's note
        CekStatusActivity status = Robolectric.buildActivity(CekStatusActivity.class, PesananTest.tap(main, list, kode)).setup().get();
        // The status screen only loads a URL, so the test fetches that page itself to search its
        // text.
        String url = shadowOf((WebView) status.findViewById(R.id.webViewStatus)).getLastLoadedUrl();
        // The "\\A" delimiter makes next() return the whole stream as one string.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The receipt comes from PrintActivity, built and awaited by PrintTest.struk.
        String struk = PrintTest.struk(kode);
        for (String shown : new String[]{page, struk}) {
            assertTrue(shown, shown.contains("Dapur Kue Rina") && shown.contains("0813 1111 2222") && shown.contains("Titip di pos satpam"));
        }
    }
}
