package com.obbedor.onlineshop;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTest {

    /** Starts the app as the launcher does and opens the main screen, whose first tab is home. */
    private MainFragmentActivity bukaBeranda() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.gridViewKategori);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        return main;
    }

    @Test
    public void homeStoresTheShopSettingsAndItsCategoryOpensTheCategory() throws Exception {
        MainFragmentActivity main = bukaBeranda();

        DataPref dataPref = new DataPref(main);
        assertEquals("Toko Saya", dataPref.getNamaToko());
        assertEquals("6281234567890", dataPref.getWa());
        assertEquals(1, dataPref.getDelivery());
        assertEquals(1, dataPref.getMenuPembayaran());
        assertEquals("-6.1862", dataPref.getLokasiLat());

        GridView grid = (GridView) main.findViewById(R.id.gridViewKategori);
        assertEquals(3, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("Aksesoris", ((TextView) tile.findViewById(R.id.textViewNama)).getText().toString());

        grid.performItemClick(tile, 1, 1);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(KategoriActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("idkategori"));
        assertEquals("Aksesoris", i.getStringExtra("nama"));
    }

    @Test
    public void homeMenuOpensInfoAndTheScanButtonOpensTheScanner() throws Exception {
        MainFragmentActivity main = bukaBeranda();

        main.findViewById(R.id.buttonScanQR).performClick();
        assertEquals(QRScannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MenuBuilder menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_info).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_info));
        assertEquals(InfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
