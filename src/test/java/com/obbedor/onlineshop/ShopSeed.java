package com.obbedor.onlineshop;

import android.content.Intent;

import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The seed shop (stubs/shop-server/seed.json, toko[0]) as the app's own start leaves it: the
 * login screen reads the shop's id and colour from the assets, the home tab stores the shop's
 * settings from the stand-in, and a login stores the seed member.
 */
final class ShopSeed {

    static final String USERNAME = "tokosaya";
    static final String EMAIL = "budi@example.com";
    static final String KODE = "a1b2c3d4e5f6";

    private ShopSeed() {
    }

    static DataPref settings() throws Exception {
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("to", 1)).setup();
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        final DataPref dataPref = new DataPref(RuntimeEnvironment.getApplication());
        ShopTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dataPref.getNamaToko() != null;
            }
        });
        return dataPref;
    }

    /** The settings as above, with the seed member stored as LoginActivity stores it after member_login. */
    static DataPref loggedIn() throws Exception {
        DataPref dataPref = settings();
        dataPref.setMember(EMAIL, "Budi Santoso", KODE, "081298765432", true);
        return dataPref;
    }
}
