package com.obbedor.onlineshop;

import com.obbedor.onlineshop.app.DataPref;

import org.robolectric.RuntimeEnvironment;

/**
 * The seed shop (stubs/shop-server/seed.json, toko[0]) as the app keeps it: its settings written
 * with DataPref's setters as the home screen will write them, and its member logged in as
 * LoginActivity does after member_login.
 */
final class ShopSeed {

    static final String USERNAME = "tokosaya";
    static final String EMAIL = "budi@example.com";
    static final String KODE = "a1b2c3d4e5f6";

    private ShopSeed() {
    }

    static DataPref settings() {
        DataPref dataPref = new DataPref(RuntimeEnvironment.getApplication());
        dataPref.setUsername(USERNAME);
        dataPref.setNamaToko("Toko Saya");
        dataPref.setSms("081234567890");
        dataPref.setBbm("D1A2B3C4");
        dataPref.setWa("6281234567890");
        dataPref.setLine("tokosaya");
        dataPref.setWebsite("tokosaya.example");
        dataPref.setJenis(0);
        dataPref.setPengiriman(1);
        dataPref.setDeliery(1);
        dataPref.setDropship(1);
        dataPref.setSaldo(1);
        dataPref.setMenuPembayaran(1);
        dataPref.setMenuPengiriman(1);
        dataPref.setMenuKonfirmasi(1);
        dataPref.setMenuChat(1);
        dataPref.setInfo(true);
        dataPref.setLokasiLat("-6.1862");
        dataPref.setLokasiLon("106.8346");
        return dataPref;
    }

    static DataPref loggedIn() {
        DataPref dataPref = settings();
        dataPref.setMember(EMAIL, "Budi Santoso", KODE, "081298765432", true);
        return dataPref;
    }
}
