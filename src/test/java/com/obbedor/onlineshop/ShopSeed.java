package com.obbedor.onlineshop;

import android.content.Intent;

import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The seed shop (stubs/shop-server/seed.json, toko[0]) as the app's own start leaves it: the
 * login screen reads the shop's id and colour from the assets, the home tab stores the shop's
 * settings from the stand-in, and a login stores the seed member.
 */
final class ShopSeed {

    static final String USERNAME = "tokosaya";
    static final String EMAIL = "budi@example.com";
    static final String NAMA = "Budi Santoso";
    static final String TELEPON = "081298765432";
    static final String KODE = "a1b2c3d4e5f6";

    private ShopSeed() {
    }

    /** The main screen on its home tab, once the home tab has stored the shop's settings. */
    static MainFragmentActivity settings() throws Exception {
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("to", 1)).setup();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DataPref dataPref = new DataPref(main);
        ShopTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dataPref.getNamaToko() != null;
            }
        });
        return main;
    }

    /** The settings as above, with the seed member stored as LoginActivity stores it after member_login. */
    static MainFragmentActivity loggedIn() throws Exception {
        MainFragmentActivity main = settings();
        new DataPref(main).setMember(EMAIL, NAMA, KODE, TELEPON, true);
        return main;
    }
}
