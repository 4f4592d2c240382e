package com.obbedor.onlineshop;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.fragment.FavoriteFragment;
import com.obbedor.onlineshop.model.BarangItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritTest extends ShopTest {

    /** The Favorit tab of the main screen, with these favourites stored (an object keyed by idbarang). */
    private static View favoritTab(String favorit) throws Exception {
        ShopSeed.settings().setFavorit(favorit);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Favorit tab");
    }

    @Test
    public void favouritesTabListsTheStoredProducts() throws Exception {
        final GridView grid = (GridView) favoritTab("{\"3\":\"3\",\"9\":\"9\"}").findViewById(R.id.gridViewBarang);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });

        assertEquals("Celana Chino", ((BarangItem) grid.getAdapter().getItem(0)).getNama());
        assertEquals("Kopi Bubuk Arabika", ((BarangItem) grid.getAdapter().getItem(1)).getNama());
    }

    @Test
    public void noFavouritesShowsTheEmptyLayoutWithoutARequest() throws Exception {
        View tab = favoritTab("{}");

        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutFavoriteEmpty).getVisibility());
        assertNull(((GridView) tab.findViewById(R.id.gridViewBarang)).getAdapter());
    }
}
