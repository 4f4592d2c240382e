package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Checkout review: the cart's lines, the shipping, the voucher and the total, from the extras that
 * KeranjangActivity, CartFragment (jenis 1) and PengirimanActivity (jenis 0) put. The order button
 * posts the member, the cart and every extra to add_order; on success the cart is emptied and
 * FinishActivity opens with the server's answer.
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * Every checkout extra, all Strings. "e" in the address and shipping ones means there was no
     * shipping step (jenis 1); "maksimal" is absent on the no-voucher paths and may be null.
     */
    static final String[] EXTRAS = {"ongkir_name", "ongkir_price", "nama", "telepon", "alamat", "kodepos",
            "keterangan", "kecamatan", "kota", "provinsi", "destination", "weight", "kurir", "ongkir",
            "latitude", "longitude", "jarak", "lokasi", "idvoucher", "jenisvoucher", "besarvoucher", "minimal",
            "maksimal", "dropship", "dropship_nama", "dropship_keterangan"};

    DataPref dataPref;
    Cart cart;
    ListView listViewKeranjang;
    LinearLayout layoutPengiriman, layoutOngkir, layoutVoucher, layoutButton;
    TextView textViewPenerima, textViewAlamat, textViewSubtotal, textViewKurir, textViewOngkir, textViewVoucher, textViewTotal;
    Button buttonPesan;
    HashMap<String, String> extras = new HashMap<String, String>();
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    long subtotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set custom font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_order);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Ringkasan Pesanan"));

        // Status bar uses the theme color darkened to 70% per channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        listViewKeranjang = (ListView) findViewById(R.id.listViewKeranjang);
        layoutPengiriman = (LinearLayout) findViewById(R.id.layoutPengiriman);
        layoutOngkir = (LinearLayout) findViewById(R.id.layoutOngkir);
        layoutVoucher = (LinearLayout) findViewById(R.id.layoutVoucher);
        textViewPenerima = (TextView) findViewById(R.id.textViewPenerima);
        textViewAlamat = (TextView) findViewById(R.id.textViewAlamat);
        textViewSubtotal = (TextView) findViewById(R.id.textViewSubtotal);
        textViewKurir = (TextView) findViewById(R.id.textViewKurir);
        textViewOngkir = (TextView) findViewById(R.id.textViewOngkir);
        textViewVoucher = (TextView) findViewById(R.id.textViewVoucher);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        buttonPesan = (Button) findViewById(R.id.buttonPesan);

        Intent i = getIntent();
        for (String key : EXTRAS) {
            extras.put(key, i.getStringExtra(key));
        }

        cart = new Cart(this);
        getBarang();

        Rupiah rupiah = new Rupiah();

        // "e" marks the jenis 1 path: no recipient address and no shipping, so both rows are hidden.
        if ("e".equals(extras.get("kurir"))) {
            layoutPengiriman.setVisibility(View.GONE);
            layoutOngkir.setVisibility(View.GONE);
        } else {
            textViewPenerima.setText(extras.get("nama") + " (" + extras.get("telepon") + ")");
            // Delivery mode has no typed address; the point picked on the map comes as "lokasi".
            if ("Delivery".equals(extras.get("alamat"))) {
                textViewAlamat.setText(extras.get("lokasi") + " (" + extras.get("jarak") + " km)");
            } else {
                textViewAlamat.setText(extras.get("alamat") + ", Kec. " + extras.get("kecamatan") + ", " + extras.get("kota")
                        + ", " + extras.get("provinsi") + " " + extras.get("kodepos"));
            }
            textViewKurir.setText("Ongkos Kirim (" + extras.get("kurir") + ")");
            textViewOngkir.setText(rupiah.toRupiah(String.valueOf(angka(extras.get("ongkir")))));
        }

        long potongan = getPotongan(subtotal);
        String idvoucher = extras.get("idvoucher");
        if (idvoucher == null || idvoucher.equals("")) {
            layoutVoucher.setVisibility(View.GONE);
        } else if (subtotal < angka(extras.get("minimal"))) {
            textViewVoucher.setText("Minimal belanja " + rupiah.toRupiah(extras.get("minimal")));
        } else {
            textViewVoucher.setText("- " + rupiah.toRupiah(String.valueOf(potongan)));
        }

        textViewSubtotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));
        textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal + angka(extras.get("ongkir")) - potongan)));

        buttonPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddOrder().execute();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Lists the cart's lines and sums the subtotal (harga x qty), as KeranjangActivity does.
     */
    public void getBarang() {
        subtotal = 0;
        try {
            String json = cart.getCartJson() == null ? "{}" : cart.getCartJson();
            JSONObject cartJson = new JSONObject(json);
            Iterator<String> iterator = cartJson.keys();
            while (iterator.hasNext()) {
                JSONObject items = cartJson.getJSONObject(iterator.next());

                BarangItem barangItem = new BarangItem();
                barangItem.setIdbarang(items.getString("idbarang"));
                barangItem.setIdvariasi(items.getString("variasi_id"));
                barangItem.setNama(items.getString("nama"));
                barangItem.setHarga(items.getString("harga"));
                barangItem.setGambar(items.getString("gambar"));
                barangItem.setBerat(items.getString("berat"));
                barangItem.setQty(items.getString("qty"));
                barangItem.setEditable(false);
                barangItems.add(barangItem);

                subtotal += (long) Integer.parseInt(items.getString("harga")) * Integer.parseInt(items.getString("qty"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listViewKeranjang.setAdapter(new KeranjangAdapter(this, barangItems));
    }

    /**
     * The voucher discount, by the same rule as the server's add_order: jenisvoucher "1" takes
     * besarvoucher percent of the subtotal, capped at maksimal when there is one (absent, null or
     * "0" is no cap); "0" takes besarvoucher itself. Below minimal there is no discount, and it never
     * exceeds the subtotal. For example 10% of 300000 capped at 25000 gives 25000.
     */
    public long getPotongan(long subtotal) {
        String idvoucher = extras.get("idvoucher");
        if (idvoucher == null || idvoucher.equals("") || subtotal < angka(extras.get("minimal"))) {
            return 0;
        }
        long besar = angka(extras.get("besarvoucher"));
        long maksimal = angka(extras.get("maksimal"));
        long potongan;
        if ("1".equals(extras.get("jenisvoucher"))) {
            potongan = subtotal * besar / 100;
            if (maksimal > 0) {
                potongan = Math.min(potongan, maksimal);
            }
        } else {
            potongan = besar;
        }
        return Math.min(potongan, subtotal);
    }

    /**
     * A whole number from an extra; null, "" or anything else that is not a number counts as 0.
     */
    static long angka(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Posts username, email, kode, the cart as "data" and every checkout extra (a null one goes as
     * ""). The answer must carry kodepesanan, totalbayar, messagepesanan, message, pembayaran, sms,
     * bbm, wa and line.
     */
    class AddOrder extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OrderActivity.this);
            // Not cancelable, so the order cannot be sent twice while waiting.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memproses pesanan.");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>(extras);
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("data", cart.getCartJson());

                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/add_order", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        String kodepesanan = json.getString("kodepesanan");

                        cart.setCartJson("{}");

                        // FinishActivity calls equals, replace and toUpperCase on these, so none
                        // may be null. kurir is "e" on the jenis 1 path.
                        String kurir = extras.get("kurir");
                        Intent i = new Intent(OrderActivity.this, FinishActivity.class);
                        i.putExtra("messagepesanan", json.getString("messagepesanan"));
                        i.putExtra("message", message);
                        i.putExtra("kodepesanan", kodepesanan);
                        i.putExtra("sms", json.getString("sms"));
                        i.putExtra("bbm", json.getString("bbm"));
                        i.putExtra("wa", json.getString("wa"));
                        i.putExtra("line", json.getString("line"));
                        i.putExtra("totalbayar", json.getString("totalbayar"));
                        i.putExtra("pembayaran", json.getString("pembayaran"));
                        i.putExtra("kurir", kurir == null ? "" : kurir);
                        // The cart and shipping screens behind are done with; FinishActivity's Back
                        // goes to the main screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(OrderActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(OrderActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
