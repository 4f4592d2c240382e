/*
 * Exercises the payment-confirmation screen under Robolectric against the shop's server. buka
 * builds the screen the way its two callers open it, and kirim fills in and submits the form, then
 * blocks until the server's toast appears. The first test uses OrderTest's helpers to place a real
 * order and confirms it. It then checks through PesananTest.tap that the order's row in the Orders
 * tab no longer carries the confirm flag. The other two tests cover a form rejected before any
 * request goes out and an order code the server refuses; each of the three logs a member in first
 * through OrderTest.masuk.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.helper.Cart;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KonfirmasiTest extends ShopTest {

    /** The screen as CekStatusActivity (fromStatus, kodepesanan) or FinishActivity (no extras, kode null) opens it. */
    static KonfirmasiActivity buka(String kode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiActivity.class);
        // With kode null the intent carries no extras, so the code field starts empty, which the
        // empty-code test relies on.
        if (kode != null) {
            i.putExtra("fromStatus", true);
            i.putExtra("kodepesanan", kode);
        }
        // setup() takes the screen through create, start and resume, so its views can be found and
        // typed into as soon as it is returned.
        return Robolectric.buildActivity(KonfirmasiActivity.class, i).setup().get();
    }

    /** Fills in a transfer of Rp 18.000 from BCA, sends it, and waits for the server's answer as this toast. */
    static void kirim(KonfirmasiActivity konfirmasi, final String toast) throws Exception {
        type(konfirmasi, R.id.editTextBank, "BCA");
        type(konfirmasi, R.id.editTextNama, ShopSeed.NAMA);
        // 18000 is what the expected toast renders as "Rp 18.000", so the two must be changed
        // together.
        type(konfirmasi, R.id.editTextJumlah, "18000");
        konfirmasi.findViewById(R.id.buttonKirim).performClick();
        // The toast text is compared exactly, so the order code and the amount formatting must
        // match the server's wording character for character.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void confirmationFromTheStatusScreenMarksTheOrderConfirmed() throws Exception {
        MainFragmentActivity main = OrderTest.masuk(0);
        // A cart line must exist before OrderActivity is built, since pesan fails unless ordering
        // empties the cart to "{}".
        new Cart(main).setCartJson("{" + line("8", "0", "Keripik Singkong Pedas", 18000, 260, 1) + "}");
        // The code is read from the FinishActivity intent, the same kodepesanan extra the status
        // screen passes on.
        String kode = OrderTest.pesan(Robolectric.buildActivity(OrderActivity.class, OrderTest.dariPengiriman()).setup().get())
                .getStringExtra("kodepesanan");

        KonfirmasiActivity konfirmasi = buka(kode);
        // The code field is prefilled from the kodepesanan extra that buka sets.
        assertEquals(kode, text(konfirmasi, R.id.editTextKode));
        kirim(konfirmasi, "Konfirmasi pembayaran " + kode + " sebesar Rp 18.000 sudah kami terima.");
        // A finishing activity shows that the screen closed itself once the server accepted the
        // confirmation.
        assertTrue(konfirmasi.isFinishing());

        // the Orders tab no longer offers to confirm it
        ListView list = (ListView) tab(main, 3).findViewById(R.id.listViewPesanan);
        // The tab's list fills asynchronously, so its rows are awaited before tap searches them by
        // code.
        waitForItems(list);
        // The extra defaults to false when absent, so both a missing flag and an explicit false
        // pass.
        assertFalse(PesananTest.tap(main, list, kode).getBooleanExtra("konfirmasi", false));
    }

    @Test
    public void anEmptyOrderCodeIsMarkedAndNothingIsSent() throws Exception {
        OrderTest.masuk(0);
        KonfirmasiActivity konfirmasi = buka(null);
        // Held before the click, so any task the click starts lands in held; an empty list then
        // proves no request went out.
        List<Runnable> held = holdAsyncTasks();
        type(konfirmasi, R.id.editTextBank, "BCA");
        type(konfirmasi, R.id.editTextNama, ShopSeed.NAMA);
        // An amount of 0 must be marked as an error while the filled-in bank field gets none.
        EditText jumlah = type(konfirmasi, R.id.editTextJumlah, "0");
        konfirmasi.findViewById(R.id.buttonKirim).performClick();

        assertNotNull(((EditText) konfirmasi.findViewById(R.id.editTextKode)).getError());
        assertNotNull(jumlah.getError());
        assertNull(((EditText) konfirmasi.findViewById(R.id.editTextBank)).getError());
        assertTrue(held.isEmpty());
        assertFalse(konfirmasi.isFinishing());
    }

    @Test
    public void anUnknownOrderCodeIsRefusedByTheServerAndTheFormStays() throws Exception {
        OrderTest.masuk(0);
        // This code must be answered as not found, and the screen must stay open so the member can
        // correct it.
        KonfirmasiActivity konfirmasi = buka("INV99999");
        kirim(konfirmasi, "Kode pesanan INV99999 tidak ditemukan.");
        assertFalse(konfirmasi.isFinishing());
    }
}
