/*
 * Checks the shipping address that a logged-in member saves in the account screen. The first test
 * saves a full address, then opens the shipping screen the way the cart does and checks that every
 * field and all three spinners come back filled, and that dropship fields stored earlier are kept.
 * The second checks that a save is refused and the screen left open while text fields are empty or
 * no subdistrict is picked. Spinner picks go through choose, and shows waits until a spinner
 * displays a preselected label.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.app.PengirimanPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ShopTest {

    /**
     * Runs before each test, so every test starts with a logged-in member and the shop's settings.
     */
    @Before
    public void loggedInWithTheShopsSettings() throws Exception {
        ShopSeed.loggedIn();
    }

    @Test
    public void addressSavedInTheAccountIsFilledInWhenShipping() throws Exception {
        // a dropship sender left from an earlier order must survive the save
        PengirimanPref pengirimanPref = new PengirimanPref(RuntimeEnvironment.getApplication());
        // The dropship sender is written straight into PengirimanPref before the account screen
        // opens, so a save that rewrote the whole preference would lose it and fail the last two
        // text checks.
        pengirimanPref.setDropshipNama("Toko Budi");
        pengirimanPref.setDropshipKeterangan("Reseller");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Name, email and phone are filled in from the logged-in member as soon as the screen
        // opens.
        assertEquals(ShopSeed.NAMA, text(account, R.id.textViewNama));
        assertEquals(ShopSeed.EMAIL, text(account, R.id.textViewEmail));
        assertEquals(ShopSeed.TELEPON, text(account, R.id.textViewTelepon));

        // Choices go from province down to subdistrict, the order a member would use.
        choose((Spinner) account.findViewById(R.id.spinnerProvince), "DKI Jakarta");
        choose((Spinner) account.findViewById(R.id.spinnerCity), "Jakarta Selatan (Kota)");
        choose((Spinner) account.findViewById(R.id.spinnerKecamatan), "Tebet");
        type(account, R.id.editTextNama, ShopSeed.NAMA);
        type(account, R.id.editTextTelepon, ShopSeed.TELEPON);
        type(account, R.id.editTextAlamat, "Jl. Melati No. 5");
        type(account, R.id.editTextKodePos, "12820");
        type(account, R.id.editTextKeterangan, "Pagar hijau");
        account.findViewById(R.id.buttonSimpan).performClick();

        // A successful save closes the screen and confirms with a toast.
        assertTrue(account.isFinishing());
        assertEquals("Alamat pengiriman disimpan.", ShadowToast.getTextOfLatestToast());

        // started as the cart starts it
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PengirimanActivity.class);
        // These are the extras the cart passes: weight 450 and total 110000, with empty strings
        // for all four voucher fields.
        i.putExtra("berat", 450);
        i.putExtra("harga", 110000);
        i.putExtra("idvoucher", "");
        i.putExtra("jenisvoucher", "");
        i.putExtra("besarvoucher", "");
        i.putExtra("minimal", "");
        PengirimanActivity pengiriman = Robolectric.buildActivity(PengirimanActivity.class, i).setup().get();

        assertEquals(ShopSeed.NAMA, text(pengiriman, R.id.editTextNama));
        assertEquals(ShopSeed.TELEPON, text(pengiriman, R.id.editTextTelepon));
        assertEquals("Jl. Melati No. 5", text(pengiriman, R.id.editTextAlamat));
        assertEquals("12820", text(pengiriman, R.id.editTextKodePos));
        assertEquals("Pagar hijau", text(pengiriman, R.id.editTextKeterangan));
        assertEquals("Toko Budi", text(pengiriman, R.id.editTextDropshipNama));
        assertEquals("Reseller", text(pengiriman, R.id.editTextDropshipKeterangan));
        shows((Spinner) pengiriman.findViewById(R.id.spinnerProvince), "DKI Jakarta");
        shows((Spinner) pengiriman.findViewById(R.id.spinnerCity), "Jakarta Selatan (Kota)");
        shows((Spinner) pengiriman.findViewById(R.id.spinnerKecamatan), "Tebet");
    }

    @Test
    public void emptyFieldsOrNoSubdistrictAreNotSaved() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        type(account, R.id.editTextNama, ShopSeed.NAMA);
        type(account, R.id.editTextTelepon, ShopSeed.TELEPON);
        account.findViewById(R.id.buttonSimpan).performClick();

        // Name and phone are filled but address and postal code are not, so the save is refused:
        // only the empty fields get an error, and name has none.
        assertFalse(account.isFinishing());
        assertNull(((EditText) account.findViewById(R.id.editTextNama)).getError());
        assertNotNull(((EditText) account.findViewById(R.id.editTextAlamat)).getError());
        assertNotNull(((EditText) account.findViewById(R.id.editTextKodePos)).getError());

        // every field filled, but the city chosen has no subdistrict picked yet
        choose((Spinner) account.findViewById(R.id.spinnerProvince), "Jawa Barat");
        choose((Spinner) account.findViewById(R.id.spinnerCity), "Bandung (Kota)");
        type(account, R.id.editTextAlamat, "Jl. Dago No. 1");
        type(account, R.id.editTextKodePos, "40135");
        account.findViewById(R.id.buttonSimpan).performClick();

        assertFalse(account.isFinishing());
        assertEquals("Pilih provinsi, kota dan kecamatan.", ShadowToast.getTextOfLatestToast());
        // The subdistrict id in PengirimanPref is still 0, so nothing from the refused save was
        // written.
        assertEquals(0, new PengirimanPref(account).getKecamatan());
    }

    /** Waits until the spinner shows this label (the saved value preselected). */
    static void shows(final Spinner spinner, final String label) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.equals is true only for a String, so this passes only while the spinner's
                // items are the label strings themselves.
                return label.equals(spinner.getSelectedItem());
            }
        });
    }
}
