package com.obbedor.onlineshop;

import android.content.Intent;

import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The seed shop (stubs/shop-server/seed.json, toko[0]) as the app's own screens leave it: the
 * login screen reads the shop's id and colour from the assets, the home screen (a later issue)
 * writes the shop's settings, and a login stores the seed member.
 */
final class TokoSaya {

    private TokoSaya() {
    }

    /** Opens the login form (no server call), then writes toko[0].pengaturan as the home screen will. */
    static DataPref buka() {
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("to", 1)).setup();
        DataPref dataPref = new DataPref(RuntimeEnvironment.getApplication());
        dataPref.setJenis(0);
        dataPref.setPengiriman(1);
        dataPref.setDeliery(1);
        dataPref.setDropship(1);
        dataPref.setInfo(true);
        dataPref.setLokasiLat("-6.1862");
        dataPref.setLokasiLon("106.8346");
        return dataPref;
    }

    /** The shop as above, with the seed member logged in. */
    static DataPref masuk() {
        DataPref dataPref = buka();
        dataPref.setMember("budi@example.com", "Budi Santoso", "a1b2c3d4e5f6", "081298765432", true);
        return dataPref;
    }
}
