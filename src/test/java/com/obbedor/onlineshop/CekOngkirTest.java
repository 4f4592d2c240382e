/*
 * Covers the shipping-cost screen. Choosing province, city and subdistrict lists the couriers for
 * the shop's settings. A request that fails offline hides the progress bar and shows the failure
 * toast, and picking the subdistrict again afterwards lists the couriers. couriers waits until the
 * list is visible and has an adapter before a test reads it.
 */
package com.obbedor.onlineshop;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.obbedor.onlineshop.activity.CekOngkirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CekOngkirTest extends ShopTest {

    /** The courier list, once it is shown with its rows. */
    private static ListView couriers(CekOngkirActivity activity) throws Exception {
        final ListView ongkir = (ListView) activity.findViewById(R.id.listViewOngkir);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold, so a test never reads rows from a hidden list or from
                // one with no adapter.
                return ongkir.getVisibility() == View.VISIBLE && ongkir.getAdapter() != null;
            }
        });
        return ongkir;
    }

    @Test
    public void choosingProvinceCityAndSubdistrictListsTheCouriersWithTheirCosts() throws Exception {
        ShopSeed.settings();
        CekOngkirActivity activity = Robolectric.buildActivity(CekOngkirActivity.class).setup().get();

        choose((Spinner) activity.findViewById(R.id.spinnerProvinsi), "DKI Jakarta");
        choose((Spinner) activity.findViewById(R.id.spinnerKota), "Jakarta Selatan (Kota)");
        choose((Spinner) activity.findViewById(R.id.spinnerKecamatan), "Tebet");
        ListView ongkir = couriers(activity);

        assertEquals(4, ongkir.getAdapter().getCount());
        // Each row reads courier and service, then the cost with a dot separator, then description
        // and weight in brackets; row 0 is JNE and row 3 is TIKI.
        assertEquals("JNE REG - Rp 9.000 (Layanan Reguler (2-3 hari), 1 kg)", ongkir.getAdapter().getItem(0));
        assertEquals("TIKI REG - Rp 8.500 (Regular Service (3 hari), 1 kg)", ongkir.getAdapter().getItem(3));
    }

    @Test
    public void aShipmentRequestWithoutConnectionStopsTheProgressWithAMessageAndAPickAgainListsTheCouriers() throws Exception {
        ShopSeed.settings();
        CekOngkirActivity activity = Robolectric.buildActivity(CekOngkirActivity.class).setup().get();
        choose((Spinner) activity.findViewById(R.id.spinnerProvinsi), "DKI Jakarta");
        choose((Spinner) activity.findViewById(R.id.spinnerKota), "Jakarta Selatan (Kota)");
        Spinner kecamatan = (Spinner) activity.findViewById(R.id.spinnerKecamatan);
        final View progress = activity.findViewById(R.id.progressBarShipment);
        offline(true);
        try {
            choose(kecamatan, "Tebet");
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return GAGAL.equals(ShadowToast.getTextOfLatestToast()) && progress.getVisibility() == View.GONE;
                }
            });
        } finally {
            offline(false);
        }

        // Choosing the placeholder first makes Tebet a new selection, since a Spinner reports a
        // pick only when its position changes.
        choose(kecamatan, "- Pilih");
        choose(kecamatan, "Tebet");
        ListView ongkir = couriers(activity);
        // The progress bar stays hidden once the second request succeeds.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(4, ongkir.getAdapter().getCount());
    }
}
