/*
 * Shows one product and lets the shopper put it in the cart or the favourites. The product's
 * fields are gathered into barang, either straight from the intent extras or from GetBarang's
 * answer, and setBarang must run on that map before anything else reads it: it fills every key,
 * shows the values and builds the variation lists that getVariasi, getStok and getHarga depend on.
 * addToCart writes a line to the cart JSON held by Cart, and setFavorit toggles the id in the
 * favourites JSON held by DataPref. Both report RESULT_OK to the screen that opened this one.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Product detail. The product lists pass all 47 product extras (every one a String). Links, QR
 * codes, chat attachments and the cart's edit pass "idbarang" alone (the cart also "variasi_id"),
 * and the product is then loaded from get_product.
 */
public class BarangActivity extends AppCompatActivity {

    /**
     * The product's fields, the same keys as the list screens' extras and the server's product
     * object.
     */
    static final String[] FIELD = {"idbarang", "nama", "harga", "jumlah", "berat", "deskripsi",
            "gambar", "gambar2", "gambar3", "gambar4", "gambar5", "harga_lama",
            "harga_grosir1", "harga_grosir2", "harga_grosir3", "harga_grosir4", "harga_grosir5",
            "harga_grosir1_minimal", "harga_grosir2_minimal", "harga_grosir3_minimal", "harga_grosir4_minimal", "harga_grosir5_minimal",
            "link_bukalapak", "link_tokopedia", "link_shopee", "url",
            "variasi1_nama", "variasi1_jumlah", "variasi2_nama", "variasi2_jumlah", "variasi3_nama", "variasi3_jumlah",
            "variasi4_nama", "variasi4_jumlah", "variasi5_nama", "variasi5_jumlah", "variasi6_nama", "variasi6_jumlah",
            "variasi7_nama", "variasi7_jumlah", "variasi8_nama", "variasi8_jumlah", "variasi9_nama", "variasi9_jumlah",
            "variasi10_nama", "variasi10_jumlah", "diskon"};

    DataPref dataPref;
    Cart cart;

    LinearLayout layoutLoading, layoutBarang, layoutVariasi, layoutButtonKeranjang;
    ImageView imageViewGambar;
    TextView textViewNama, textViewHarga, textViewHargaLama, textViewDiskon, textViewGrosir, textViewStok, textViewDeskripsi;
    Spinner spinnerVariasi;
    EditText editTextQty;
    Button buttonKeranjang, buttonFavorit, buttonQR, buttonChat;

    /**
     * After setBarang every FIELD key here has a non-null value, "" where nothing was known.
     */
    HashMap<String, String> barang = new HashMap<>();
    /**
     * The variation numbers ("1".."10") in the spinner's order; empty when the product has none.
     */
    ArrayList<String> variasiId = new ArrayList<>();
    /**
     * Parallel to variasiId: the same index gives the variation's number and its name.
     */
    ArrayList<String> variasiNama = new ArrayList<>();

    String idbarang;
    /**
     * Set only when opened from the cart's edit: the variation of the cart line being edited.
     */
    String variasi_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the views inflated there get the default font through the
        // context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_barang);

        dataPref = new DataPref(this);
        cart = new Cart(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Produk"));

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            double factor = 0.7;
            // Each channel is scaled and truncated and alpha is dropped; e.g. #3366CC gives red 51
            // to 35, green 102 to 71 and blue 204 to 142.
            color = Color.rgb((int) (red * factor), (int) (green * factor), (int) (blue * factor));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutBarang = (LinearLayout) findViewById(R.id.layoutBarang);
        layoutVariasi = (LinearLayout) findViewById(R.id.layoutVariasi);
        layoutButtonKeranjang = (LinearLayout) findViewById(R.id.layoutButtonKeranjang);
        imageViewGambar = (ImageView) findViewById(R.id.imageViewGambar);
        textViewNama = (TextView) findViewById(R.id.textViewNama);
        textViewHarga = (TextView) findViewById(R.id.textViewHarga);
        textViewHargaLama = (TextView) findViewById(R.id.textViewHargaLama);
        textViewDiskon = (TextView) findViewById(R.id.textViewDiskon);
        textViewGrosir = (TextView) findViewById(R.id.textViewGrosir);
        textViewStok = (TextView) findViewById(R.id.textViewStok);
        textViewDeskripsi = (TextView) findViewById(R.id.textViewDeskripsi);
        spinnerVariasi = (Spinner) findViewById(R.id.spinnerVariasi);
        editTextQty = (EditText) findViewById(R.id.editTextQty);
        buttonKeranjang = (Button) findViewById(R.id.buttonKeranjang);
        buttonFavorit = (Button) findViewById(R.id.buttonFavorit);
        buttonQR = (Button) findViewById(R.id.buttonQR);
        buttonChat = (Button) findViewById(R.id.buttonChat);

        textViewHarga.setTextColor(Color.parseColor(dataPref.getColor()));
        // The OR adds the strike-through to the flags the view already has instead of replacing
        // them.
        textViewHargaLama.setPaintFlags(textViewHargaLama.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // layoutButtonKeranjang must have a shape background, or this cast throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) layoutButtonKeranjang.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        // Chat about the product only for a member, when the shop has the chat menu on.
        if (dataPref.getMenuChat() == 1 && dataPref.isLoggedIn()) {
            buttonChat.setVisibility(View.VISIBLE);
        } else {
            buttonChat.setVisibility(View.GONE);
        }

        Intent i = getIntent();
        // variasi_id stays null for every opener but the cart's edit, and the code below uses null
        // to tell that case apart.
        idbarang = i.getStringExtra("idbarang");
        variasi_id = i.getStringExtra("variasi_id");

        // The list screens send the name with the rest; without it only the id is known.
        if (i.getStringExtra("nama") == null) {
            // The product is shown later, when GetBarang's onPostExecute calls setBarang.
            new GetBarang().execute(dataPref.getUsername(), idbarang);
        } else {
            for (String field : FIELD) {
                // getStringExtra gives null for any extra not sent; setBarang turns those nulls
                // into "".
                barang.put(field, i.getStringExtra(field));
            }
            setBarang();
        }

        spinnerVariasi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stock follows the chosen variation, e.g. picking the second entry shows that
                // variation's own stock.
                textViewStok.setText("Stok: " + getStok());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        imageViewGambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first photo is index 0 of GambarActivity's list of non-empty names.
                Intent i = new Intent(BarangActivity.this, GambarActivity.class);
                i.putExtra("idgambar", 0);
                // All five names are passed, empty ones included.
                i.putExtra("gambar", barang.get("gambar"));
                i.putExtra("gambar2", barang.get("gambar2"));
                i.putExtra("gambar3", barang.get("gambar3"));
                i.putExtra("gambar4", barang.get("gambar4"));
                i.putExtra("gambar5", barang.get("gambar5"));
                startActivity(i);
            }
        });

        buttonQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BarangActivity.this, ShowQRActivity.class);
                i.putExtra("idbarang", idbarang);
                startActivity(i);
            }
        });

        buttonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BarangActivity.this, ChatActivity.class);
                // The chat screen gets the product's id and name to attach to the conversation.
                i.putExtra("chat_attachment", true);
                i.putExtra("idbarang", idbarang);
                i.putExtra("namabarang", barang.get("nama"));
                startActivity(i);
            }
        });

        buttonFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavorit();
            }
        });

        buttonKeranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows the product held in barang. Missing values become "" so that nothing below, nor
     * GambarActivity, meets a null.
     */
    void setBarang() {
        for (String field : FIELD) {
            // Needed for extras only; values from GetBarang come through optString and are never
            // null.
            if (barang.get(field) == null) {
                barang.put(field, "");
            }
        }
        // Taken from the map, so when the product came from the server, the server's id is the one
        // used from here on.
        idbarang = barang.get("idbarang");

        Rupiah rupiah = new Rupiah();
        textViewNama.setText(barang.get("nama"));
        textViewHarga.setText(rupiah.toRupiah(barang.get("harga")));
        // An old price or a discount of "0" means none, as in the product grid.
        if (angka(barang.get("harga_lama")) > 0) {
            textViewHargaLama.setText(rupiah.toRupiah(barang.get("harga_lama")));
            textViewHargaLama.setVisibility(View.VISIBLE);
        } else {
            textViewHargaLama.setVisibility(View.GONE);
        }
        if (angka(barang.get("diskon")) > 0) {
            textViewDiskon.setText(barang.get("diskon") + "%");
            textViewDiskon.setVisibility(View.VISIBLE);
        } else {
            textViewDiskon.setVisibility(View.GONE);
        }

        // Wholesale tiers: harga_grosirN applies from harga_grosirN_minimal items.
        String grosir = "";
        for (int n = 1; n <= 5; n++) {
            // A tier is shown only when both its price and its minimum are positive; e.g. grosir1
            // 42000 with minimum 6 adds one line for buying 6 or more at 42000 in rupiah.
            if (angka(barang.get("harga_grosir" + n)) > 0 && angka(barang.get("harga_grosir" + n + "_minimal")) > 0) {
                // Each tier starts with a line break, so the "Harga grosir:" header stands alone
                // on the first line.
                grosir += "\nBeli " + barang.get("harga_grosir" + n + "_minimal") + " atau lebih: " + rupiah.toRupiah(barang.get("harga_grosir" + n));
            }
        }
        if (grosir.equals("")) {
            textViewGrosir.setVisibility(View.GONE);
        } else {
            textViewGrosir.setText("Harga grosir:" + grosir);
            textViewGrosir.setVisibility(View.VISIBLE);
        }

        variasiId = new ArrayList<>();
        variasiNama = new ArrayList<>();
        for (int n = 1; n <= 10; n++) {
            String nama = barang.get("variasi" + n + "_nama");
            // Besides "", the text "null" is skipped, which is what optString gives for a JSON
            // null in the server's answer.
            if (!nama.equals("") && !nama.equals("null")) {
                variasiId.add(String.valueOf(n));
                variasiNama.add(nama);
            }
        }
        if (variasiId.isEmpty()) {
            layoutVariasi.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> variasiAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, variasiNama);
            variasiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerVariasi.setAdapter(variasiAdapter);
            layoutVariasi.setVisibility(View.VISIBLE);
            // From the cart's edit, the line's variation is chosen.
            if (variasi_id != null && variasiId.contains(variasi_id)) {
                // indexOf turns the variation number into a spinner position; e.g. with variations
                // 2 and 5 present, variasiId is ["2","5"] and variasi_id "5" selects position 1.
                spinnerVariasi.setSelection(variasiId.indexOf(variasi_id));
            }
        }
        textViewStok.setText("Stok: " + getStok());

        // From the cart's edit, the line's quantity is shown.
        editTextQty.setText("1");
        try {
            if (variasi_id != null && cart.getCartJson() != null) {
                JSONObject cartJson = new JSONObject(cart.getCartJson());
                // The key matches addToCart's; e.g. product "15" without variations is stored as
                // "15v0", which finds the quantity even though "0" selects no spinner entry.
                if (cartJson.has(idbarang + "v" + variasi_id)) {
                    editTextQty.setText(cartJson.getJSONObject(idbarang + "v" + variasi_id).getString("qty"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        textViewDeskripsi.setText(barang.get("deskripsi"));

        // Picasso loads the photo in the background and shows the no_image drawable until it
        // arrives.
        Picasso.with(this)
                .load("https://os.store-backend.example/gambar/" + barang.get("gambar"))
                .placeholder(R.drawable.no_image)
                .into(imageViewGambar);

        // Called here because the button text depends on idbarang, which is final only after this
        // method has read it from barang.
        setButtonFavorit();
        // Both the extras path and the server path end here, which swaps the loading view for the
        // product.
        layoutLoading.setVisibility(View.GONE);
        layoutBarang.setVisibility(View.VISIBLE);
    }

    /**
     * The chosen variation's number, or "0" when the product has no variations.
     */
    String getVariasi() {
        if (variasiId.isEmpty()) {
            return "0";
        }
        // Works because the spinner's adapter was built from variasiNama in the same order as
        // variasiId.
        return variasiId.get(spinnerVariasi.getSelectedItemPosition());
    }

    int getStok() {
        if (getVariasi().equals("0")) {
            return angka(barang.get("jumlah"));
        }
        // E.g. variation "3" reads variasi3_jumlah; with no variations the product's own jumlah
        // counts.
        return angka(barang.get("variasi" + getVariasi() + "_jumlah"));
    }

    /**
     * The unit price for this quantity: the tier with the highest minimum reached, else harga.
     * E.g. harga 45000 with tiers 42000 from 6 and 39000 from 12 gives 42000 for 8 items.
     */
    int getHarga(int qty) {
        int harga = angka(barang.get("harga"));
        int minimal = 0;
        for (int n = 1; n <= 5; n++) {
            int grosir = angka(barang.get("harga_grosir" + n));
            int min = angka(barang.get("harga_grosir" + n + "_minimal"));
            // min >= minimal keeps the highest minimum reached, and on equal minima the later tier
            // wins. With the example above, 5 items reach no tier and cost 45000 each, while 12
            // items reach both tiers and get 39000.
            if (grosir > 0 && min > 0 && qty >= min && min >= minimal) {
                harga = grosir;
                minimal = min;
            }
        }
        return harga;
    }

    /**
     * Writes the cart line under idbarang + "v" + variasi_id, replacing a line with the same key.
     * From the cart's edit, the edited line is removed first, then the cart is reopened.
     */
    void addToCart() {
        // A non-number or an empty field gives 0, which the first check rejects.
        int qty = angka(editTextQty.getText().toString());
        int stok = getStok();
        if (qty < 1) {
            Toast.makeText(this, "Masukkan jumlah dengan benar", Toast.LENGTH_LONG).show();
            return;
        }
        // Checked against the stock of the chosen variation, so a stock of 0 blocks every
        // quantity.
        if (qty > stok) {
            Toast.makeText(this, "Stok tidak mencukupi. Stok tersedia " + stok, Toast.LENGTH_LONG).show();
            return;
        }
        String variasi = getVariasi();
        try {
            JSONObject cartJson;
            // No cart stored yet starts an empty object.
            if (cart.getCartJson() == null) {
                cartJson = new JSONObject();
            } else {
                cartJson = new JSONObject(cart.getCartJson());
            }
            if (variasi_id != null) {
                // Removing the edited line first means changing its variation does not leave the
                // old line behind; e.g. editing "15v2" and choosing variation 3 removes "15v2" and
                // writes "15v3".
                cartJson.remove(idbarang + "v" + variasi_id);
            }

            // The variation's name goes with the product name so the cart lines tell them apart.
            String nama = barang.get("nama");
            if (!variasi.equals("0")) {
                nama = nama + " (" + barang.get("variasi" + variasi + "_nama") + ")";
            }

            JSONObject item = new JSONObject();
            item.put("idbarang", idbarang);
            item.put("variasi_id", variasi);
            item.put("nama", nama);
            // The unit price for this quantity is fixed when the line is written, as a String like
            // the other values.
            item.put("harga", String.valueOf(getHarga(qty)));
            item.put("gambar", barang.get("gambar"));
            // Passed through angka so an empty or bad weight is stored as "0".
            item.put("berat", String.valueOf(angka(barang.get("berat"))));
            item.put("qty", String.valueOf(qty));
            // A line with the same key is replaced whole; the quantity is set, not added to the
            // line's old quantity.
            cartJson.put(idbarang + "v" + variasi, item);

            cart.setCartJson(cartJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error nothing is stored, no toast shows and no result is set.
            return;
        }

        Toast.makeText(this, "Produk ditambahkan ke keranjang", Toast.LENGTH_LONG).show();
        // Tells the opening screen that the cart has changed.
        setResult(RESULT_OK);

        if (variasi_id != null) {
            // The cart closed itself when it opened this screen.
            Intent i = new Intent(BarangActivity.this, KeranjangActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Favourites are a JSON object keyed by idbarang, e.g. {"3":"3"}; "{}" when empty.
     */
    void setFavorit() {
        try {
            // getFavorit must hold JSON object text; otherwise JSONException skips the change, and
            // only the button text is refreshed below.
            JSONObject favorit = new JSONObject(dataPref.getFavorit());
            if (favorit.has(idbarang)) {
                favorit.remove(idbarang);
                Toast.makeText(this, "Dihapus dari favorit", Toast.LENGTH_LONG).show();
            } else {
                // Only the key's presence matters, as the has checks here and in setButtonFavorit
                // show; the value just repeats it.
                favorit.put(idbarang, idbarang);
                Toast.makeText(this, "Ditambahkan ke favorit", Toast.LENGTH_LONG).show();
            }
            dataPref.setFavorit(favorit.toString());
            // The favourites lists reload when this result comes back.
            setResult(RESULT_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the label is set from the stored favourites even after a failure.
        setButtonFavorit();
    }

    void setButtonFavorit() {
        try {
            if (new JSONObject(dataPref.getFavorit()).has(idbarang)) {
                buttonFavorit.setText("Hapus dari Favorit");
            } else {
                buttonFavorit.setText("Tambah ke Favorit");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A whole number from a product field; empty or bad values count as 0.
     */
    static int angka(String value) {
        try {
            // A null value throws NullPointerException, caught here like a bad number; e.g. " 12 "
            // gives 12, while "12.5" and "" give 0.
            return Integer.parseInt(value.trim());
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
        }
        // Returns true for every item, including any not handled above.
        return true;
    }

    /**
     * Arguments are the username and the idbarang. The answer's "barang" is the same product
     * object as get_products gives.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        /**
         * An AsyncTask instance runs only once, so each load is a new task with its own parser.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            layoutLoading.setVisibility(View.VISIBLE);
            layoutBarang.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", args[0]);
                params.put("idbarang", args[1]);

                // The request goes as POST with the username and the product id.
                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/get_product", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // A missing success or message key throws JSONException, which is only
                    // printed.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONObject c = json.getJSONObject("barang");
                        for (String field : FIELD) {
                            // optString gives "" for a key the answer lacks, so every FIELD key
                            // gets a value before setBarang runs.
                            barang.put(field, c.optString(field));
                        }
                        setBarang();
                    } else {
                        Toast.makeText(BarangActivity.this, message, Toast.LENGTH_LONG).show();
                        // When the server refuses, its message is shown and the screen closes, as
                        // there is no product to show.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(BarangActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                // With no answer at all the screen also closes, after a connection error toast.
                finish();
            }
        }
    }
}
