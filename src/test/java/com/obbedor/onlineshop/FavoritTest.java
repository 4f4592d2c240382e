/*
 * Tests the favourites grid in the main screen's tab and in FavoritActivity. Favourites are
 * written through DataPref before the tab or screen is opened. One test cycles through the five
 * tabs and checks that the fragment manager holds only the current tab's fragment, and that home
 * returns as the same instance. The last test holds background tasks to show the grid empty while
 * a reload after a product screen's OK result is still pending.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.obbedor.onlineshop.activity.FavoritActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.fragment.AccountFragment;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.fragment.FavoriteFragment;
import com.obbedor.onlineshop.fragment.HomeFragment;
import com.obbedor.onlineshop.fragment.OrderFragment;
import com.obbedor.onlineshop.model.BarangItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritTest extends ShopTest {

    /** The Favorit tab of the main screen, with these favourites stored (an object keyed by idbarang). */
    private static View favoritTab(String favorit) throws Exception {
        MainFragmentActivity main = ShopSeed.settings();
        // Stored before the tab opens, so the tab finds them when it loads.
        new DataPref(main).setFavorit(favorit);
        return tab(main, 1);
    }

    @Test
    public void favouritesTabListsTheStoredProducts() throws Exception {
        // Ids 3 and 9 are the products the other tests put in the cart as Celana Chino and Kopi
        // Bubuk Arabika.
        GridView grid = (GridView) favoritTab("{\"3\":\"3\",\"9\":\"9\"}").findViewById(R.id.gridViewBarang);
        waitForItems(grid, 2);

        // The rows follow the stored order, id 3 then id 9.
        assertEquals("Celana Chino", ((BarangItem) grid.getAdapter().getItem(0)).getNama());
        assertEquals("Kopi Bubuk Arabika", ((BarangItem) grid.getAdapter().getItem(1)).getNama());
    }

    @Test
    public void noFavouritesShowsTheEmptyLayoutWithoutARequestOverTheHomeTabWhoseTilesComeBack() throws Exception {
        MainFragmentActivity main = ShopSeed.settings();
        new DataPref(main).setFavorit("{}");
        View tab = tab(main, 1);

        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutFavoriteEmpty).getVisibility());
        // No adapter is set, which is how the test sees that no product request was made for an
        // empty object.
        assertNull(((GridView) tab.findViewById(R.id.gridViewBarang)).getAdapter());

        // the tab hides the home tab and a tap on its empty header reaches nothing beneath it (the scan button)
        assertEquals(0xFF, Color.alpha(((ColorDrawable) tab.getBackground()).getColor()));
        View header = tab.findViewById(R.id.layoutHeaderFavorite);
        // The header's window coordinates; adding half its size gives the point at its centre.
        int[] at = new int[2];
        header.getLocationInWindow(at);
        // A down followed by an up at the same point makes a tap through the activity's normal
        // touch dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + header.getWidth() / 2, at[1] + header.getHeight() / 2, 0));
        }
        // Runs any click the tap posted before checking for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means nothing beneath the header, such as the scan button, received the tap.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Returning to home shows its three category tiles again.
        waitForItems((GridView) tab(main, 0).findViewById(R.id.gridViewKategori), 3);
    }

    @Test
    public void eachTabTakesThePlaceOfTheShownOneSoTheFrameHoldsOnlyIt() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        Class<?>[] shown = {HomeFragment.class, FavoriteFragment.class, CartFragment.class, OrderFragment.class, AccountFragment.class};
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The sequence repeats tabs (1, 1 and 3, 3) and returns to 0, so replacing a tab with
        // itself is covered too.
        for (int position : new int[]{1, 2, 3, 4, 1, 1, 0, 3, 3, 2, 4, 0}) {
            tab(main, position);
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            assertEquals(1, fragments.size());
            assertSame(main.getSupportFragmentManager().findFragmentById(R.id.frame), fragments.get(0));
            assertEquals(shown[position], fragments.get(0).getClass());
        }
        // Home at the end is the instance created at start, not a new HomeFragment.
        assertSame(home, main.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void whenTheProductScreenAnswersOkTheGridShowsNoRowsUntilTheReloadHasCome() throws Exception {
        new DataPref(ShopSeed.settings()).setFavorit("{\"3\":\"3\",\"9\":\"9\"}");
        FavoritActivity favorit = Robolectric.buildActivity(FavoritActivity.class).setup().get();
        GridView grid = (GridView) favorit.findViewById(R.id.gridViewBarang);
        waitForItems(grid, 2);
        // The first shown row's tap gives the Intent for the product screen, which is then
        // answered.
        Intent product = tapShownRows(favorit, grid).get(0);
        // Tasks are held before the result arrives, so the reload it triggers cannot finish yet.
        List<Runnable> held = holdAsyncTasks();
        shadowOf(favorit).receiveResult(product, Activity.RESULT_OK, new Intent());

        assertTrue(tapShownRows(favorit, grid).isEmpty());
        answer(held);
        // Once the held tasks run, the second row is product 9 again.
        assertEquals("9", tapShownRows(favorit, grid).get(1).getStringExtra("idbarang"));
    }
}
