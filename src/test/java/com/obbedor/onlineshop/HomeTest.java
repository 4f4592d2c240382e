/*
 * Checks the main screen after the seed's shop settings load. The settings must land in DataPref
 * and the category grid must fill and open KategoriActivity. The scan button, the Info menu item
 * and the cart menu item must each start their screen, and an empty cart gives a toast instead.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTest {

    @Test
    public void homeStoresTheShopSettingsAndItsCategoryOpensTheCategory() throws Exception {
        MainFragmentActivity main = ShopSeed.settings();

        DataPref dataPref = new DataPref(main);
        assertEquals("Toko Saya", dataPref.getNamaToko());
        assertEquals("6281234567890", dataPref.getWa());
        assertEquals(1, dataPref.getDelivery());
        assertEquals(1, dataPref.getMenuPembayaran());
        // The shop's latitude is stored and read back as a string.
        assertEquals("-6.1862", dataPref.getLokasiLat());

        GridView grid = (GridView) main.findViewById(R.id.gridViewKategori);
        waitForItems(grid, 3);
        // A null convertView makes the adapter build a fresh tile for position 1.
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("Aksesoris", ((TextView) tile.findViewById(R.id.textViewNama)).getText().toString());

        grid.performItemClick(tile, 1, 1);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(KategoriActivity.class.getName(), i.getComponent().getClassName());
        // Position 1 of the grid carries category id "2".
        assertEquals("2", i.getStringExtra("idkategori"));
        assertEquals("Aksesoris", i.getStringExtra("nama"));
    }

    @Test
    public void homeMenuOpensInfoAndTheCartAndTheScanButtonOpensTheScanner() throws Exception {
        MainFragmentActivity main = ShopSeed.settings();

        main.findViewById(R.id.buttonScanQR).performClick();
        assertEquals(QRScannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A bare MenuBuilder lets the test inflate and use the options menu without a visible
        // action bar.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_info).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_info));
        assertEquals(InfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onOptionsItemSelected(menu.findItem(R.id.action_cart));
        // With an empty cart, the cart item starts nothing and shows the toast below.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Keranjang belanja kosong", ShadowToast.getTextOfLatestToast());
        // One line makes the cart non-empty, so the same item now opens KeranjangActivity.
        new Cart(main).setCartJson("{" + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}");
        main.onOptionsItemSelected(menu.findItem(R.id.action_cart));
        assertEquals(KeranjangActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
