/*
 * Tests the cart screen and the cart tab against server stock and voucher checks. The first test
 * places an order that lowers a variation's stock, then opens the cart with more than is left: the
 * cart check removes that line and explains it in a dialog, and removing another line by hand
 * updates the footer total. The second test checks the voucher on both the cart screen and the
 * cart tab, first offline, expecting a failure toast with no dialog left showing, then online,
 * expecting the confirmation alert.
 */
package com.obbedor.onlineshop;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.helper.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeranjangTest extends ShopTest {

    /** The total in the list's footer. */
    private static String total(ListView list) {
        // The last adapter item is the footer, so its total view holds the sum.
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.textViewTotal)).getText().toString();
    }

    @Test
    public void anOrderLowersTheStockSoTheStockCheckRemovesTheLineOverItWithTheServersMessageThenTheUserRemovesOne() throws Exception {
        OrderTest.masuk(0);
        final Cart cart = new Cart(RuntimeEnvironment.getApplication());
        // an order of 2 of the 5 Dompet Kulit (Cokelat) leaves 3
        cart.setCartJson("{" + line("7", "2", "Dompet Kulit (Cokelat)", 95000, 120, 2) + "}");
        // Placing the order through OrderTest's helpers is what lowers the stock the cart is
        // checked against.
        OrderTest.pesan(Robolectric.buildActivity(OrderActivity.class, OrderTest.dariPengiriman()).setup().get());
        BarangActivity barang = BarangTest.openById("7");
        ((Spinner) barang.findViewById(R.id.spinnerVariasi)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // 5 − 2 = 3 is what the product screen now shows for that variation.
        assertEquals("Stok: 3", text(barang, R.id.textViewStok));

        // The cart now asks for 4 of a variation that has 3 left, next to two lines within stock.
        cart.setCartJson("{" + line("7", "2", "Dompet Kulit (Cokelat)", 95000, 120, 4) + ","
                + line("1", "2", "Kaos Polos Katun (M)", 45000, 200, 2) + ","
                + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}");

        KeranjangActivity keranjang = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until the line for product 7, variation 2 disappears from the
                // stored cart.
                return !cart.getCartJson().contains("\"7v2\"");
            }
        });

        Dialog stok = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) stok.findViewById(android.R.id.message)).getText().toString()
                .contains("Dompet Kulit (Cokelat): stok tinggal 3"));
        ListView list = (ListView) keranjang.findViewById(R.id.listViewKeranjang);
        // The list wraps its adapter for the footer; the wrapped one holds the two remaining
        // lines.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // 2 × 45.000 + 65.000 = 155.000.
        assertEquals("Rp 155.000", total(list));

        // the user taps the Kaos line and removes it
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A tap on a line opens a dialog whose Hapus button removes it from the stored cart.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonHapus).performClick();

        assertEquals("{" + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}", cart.getCartJson());
        assertEquals("Rp 65.000", total(list));
    }

    @Test
    public void aVoucherCheckWithoutConnectionStopsWithAMessageAndATapAgainChecksIt() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        new Cart(main).setCartJson("{" + line("3", "0", "Celana Chino", 150000, 500, 1) + "}");
        // The cart screen's decor view lets both screens be driven the same way in the loop below.
        View keranjang = openCart().getWindow().getDecorView();
        View tab = tab(main, 2);
        // The latest dialog here is the tab's loading dialog, awaited until it closes.
        final Dialog memuat = ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !memuat.isShowing();
            }
        });
        for (View screen : new View[]{keranjang, tab}) {
            // Clears the previous pass's toast so only this pass's failure can meet the wait.
            ShadowToast.reset();
            ((CheckBox) screen.findViewById(R.id.checkBoxVoucher)).setChecked(true);
            ((EditText) screen.findViewById(R.id.editTextVoucher)).setText("HEMAT10");
            offline(true);
            try {
                screen.findViewById(R.id.buttonSelesai).performClick();
                waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // After the failure the latest dialog must be closed too, not left showing
                        // over the screen.
                        return GAGAL.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing();
                    }
                });
            } finally {
                offline(false);
            }
            // Back online, the same tap must reach the confirmation alert.
            screen.findViewById(R.id.buttonSelesai).performClick();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }
}
