/*
 * Exercises the product screen, opened from a category grid, from a bare product id, and from the
 * cart's edit button. The tests check price, discount, wholesale tiers, variations and stock. They
 * also check that adding to the cart refuses more than a variation's stock and stores the tier
 * price, that editing a line replaces it and reopens the cart, that the favourite button toggles a
 * DataPref entry, and that the photo, QR and chat buttons pass the product's extras. Cart lines
 * are keyed by idbarang, the letter v and variasi_id, as in 1v2 or 9v0.
 */
package com.obbedor.onlineshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.FavoritActivity;
import com.obbedor.onlineshop.activity.GambarActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.ShowQRActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.model.BarangItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product screen against the stand-in, with the seed's "Kaos Polos Katun" (idbarang 1):
 * Rp 45.000 (was 60.000), tiers 42.000 from 6 and 39.000 from 12, variations S 10, M 15, L 12,
 * XL 3.
 */
@RunWith(RobolectricTestRunner.class)
public class BarangTest extends ShopTest {

    /**
     * Used to read back the favourites; it is built from the shop's seeded settings before each
     * test.
     */
    DataPref dataPref;

    @Before
    public void setUp() throws Exception {
        dataPref = new DataPref(ShopSeed.settings());
    }

    @Test
    public void productOpenedFromTheCategoryGridShowsTheListsProduct() throws Exception {
        Intent kategori = new Intent(RuntimeEnvironment.getApplication(), KategoriActivity.class);
        kategori.putExtra("idkategori", "1");
        kategori.putExtra("nama", "Pakaian");
        final KategoriActivity list = Robolectric.buildActivity(KategoriActivity.class, kategori).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.gridViewBarang);
        // A one-element array, so the anonymous Callable can write the found position; it stays -1
        // until the product is found.
        final int[] position = {-1};
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the list has loaded, and the product's place in the
                // grid is not fixed, so each poll scans the grid for idbarang 1.
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    if (((BarangItem) grid.getAdapter().getItem(i)).getIdbarang().equals("1")) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // Clicking with a null view still calls the item click listener with this position and id.
        grid.performItemClick(null, position[0], position[0]);

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), started.getComponent().getClassName());
        // The intent the grid started is fed into a real BarangActivity, so the screen is checked
        // with exactly the extras the grid passes.
        BarangActivity barang = Robolectric.buildActivity(BarangActivity.class, started).setup().get();

        assertEquals("Kaos Polos Katun", text(barang, R.id.textViewNama));
        assertEquals("Rp 45.000", text(barang, R.id.textViewHarga));
        assertEquals("Rp 60.000", text(barang, R.id.textViewHargaLama));
        // The discount comes from the old and new prices: (60000 - 45000) / 60000 = 25%.
        assertEquals("25%", text(barang, R.id.textViewDiskon));
        assertEquals("Harga grosir:\nBeli 6 atau lebih: Rp 42.000\nBeli 12 atau lebih: Rp 39.000", text(barang, R.id.textViewGrosir));
        assertEquals(4, ((Spinner) barang.findViewById(R.id.spinnerVariasi)).getAdapter().getCount());
        // The stock shown is the first variation's, S with 10, since no other variation has been
        // chosen.
        assertEquals("Stok: 10", text(barang, R.id.textViewStok));
    }

    @Test
    public void productOpenedFromALinkIsLoadedFromTheServer() throws Exception {
        final BarangActivity barang = openById("10");

        assertEquals("Madu Hutan", text(barang, R.id.textViewNama));
        // Product 10 has no old price and no variations, so both rows are hidden and the stock
        // shown is the product's own 18.
        assertEquals(View.GONE, barang.findViewById(R.id.textViewHargaLama).getVisibility());
        assertEquals(View.GONE, barang.findViewById(R.id.layoutVariasi).getVisibility());
        assertEquals("Stok: 18", text(barang, R.id.textViewStok));
    }

    @Test
    public void addsTheChosenVariationAtTheWholesalePriceAndRefusesMoreThanItsStock() throws Exception {
        BarangActivity barang = openById("1");
        Spinner variasi = (Spinner) barang.findViewById(R.id.spinnerVariasi);

        // XL has 3 left
        variasi.setSelection(3);
        type(barang, R.id.editTextQty, "4");
        barang.findViewById(R.id.buttonKeranjang).performClick();
        assertEquals("Stok tidak mencukupi. Stok tersedia 3", ShadowToast.getTextOfLatestToast());
        // A refused add writes nothing: the cart preference stays null and the result stays
        // cancelled.
        assertNull(new Cart(barang).getCartJson());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(barang).getResultCode());

        // M, 12 of them: the second tier
        variasi.setSelection(1);
        type(barang, R.id.editTextQty, "12");
        barang.findViewById(R.id.buttonKeranjang).performClick();

        JSONObject cart = new JSONObject(new Cart(barang).getCartJson());
        assertEquals(1, cart.length());
        // Key 1v2 joins idbarang 1 with M's variasi_id 2, and the stored name gains the variation
        // in brackets.
        JSONObject line = cart.getJSONObject("1v2");
        assertEquals("1", line.getString("idbarang"));
        assertEquals("2", line.getString("variasi_id"));
        assertEquals("Kaos Polos Katun (M)", line.getString("nama"));
        assertEquals("39000", line.getString("harga"));
        assertEquals("kaos-polos.jpg", line.getString("gambar"));
        assertEquals("200", line.getString("berat"));
        assertEquals("12", line.getString("qty"));
        // A successful add sets RESULT_OK, and a screen opened by id stays open afterwards.
        assertEquals(Activity.RESULT_OK, shadowOf(barang).getResultCode());
        assertFalse(barang.isFinishing());
    }

    @Test
    public void editFromTheCartReplacesTheEditedLineAndReopensTheCart() throws Exception {
        Cart cart = new Cart(RuntimeEnvironment.getApplication());
        // Two lines: Kaos in M with quantity 2, and a Kopi line with no variation, keyed 9v0.
        cart.setCartJson("{" + line("1", "2", "Kaos Polos Katun (M)", 45000, 200, 2) + ","
                + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}");
        KeranjangActivity keranjang = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        ListView list = (ListView) keranjang.findViewById(R.id.listViewKeranjang);
        // Tapping the first row opens a pop-up dialog, and its edit button starts the product
        // screen for that line.
        list.performItemClick(null, 0, 0);
        Dialog popUp = ShadowDialog.getLatestDialog();
        popUp.findViewById(R.id.buttonEdit).performClick();

        Intent started = shadowOf(keranjang).getNextStartedActivity();
        // A variasi_id of 2 shows the first row was the 1v2 line; the screen then preselects M at
        // position 1 with the line's quantity.
        assertEquals("2", started.getStringExtra("variasi_id"));
        final BarangActivity barang = Robolectric.buildActivity(BarangActivity.class, started).setup().get();
        // Waits for layoutBarang to appear before the spinner and quantity are read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return barang.findViewById(R.id.layoutBarang).getVisibility() == View.VISIBLE;
            }
        });
        Spinner variasi = (Spinner) barang.findViewById(R.id.spinnerVariasi);
        assertEquals(1, variasi.getSelectedItemPosition());
        assertEquals("2", text(barang, R.id.editTextQty));

        // L, 6 of them: the first tier
        variasi.setSelection(2);
        type(barang, R.id.editTextQty, "6");
        barang.findViewById(R.id.buttonKeranjang).performClick();

        JSONObject json = new JSONObject(cart.getCartJson());
        // The edited 1v2 line is removed rather than kept beside the new 1v3 line, while the
        // untouched 9v0 line stays.
        assertFalse(json.has("1v2"));
        assertEquals("42000", json.getJSONObject("1v3").getString("harga"));
        assertEquals("6", json.getJSONObject("1v3").getString("qty"));
        assertTrue(json.has("9v0"));
        // After an edit, the product screen reopens the cart and finishes, unlike a plain add.
        assertEquals(KeranjangActivity.class.getName(), shadowOf(barang).getNextStartedActivity().getComponent().getClassName());
        assertTrue(barang.isFinishing());
    }

    @Test
    public void favouriteOnShowsInTheFavouritesThenOffEmptiesThem() throws Exception {
        BarangActivity barang = openById("3");
        View buttonFavorit = barang.findViewById(R.id.buttonFavorit);

        buttonFavorit.performClick();
        // Favourites are stored as a JSON object whose keys and values are both the idbarang, here
        // product 3.
        assertEquals("{\"3\":\"3\"}", dataPref.getFavorit());
        assertEquals(Activity.RESULT_OK, shadowOf(barang).getResultCode());
        assertEquals("Hapus dari Favorit", text(barang, R.id.buttonFavorit));

        FavoritActivity favorit = Robolectric.buildActivity(FavoritActivity.class).setup().get();
        GridView grid = (GridView) favorit.findViewById(R.id.gridViewBarang);
        // FavoritActivity loads its products, so the test waits for one item before reading its
        // name.
        waitForItems(grid, 1);
        assertEquals("Celana Chino", ((BarangItem) grid.getAdapter().getItem(0)).getNama());

        buttonFavorit.performClick();
        // Turning the favourite off removes the key and leaves an empty object, not null.
        assertEquals("{}", dataPref.getFavorit());
        assertEquals("Tambah ke Favorit", text(barang, R.id.buttonFavorit));
    }

    @Test
    public void photoQrAndChatScreensOpenWithTheProductsExtras() throws Exception {
        BarangActivity barang = openById("1");

        barang.findViewById(R.id.imageViewGambar).performClick();
        Intent gambar = shadowOf(barang).getNextStartedActivity();
        assertEquals(GambarActivity.class.getName(), gambar.getComponent().getClassName());
        // Tapping the main image passes idgambar 0 together with all five file names.
        assertEquals(0, gambar.getIntExtra("idgambar", -1));
        assertEquals("kaos-polos.jpg", gambar.getStringExtra("gambar"));
        assertEquals("kaos-polos-2.jpg", gambar.getStringExtra("gambar2"));
        // A product with fewer photos passes empty strings, not null, for the missing names.
        assertEquals("", gambar.getStringExtra("gambar5"));
        // GambarActivity calls equals on all five names
        Robolectric.buildActivity(GambarActivity.class, gambar).setup();

        barang.findViewById(R.id.buttonQR).performClick();
        Intent qr = shadowOf(barang).getNextStartedActivity();
        assertEquals(ShowQRActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("1", qr.getStringExtra("idbarang"));

        barang.findViewById(R.id.buttonChat).performClick();
        Intent chat = shadowOf(barang).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with chat_attachment set and the product's id and name as extras.
        assertTrue(chat.getBooleanExtra("chat_attachment", false));
        assertEquals("1", chat.getStringExtra("idbarang"));
        assertEquals("Kaos Polos Katun", chat.getStringExtra("namabarang"));
    }

    /** Opens the product as a link or a QR code does (idbarang alone), and waits for it to load. */
    static BarangActivity openById(String idbarang) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BarangActivity.class);
        i.putExtra("idbarang", idbarang);
        final BarangActivity barang = Robolectric.buildActivity(BarangActivity.class, i).setup().get();
        // layoutBarang becomes visible once the product has loaded from the server, so after this
        // wait the fields can be read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return barang.findViewById(R.id.layoutBarang).getVisibility() == View.VISIBLE;
            }
        });
        return barang;
    }
}
