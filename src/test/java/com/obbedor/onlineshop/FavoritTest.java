package com.obbedor.onlineshop;

import android.view.View;
import android.widget.GridView;

import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.model.BarangItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FavoritTest extends ShopTest {

    /** The Favorit tab of the main screen, with these favourites stored (an object keyed by idbarang). */
    private static View favoritTab(String favorit) throws Exception {
        MainFragmentActivity main = ShopSeed.settings();
        new DataPref(main).setFavorit(favorit);
        return tab(main, 1);
    }

    @Test
    public void favouritesTabListsTheStoredProducts() throws Exception {
        GridView grid = (GridView) favoritTab("{\"3\":\"3\",\"9\":\"9\"}").findViewById(R.id.gridViewBarang);
        waitForItems(grid, 2);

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
