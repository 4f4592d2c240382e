/*
 * Drives checkout with Robolectric. A one-line cart goes through the cart screen, where a voucher
 * is confirmed in an alert, to the shipping form and then to the order screen, whose starting
 * Intent extras are checked. The shipping cost comes either from a courier picked after the
 * province, city and subdistrict spinners, or from the map screen; that screen's result is handed
 * back to the form by hand. The @Before method runs before every test, and checkoutWithVoucher is
 * the shared way in to the shipping form. Offline steps restore the connection in a finally block.
 */
package com.obbedor.onlineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.LokasiActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.helper.Cart;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout of one Celana Chino (Rp 150.000, 500 g) by the seed member, in the seed shop (jenis 0, courier and delivery). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ShopTest {

    @Before
    public void memberWithACart() throws Exception {
        ShopSeed.loggedIn();
        // The cart JSON is written directly, so every test starts from this single line of
        // quantity 1 and not from whatever an earlier screen put there.
        new Cart(RuntimeEnvironment.getApplication()).setCartJson("{" + line("3", "0", "Celana Chino", 150000, 500, 1) + "}");
    }

    /** The cart's "Selesai" with the seed's voucher HEMAT10, confirmed: the shipping form it starts. */
    private static Intent checkoutWithVoucher() throws Exception {
        KeranjangActivity keranjang = openCart();
        ((CheckBox) keranjang.findViewById(R.id.checkBoxVoucher)).setChecked(true);
        type(keranjang, R.id.editTextVoucher, "HEMAT10");
        // With the voucher box ticked, Selesai first shows a confirmation alert; the next screen
        // starts only after its positive button is pressed.
        keranjang.findViewById(R.id.buttonSelesai).performClick();
        // The alert is awaited rather than read at once, and its message prefix tells it apart
        // from any other dialog that may be the latest one in between.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message))
                        .getText().toString().startsWith("Anda akan menggunakan voucher");
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click, so the started activity is
        // recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The Intent is only recorded, not launched; callers build PengirimanActivity from it
        // themselves.
        return shadowOf(keranjang).getNextStartedActivity();
    }

    @Test
    public void voucherFromTheCartThenACourierForTheChosenSubdistrictGoToTheOrder() throws Exception {
        Intent toPengiriman = checkoutWithVoucher();
        assertEquals(PengirimanActivity.class.getName(), toPengiriman.getComponent().getClassName());
        // The voucher id and the cart price travel as extras; 150000 is one Celana Chino at
        // quantity 1.
        assertEquals("1", toPengiriman.getStringExtra("idvoucher"));
        assertEquals(150000, toPengiriman.getIntExtra("harga", 0));

        // setup() takes the activity through create, start and resume before any spinner is
        // touched.
        PengirimanActivity pengiriman = Robolectric.buildActivity(PengirimanActivity.class, toPengiriman).setup().get();
        // The spinners are chosen top-down because each one's list depends on the choice above it.
        choose((Spinner) pengiriman.findViewById(R.id.spinnerProvince), "Jawa Barat");
        choose((Spinner) pengiriman.findViewById(R.id.spinnerCity), "Bandung");
        choose((Spinner) pengiriman.findViewById(R.id.spinnerKecamatan), "Coblong");
        Spinner shipment = (Spinner) pengiriman.findViewById(R.id.spinnerShipment);
        choose(shipment, "JNE REG");
        // 9000 a kg, 1 kg, zone 2
        assertEquals("JNE REG - Rp 18.000 (Layanan Reguler (2-3 hari), 1 kg)",
                ((TextView) shipment.getSelectedView().findViewById(R.id.textView)).getText().toString());

        type(pengiriman, R.id.editTextNama, ShopSeed.NAMA);
        type(pengiriman, R.id.editTextTelepon, ShopSeed.TELEPON);
        type(pengiriman, R.id.editTextAlamat, "Jl. Dago No. 12, Coblong");
        type(pengiriman, R.id.editTextKodePos, "40135");
        pengiriman.findViewById(R.id.buttonNext).performClick();

        Intent toOrder = shadowOf(pengiriman).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals("JNE REG", toOrder.getStringExtra("ongkir_name"));
        // Prices travel to the order screen as strings, unlike the int harga the cart sent.
        assertEquals("18000", toOrder.getStringExtra("ongkir_price"));
        assertEquals("318", toOrder.getStringExtra("destination"));
        assertEquals("Bandung", toOrder.getStringExtra("kota"));
        // The weight is the cart's own 500 g (500 × 1), not the kilogram used for the price.
        assertEquals("500", toOrder.getStringExtra("weight"));
        assertEquals("1", toOrder.getStringExtra("idvoucher"));
        assertEquals("25000", toOrder.getStringExtra("maksimal"));
    }

    @Test
    public void mapDeliveryRefusesAPointOutOfRangeAndBringsTheFeeOfAPointInRangeToTheOrder() throws Exception {
        PengirimanActivity pengiriman = Robolectric.buildActivity(PengirimanActivity.class, checkoutWithVoucher()).setup().get();
        ((CheckBox) pengiriman.findViewById(R.id.checkBoxDelivery)).setChecked(true);
        pengiriman.findViewById(R.id.buttonLokasi).performClick();
        // The request Intent is kept because receiveResult below needs it to match the result to
        // this request.
        Intent toLokasi = shadowOf(pengiriman).getNextStartedActivityForResult().intent;

        // The permission is granted before setup so LokasiActivity finds it already held when
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LokasiActivity lokasi = Robolectric.buildActivity(LokasiActivity.class, toLokasi).setup().get();
        final TextView judul = (TextView) lokasi.findViewById(R.id.textViewBiayaKirimJudul);
        // the map opens at the shop (no GPS fix): 0 km
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return judul.getText().toString().equals("Biaya Kirim (0.0 km)");
            }
        });

        pan(lokasi, -6.9175, 107.6191); // Bandung
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so startsWith does not throw
                // while no toast has been shown yet.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Lokasi di luar jangkauan pengiriman");
            }
        });
        // The row with the choose button stays hidden for the refused point, so it cannot be
        // picked.
        assertEquals(View.INVISIBLE, lokasi.findViewById(R.id.layoutButton).getVisibility());

        pan(lokasi, -6.2264, 106.8587); // Tebet
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lokasi.findViewById(R.id.layoutButton).getVisibility() == View.VISIBLE;
            }
        });
        // 165.000 is the 150.000 cart plus the 15.000 delivery fee that the order later receives.
        assertEquals("Rp 165.000", text(lokasi, R.id.textViewTotal));
        lokasi.findViewById(R.id.buttonPilih).performClick();
        // Robolectric does not deliver the result by itself; the map screen's code and Intent are
        // passed back to the form here.
        shadowOf(pengiriman).receiveResult(toLokasi, shadowOf(lokasi).getResultCode(), shadowOf(lokasi).getResultIntent());

        type(pengiriman, R.id.editTextNama, ShopSeed.NAMA);
        type(pengiriman, R.id.editTextTelepon, ShopSeed.TELEPON);
        // No address or postal code is typed here: on the delivery path the point chosen on the
        // map takes their place.
        pengiriman.findViewById(R.id.buttonNext).performClick();

        Intent toOrder = shadowOf(pengiriman).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals("Delivery", toOrder.getStringExtra("ongkir_name"));
        assertEquals("15000", toOrder.getStringExtra("ongkir_price"));
        // Delivery sends destination "0", whereas the courier path sends the subdistrict's value.
        assertEquals("0", toOrder.getStringExtra("destination"));
        assertEquals("-6.2264", toOrder.getStringExtra("latitude"));
        assertTrue(toOrder.getStringExtra("lokasi").startsWith("Sekitar Kec. Tebet"));
        assertEquals("1", toOrder.getStringExtra("idvoucher"));
    }

    /** The shipping form with the recipient typed and the province and city chosen. */
    private static PengirimanActivity form() throws Exception {
        // The subdistrict is left unchosen so each test picks it, online or offline.
        PengirimanActivity pengiriman = Robolectric.buildActivity(PengirimanActivity.class, checkoutWithVoucher()).setup().get();
        choose((Spinner) pengiriman.findViewById(R.id.spinnerProvince), "Jawa Barat");
        choose((Spinner) pengiriman.findViewById(R.id.spinnerCity), "Bandung");
        type(pengiriman, R.id.editTextNama, ShopSeed.NAMA);
        type(pengiriman, R.id.editTextTelepon, ShopSeed.TELEPON);
        type(pengiriman, R.id.editTextAlamat, "Jl. Dago No. 12, Coblong");
        type(pengiriman, R.id.editTextKodePos, "40135");
        return pengiriman;
    }

    /** Next with this subdistrict while offline: the message, no order screen. */
    private static void offlineNext(PengirimanActivity pengiriman, Spinner kecamatan, String label) throws Exception {
        // The connection is cut before the choice, so loading the shipment list for this
        // subdistrict fails.
        offline(true);
        try {
            choose(kecamatan, label);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return GAGAL.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Restored in finally, so later steps and tests run online even if the wait above
            // fails.
            offline(false);
        }
        pengiriman.findViewById(R.id.buttonNext).performClick();
        // A null here means Next started no activity.
        assertNull(shadowOf(pengiriman).getNextStartedActivity());
    }

    @Test
    public void aShipmentListThatDoesNotLoadStopsWithAMessageAndLeavesNoOptionForNext() throws Exception {
        PengirimanActivity pengiriman = form();
        Spinner kecamatan = (Spinner) pengiriman.findViewById(R.id.spinnerKecamatan);
        Spinner shipment = (Spinner) pengiriman.findViewById(R.id.spinnerShipment);
        // never loaded
        offlineNext(pengiriman, kecamatan, "Coblong");

        // Going to "- Pilih" first makes choosing Coblong again a new selection; reselecting the
        // item already shown would not fire one.
        choose(kecamatan, "- Pilih");
        choose(kecamatan, "Coblong");
        choose(shipment, "JNE REG");
        // Coblong's options are not offered for Sukajadi
        ShadowToast.reset();
        offlineNext(pengiriman, kecamatan, "Sukajadi");
        // A null adapter shows that Coblong's loaded options were removed, not kept for Sukajadi.
        assertNull(shipment.getAdapter());

        choose(kecamatan, "Coblong");
        choose(shipment, "JNE REG");
        pengiriman.findViewById(R.id.buttonNext).performClick();
        // After a reload online, the same courier again gives 18000, as in the first test.
        assertEquals("18000", shadowOf(pengiriman).getNextStartedActivity().getStringExtra("ongkir_price"));
    }

    @Test
    public void uncheckingDeliveryAfterALocationSendsTheChosenCourierAgain() throws Exception {
        PengirimanActivity pengiriman = form();
        choose((Spinner) pengiriman.findViewById(R.id.spinnerKecamatan), "Coblong");
        choose((Spinner) pengiriman.findViewById(R.id.spinnerShipment), "JNE REG");
        CheckBox delivery = (CheckBox) pengiriman.findViewById(R.id.checkBoxDelivery);
        delivery.setChecked(true);
        pengiriman.findViewById(R.id.buttonLokasi).performClick();
        // The map result is built by hand with the extras LokasiActivity returns, so this test
        // needs no map.
        shadowOf(pengiriman).receiveResult(shadowOf(pengiriman).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("alamat", "Sekitar Kec. Tebet").putExtra("latitude", "-6.2264").putExtra("longitude", "106.8587")
                        .putExtra("ongkir_name", "Delivery").putExtra("ongkir_price", "15000").putExtra("jarak", "3.1"));
        // Unchecking delivery after a location has arrived must bring back the courier; the
        // asserts expect 18000, not the 15000 delivery fee.
        delivery.setChecked(false);
        pengiriman.findViewById(R.id.buttonNext).performClick();

        Intent toOrder = shadowOf(pengiriman).getNextStartedActivity();
        assertEquals("JNE REG", toOrder.getStringExtra("ongkir_name"));
        assertEquals("18000", toOrder.getStringExtra("ongkir_price"));
    }

    /** The user drags the map until its centre is here. */
    private static void pan(LokasiActivity lokasi, final double lat, final double lon) {
        ((SupportMapFragment) lokasi.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Moving the camera to zoom 15 is how the test imitates a drag; callers wait for
                // LokasiActivity's reaction.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(15f).build()));
            }
        });
    }
}
