package com.obbedor.onlineshop;

import android.app.Dialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.helper.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeranjangTest extends ShopTest {

    /** The total in the list's footer. */
    private static String total(ListView list) {
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.textViewTotal)).getText().toString();
    }

    @Test
    public void stockCheckRemovesTheLineOverTheStockWithTheServersMessageThenTheUserRemovesOne() throws Exception {
        ShopSeed.settings();
        final Cart cart = new Cart(RuntimeEnvironment.getApplication());
        cart.setCartJson("{" + line("3", "0", "Celana Chino", 150000, 500, 20) + ","
                + line("1", "2", "Kaos Polos Katun (M)", 45000, 200, 2) + ","
                + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}");

        KeranjangActivity keranjang = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cart.getCartJson().contains("\"3v0\"");
            }
        });

        Dialog stok = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) stok.findViewById(android.R.id.message)).getText().toString()
                .contains("Celana Chino: stok tinggal 9"));
        ListView list = (ListView) keranjang.findViewById(R.id.listViewKeranjang);
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("Rp 155.000", total(list));

        // the user taps the Kaos line and removes it
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonHapus).performClick();

        assertEquals("{" + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}", cart.getCartJson());
        assertEquals("Rp 65.000", total(list));
    }
}
