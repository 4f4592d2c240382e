/*
 * Tests KategoriActivity for category 1. The grid must load products newest first across pages and
 * reload for a sort from the popup or a price range from the filter dialog. An empty range must
 * show a toast while the screen stays. A pull-to-refresh must fail offline and, when answers
 * arrive out of order, fill the grid only from the latest reload. The field holds the activity
 * built before each test, and gridOnce is the common way to wait for and read the grid.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.model.BarangItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category 1 "Pakaian" of the seed: four products; the stand-in serves three a page. */
@RunWith(RobolectricTestRunner.class)
public class KategoriTest extends ShopTest {

    /**
     * Rebuilt before each test with category id 1.
     */
    private KategoriActivity kategori;

    @Before
    public void openCategory() throws Exception {
        // The shop settings are loaded first, since the category screen is opened on top of them.
        ShopSeed.settings();
        kategori = Robolectric.buildActivity(KategoriActivity.class,
                new Intent().putExtra("idkategori", "1").putExtra("nama", "Pakaian")).setup().get();
    }

    /** The grid's product names, once it holds that many. */
    private List<String> gridOnce(int count) throws Exception {
        GridView grid = (GridView) kategori.findViewById(R.id.gridViewBarang);
        // Waits for exactly this many items before reading, so a page still loading is not read
        // short.
        waitForItems(grid, count);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            names.add(((BarangItem) grid.getAdapter().getItem(i)).getNama());
        }
        return names;
    }

    @Test
    public void gridShowsTheNewestFirstWithThePageAfterThenSortAndPriceFilterReloadItAndAnEmptyRangeKeepsTheScreen() throws Exception {
        // All four products appear, so the grid has loaded the page after the first one.
        assertEquals(Arrays.asList("Kemeja Flanel", "Kaos Polos Katun", "Celana Chino", "Jaket Hoodie"), gridOnce(4));

        kategori.findViewById(R.id.buttonSort).performClick();
        // The sort choices live in a popup window, so the test searches its content view for the
        // title.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Termurah");
        assertEquals(Arrays.asList("Kaos Polos Katun", "Kemeja Flanel", "Celana Chino", "Jaket Hoodie"), gridOnce(4));

        filter("100000", "160000");
        // Only two of the four products have prices from 100000 to 160000.
        assertEquals(Arrays.asList("Kemeja Flanel", "Celana Chino"), gridOnce(2));

        filter("1", "2");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Tidak ada produk di rentang harga ini.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The empty range leaves KategoriActivity open rather than finishing it.
        assertFalse(kategori.isFinishing());
    }

    /** Taps the line of the popup's list that reads this title. */
    private static void tap(View view, String title) {
        // Searches the view tree depth-first; within a ListView it clicks the first item whose
        // text equals the title, and if nothing matches no click happens.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).toString().equals(title)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), title);
            }
        }
    }

    private void filter(String min, String max) {
        kategori.findViewById(R.id.buttonFilter).performClick();
        // The filter button's dialog is the latest one, so its fields are read from there.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextMin)).setText(min);
        ((EditText) dialog.findViewById(R.id.editTextMax)).setText(max);
        dialog.findViewById(R.id.buttonApply).performClick();
    }

    @Test
    public void aPullWithoutAConnectionStopsWithAMessageAndOnlyTheLatestReloadFillsTheGridOnceItsAnswerHasCome() throws Exception {
        gridOnce(4);
        GridView grid = (GridView) kategori.findViewById(R.id.gridViewBarang);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) kategori.findViewById(R.id.swipeRefreshLayoutGridViewBarang);
        pullWithoutAConnection(swipe);

        // Tasks are held from here on, so the pull's page and the sort's page can be answered in a
        // chosen order.
        List<Runnable> held = holdAsyncTasks();
        pull(swipe);
        // While the pull is loading, no rows are shown.
        assertTrue(tapShownRows(kategori, grid).isEmpty());
        // a sort chosen while the pull's page is loading; that page's answer comes last
        kategori.findViewById(R.id.buttonSort).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Termurah");
        // The pull's task is taken out so the sort's answer runs first, and the pull's stale
        // answer arrives last.
        Runnable pulled = held.remove(0);
        answer(held);
        held.add(pulled);
        answer(held);
        // The count stays at 4, so the late answer did not add rows.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("Kaos Polos Katun", "Kemeja Flanel", "Celana Chino", "Jaket Hoodie"), gridOnce(4));
        // The fourth shown row opens the product it displays, matching the sorted order.
        assertEquals("Jaket Hoodie", tapShownRows(kategori, grid).get(3).getStringExtra("nama"));
    }
}
