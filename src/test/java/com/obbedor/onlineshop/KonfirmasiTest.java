package com.obbedor.onlineshop;

import android.content.Intent;
import android.widget.EditText;

import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.helper.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KonfirmasiTest extends ShopTest {

    static final String API = "https://shop-api.example/api/client_api_v2/";

    static HashMap<String, String> member() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", "tokosaya");
        params.put("email", "budi@example.com");
        params.put("kode", "a1b2c3d4e5f6");
        return params;
    }

    /** A new order awaiting payment, placed as OrderActivity places one (jenis 1, no voucher). */
    static String pesananBaru() throws Exception {
        HashMap<String, String> params = member();
        params.put("data", "{" + OrderTest.baris("8", "Keripik Singkong Pedas", "18000", "260", "1") + "}");
        params.put("kurir", "e");
        params.put("nama", "Budi Santoso");
        return new JSONParser().makeHttpRequest(API + "add_order", "POST", params).getString("kodepesanan");
    }

    /** The screen as CekStatusActivity (fromStatus, kodepesanan) or FinishActivity (no extras, kode null) opens it. */
    static KonfirmasiActivity buka(String kode) throws Exception {
        OrderTest.masuk(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiActivity.class);
        if (kode != null) {
            i.putExtra("fromStatus", true);
            i.putExtra("kodepesanan", kode);
        }
        return Robolectric.buildActivity(KonfirmasiActivity.class, i).setup().get();
    }

    static EditText isi(KonfirmasiActivity konfirmasi, int id, String teks) {
        EditText e = (EditText) konfirmasi.findViewById(id);
        e.setText(teks);
        return e;
    }

    static void kirim(final KonfirmasiActivity konfirmasi) throws Exception {
        isi(konfirmasi, R.id.editTextBank, "BCA");
        isi(konfirmasi, R.id.editTextNama, "Budi Santoso");
        isi(konfirmasi, R.id.editTextJumlah, "18000");
        konfirmasi.findViewById(R.id.buttonKirim).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    @Test
    public void confirmationFromTheStatusScreenMarksTheOrderConfirmed() throws Exception {
        String kode = pesananBaru();
        KonfirmasiActivity konfirmasi = buka(kode);
        assertEquals(kode, ((EditText) konfirmasi.findViewById(R.id.editTextKode)).getText().toString());

        kirim(konfirmasi);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("sudah kami terima"));
        assertTrue(konfirmasi.isFinishing());

        HashMap<String, String> params = member();
        params.put("p", "1");
        JSONArray pesanan = new JSONParser().makeHttpRequest(API + "get_pesanan", "POST", params).getJSONArray("pesanan");
        JSONObject baru = pesanan.getJSONObject(0);
        assertEquals(kode, baru.getString("kodepesanan"));
        assertEquals("0", baru.getString("konfirmasi"));
    }

    @Test
    public void anEmptyOrderCodeIsMarkedAndNothingIsSent() throws Exception {
        KonfirmasiActivity konfirmasi = buka(null);
        final List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        isi(konfirmasi, R.id.editTextBank, "BCA");
        isi(konfirmasi, R.id.editTextNama, "Budi Santoso");
        EditText jumlah = isi(konfirmasi, R.id.editTextJumlah, "0");
        konfirmasi.findViewById(R.id.buttonKirim).performClick();

        assertNotNull(((EditText) konfirmasi.findViewById(R.id.editTextKode)).getError());
        assertNotNull(jumlah.getError());
        assertNull(((EditText) konfirmasi.findViewById(R.id.editTextBank)).getError());
        assertTrue(held.isEmpty());
        assertFalse(konfirmasi.isFinishing());
    }

    @Test
    public void anUnknownOrderCodeIsRefusedByTheServerAndTheFormStays() throws Exception {
        KonfirmasiActivity konfirmasi = buka("INV99999");
        kirim(konfirmasi);
        assertEquals("Kode pesanan INV99999 tidak ditemukan.", ShadowToast.getTextOfLatestToast());
        assertFalse(konfirmasi.isFinishing());
    }
}
