/*
 * Shows the shopping cart that Cart keeps as a JSON string, and leads the user from it to
 * checkout. getBarang parses that string into barangItems and recomputes the shared subtotal and
 * weight fields, then shows them in a footer under the list. removeBarang rewrites the stored cart
 * and calls getBarang again, so the list and totals always follow the stored string. On create,
 * GetStock sends the cart to the server and removes each item the server lists. The checkout
 * button then opens login, shipping or order screens depending on login state, dataPref.getJenis()
 * and an optional voucher checked by GetVoucher.
 */
package com.obbedor.onlineshop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Every view reference and the totals live in fields, so the click listeners, the dialogs and the
 * two AsyncTask inner classes all read the same state that getBarang last computed.
 */
public class KeranjangActivity extends AppCompatActivity {

    /**
     * Inflated once in onCreate and reused as the list footer; getBarang detaches and re-attaches
     * it on each rebuild.
     */
    View viewTotal;
    KeranjangAdapter keranjangAdapter;
    ListView listViewKeranjang;
    LinearLayout layoutNavigasi, layoutVoucher;
    Button buttonBelanja, buttonSelesai;
    CheckBox checkBoxVoucher;
    EditText editTextVoucher;
    Cart cart;
    DataPref dataPref;
    /**
     * Replaced by a new list on each getBarang; list click positions index into it directly,
     * because the footer is added as not selectable.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    /**
     * Parsed copy of the stored cart string, overwritten by getBarang and removeBarang each time
     * they read the cart.
     */
    JSONObject cartJson;
    /**
     * Holds the last typed voucher code, the one GetVoucher checks.
     */
    String kodevoucher;
    /**
     * Total weight, summed as qty times berat per item; the footer shows it in grams, e.g. two
     * items of 200 plus one of 100 gives 500.
     */
    int weight = 0;
    /**
     * Total price in whole units, summed as harga times qty, e.g. 2 x 15000 plus 1 x 5000 gives
     * 35000; both totals are reset to zero at the start of each getBarang.
     */
    int subtotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default font is configured before setContentView, so views inflated from the layout
        // already get the font that attachBaseContext's wrapper applies.
        super.onCreate(savedInstanceState);

        // set custom font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());


        setContentView(R.layout.activity_keranjang);

        dataPref = new DataPref(this);

        // The theme color is a stored string parsed by Color.parseColor, which throws
        // IllegalArgumentException if the string is not a color it accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Keranjang Belanja");

        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain title set just above with the value returned by CustomActionBar.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Keranjang Belanja"));

        // The status bar color can only be set from API 21 on; each channel is cut to 70% and
        // truncated, e.g. #FF8040 gives r 178, g 89, b 44.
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


        // Must exist before getBarang and the GetStock check below, since both read the stored
        // cart from it.
        cart = new Cart(this);

        listViewKeranjang = (ListView) findViewById(R.id.listViewKeranjang);
        layoutNavigasi = (LinearLayout) findViewById(R.id.layoutNavigasi);
        layoutVoucher = (LinearLayout) findViewById(R.id.layoutVoucher);
        // The navigation bar's background is assumed to be a GradientDrawable, so only its fill
        // changes to the theme color and the shape stays; any other background type throws
        // ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutNavigasi.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        // Inflated without a parent, since ListView takes it as a footer and sets its layout
        // params itself.
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);

        editTextVoucher = (EditText) findViewById(R.id.editTextVoucher);
        checkBoxVoucher = (CheckBox) findViewById(R.id.checkBoxVoucher);
        // Checking the box shows the voucher field and opens the keyboard on it; unchecking hides
        // it and clears its text, so checkout then takes the no-voucher path.
        checkBoxVoucher.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editTextVoucher.setVisibility(View.VISIBLE);
                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextVoucher, 0);
                }
                else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                    editTextVoucher.setVisibility(View.GONE);
                    editTextVoucher.setText("");
                }
            }
        });

        // The list is filled from the local cart first; the server stock check only starts when a
        // cart string exists, and any removals it makes rebuild the list again.
        getBarang();

        if (cart.getCartJson() != null) {
            new GetStock().execute();
        }


        // Tapping an item opens the edit/remove dialog for that item's product and variant ids,
        // name, price and image.
        listViewKeranjang.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopUp(barangItems.get(position).getIdbarang(), barangItems.get(position).getIdvariasi(), barangItems.get(position).getNama(), barangItems.get(position).getHarga(), barangItems.get(position).getGambar());
            }
        });

        buttonBelanja = (Button) findViewById(R.id.buttonBelanja);
        buttonSelesai = (Button) findViewById(R.id.buttonSelesai);
        // Checkout: hides the keyboard, then sends a guest to login, or a member to the next
        // screen directly or after a voucher check.
        buttonSelesai.setOnClickListener(new Button.OnClickListener() {


            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (dataPref.isLoggedIn()) {

                    kodevoucher = editTextVoucher.getText().toString();

                    // Only an empty field or a single space counts as no voucher; any other text,
                    // even other whitespace, is sent to the server.
                    if (kodevoucher.equals("") || kodevoucher.equals(" ") || kodevoucher.equals(null)) {

                        // Jenis 0 goes to the shipping screen with the totals, jenis 1 goes
                        // straight to the order screen; for any other value the button does
                        // nothing.
                        if (dataPref.getJenis() == 0) {
                            Intent i = new Intent(KeranjangActivity.this, PengirimanActivity.class);
                            // Weight and subtotal go as int extras under "berat" and "harga"; the
                            // order branch below sends weight as a String under "weight".
                            i.putExtra("berat", weight);
                            i.putExtra("harga", subtotal);

                            // Empty id and "0" values mark that no voucher is applied; they use
                            // the same keys that the voucher path fills from the server.
                            String idvoucher = "";
                            String jenisvoucher = "0";
                            String besarvoucher = "0";
                            String minimalvoucher = "0";

                            i.putExtra("idvoucher", idvoucher);
                            i.putExtra("jenisvoucher", jenisvoucher);
                            i.putExtra("besarvoucher", besarvoucher);
                            i.putExtra("minimal", minimalvoucher);

                            startActivity(i);
                        }
                        else if (dataPref.getJenis() == 1) {

                            Intent i = new Intent(KeranjangActivity.this, OrderActivity.class);
                            // The order screen gets fixed values for every address, courier and
                            // location extra, and only the member's name and phone from stored
                            // data.
                            String defaultValue = "e";
                            String defaultValueIntOngkir = "0";
                            String kosong = "";
                            i.putExtra("ongkir_name", defaultValue);
                            i.putExtra("ongkir_price", defaultValueIntOngkir);
                            i.putExtra("nama", dataPref.getMemberNama());
                            i.putExtra("telepon", dataPref.getMemberTelepon());
                            i.putExtra("alamat", defaultValue);
                            i.putExtra("kodepos", defaultValue);
                            i.putExtra("keterangan", kosong);
                            i.putExtra("kecamatan", defaultValue);
                            i.putExtra("kota", defaultValue);
                            i.putExtra("provinsi", defaultValue);
                            i.putExtra("destination", defaultValue);
                            i.putExtra("weight", String.valueOf(weight));
                            i.putExtra("kurir", defaultValue);
                            i.putExtra("ongkir", defaultValueIntOngkir);
                            i.putExtra("latitude", kosong);
                            i.putExtra("longitude", kosong);
                            i.putExtra("jarak", kosong);
                            i.putExtra("lokasi", kosong);

                            String idvoucher = "";
                            String jenisvoucher = "0";
                            String besarvoucher = "0";
                            String minimalvoucher = "0";

                            i.putExtra("idvoucher", idvoucher);
                            i.putExtra("jenisvoucher", jenisvoucher);
                            i.putExtra("besarvoucher", besarvoucher);
                            i.putExtra("minimal", minimalvoucher);

                            // Dropship is sent as "0" with empty name and note.
                            String dropshipVal = "0";

                            i.putExtra("dropship", dropshipVal);
                            i.putExtra("dropship_nama", kosong);
                            i.putExtra("dropship_keterangan", kosong);


                            startActivity(i);

                        }

                    }
                    else {
                        // A non-empty code is checked on the server first; navigation then happens
                        // only from the confirmation dialog in GetVoucher.
                        new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
                    }
                }
                else {
                    Intent i = new Intent(KeranjangActivity.this, LoginActivity.class);
                    // The extra "to" is set to 2 for LoginActivity.
                    i.putExtra("to", 2);
                    startActivity(i);
                }
            }
        });

        // Continue shopping restarts the main screen in a cleared task, so this cart screen does
        // not stay on the back stack.
        buttonBelanja.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(KeranjangActivity.this, MainFragmentActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured font to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Rebuilds the list, footer and totals from the stored cart string; with no cart or "{}" it
     * leaves for the main screen.
     */
    public void getBarang() {

        // Detaching the footer and adapter first lets repeated calls, e.g. after each removal,
        // rebuild without adding a second footer.
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);
        subtotal = 0;
        weight = 0;

        try {
            // An empty JSON object is compared as the exact string "{}"; a missing cart takes the
            // same empty branch.
            if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")) {
                cartJson = new JSONObject(cart.getCartJson());

                Log.e("JS", cart.getCartJson());
                barangItems = new ArrayList<BarangItem>();

                Iterator<String> iterator = cartJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    // Each cart value must be an object with idbarang, variasi_id, nama, harga,
                    // gambar, berat and qty; a missing one throws JSONException, which ends the
                    // loop in the catch below.
                    JSONObject items = cartJson.getJSONObject(key);

                    BarangItem barangItem = new BarangItem();
                    barangItem.setIdbarang(items.getString("idbarang"));
                    barangItem.setIdvariasi(items.getString("variasi_id"));
                    barangItem.setNama(items.getString("nama"));
                    barangItem.setHarga(items.getString("harga"));
                    barangItem.setGambar(items.getString("gambar"));
                    barangItem.setBerat(items.getString("berat"));
                    barangItem.setQty(items.getString("qty"));
                    // Items in the cart list are shown read-only through the adapter.
                    barangItem.setEditable(false);

                    barangItems.add(barangItem);

                    // Fields are stored as strings and parsed to int for the sums; one item with
                    // harga 15000 and qty 2 adds 30000.
                    subtotal += Integer.parseInt(items.getString("harga")) * Integer.parseInt(items.getString("qty"));
                    weight += Integer.parseInt(items.getString("qty")) * Integer.parseInt(items.getString("berat"));
                }

                Rupiah rupiah = new Rupiah();
                LinearLayout layoutShipment = (LinearLayout) viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = (TextView) viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);

                // Shipment rows in the shared footer layout stay hidden on the cart screen.
                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);

                textViewBerat.setText("Berat " + weight + " gram");

                // Weight is shown only for jenis 0, the only path that sends it to the shipping
                // screen.
                if (dataPref.getJenis() == 0) {
                    textViewBerat.setVisibility(View.VISIBLE);
                }
                else {
                    textViewBerat.setVisibility(View.GONE);
                }

                textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));

                // The footer is added before the adapter is set, which older ListView versions
                // require; passing false keeps it from taking clicks.
                listViewKeranjang.addFooterView(viewTotal, null, false);

                keranjangAdapter = new KeranjangAdapter(this, barangItems);

                listViewKeranjang.setAdapter(keranjangAdapter);
            }
            else {
                // An empty cart closes this screen's task and returns to the main screen with a
                // clear-task start.
                Toast.makeText(KeranjangActivity.this, "Keranjang Belanja Kosong", Toast.LENGTH_LONG).show();
                Intent i = new Intent(this, MainFragmentActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a dialog for one cart line showing its name, price as rupiah and image; delete
     * removes that product/variant pair, edit opens its product page.
     */
    public void showPopUp(final String idbarang, final String idvariasi, String nama, String harga, String gambar) {
        TextView textViewNama, textViewHarga;
        Button buttonHapus, buttonEdit;
        ImageView imageViewGambar;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no root because AlertDialog hosts the view.
        View dialogView = inflater.inflate(R.layout.layout_edit_keranjang, null);
        dialogBuilder.setView(dialogView);

        // Created before the listeners are attached so they can capture it and dismiss it.
        final AlertDialog dialog = dialogBuilder.create();

        textViewNama = (TextView) dialogView.findViewById(R.id.textViewNama);
        textViewHarga = (TextView) dialogView.findViewById(R.id.textViewHarga);

        buttonHapus = (Button) dialogView.findViewById(R.id.buttonHapus);
        buttonEdit = (Button) dialogView.findViewById(R.id.buttonEdit);

        imageViewGambar = (ImageView) dialogView.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removal rebuilds the list through getBarang before the dialog closes.
                removeBarang(idbarang, idvariasi);
                dialog.dismiss();
            }
        });

        buttonEdit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(KeranjangActivity.this, BarangActivity.class);
                i.putExtra("idbarang", idbarang);
                i.putExtra("variasi_id", idvariasi);
                startActivity(i);
                // The cart screen closes after opening the product page, so it is not left under
                // it on the back stack.
                finish();

            }
        });

        Rupiah rupiah = new Rupiah();

        textViewNama.setText(nama);
        textViewHarga.setText(rupiah.toRupiah(harga));
        // The image URL is the fixed base URL with the item's gambar value appended; Picasso loads
        // it into the view.
        Picasso.with(this).load("https://os.store-backend.example/gambar/" + gambar).into(imageViewGambar);

        dialog.show();

    }


    /**
     * Copies every cart entry into a new object except those whose idbarang and variasi_id both
     * match, then saves it and rebuilds the list.
     */
    public void removeBarang(String idbarang, String idvariasi) {
        try {
            if (cart.getCartJson() != null) {
                cartJson = new JSONObject(cart.getCartJson());
                JSONObject newJson = new JSONObject();

                // An entry is kept if either id differs; e.g. removing ("12","3") keeps ("12","4")
                // and ("13","3").
                Iterator<String> iterator = cartJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    JSONObject items = cartJson.getJSONObject(key);

                    if (!items.getString("idbarang").equals(idbarang) || !items.getString("variasi_id").equals(idvariasi)) {
                        // Kept entries are re-keyed as idbarang + "v" + variasi_id, e.g. "12v3",
                        // whatever their old key was; entries that share that key collapse into
                        // one.
                        newJson.put(items.getString("idbarang") + "v" + items.getString("variasi_id"), items);
                    }
                }
                cart.setCartJson(newJson.toString());
                // If that was the last item the saved string is "{}", and getBarang then leaves
                // for the main screen.
                getBarang();


                // Marks the result as OK for a caller that started this screen for a result.
                setResult(Activity.RESULT_OK);

            }
            else {
                Toast.makeText(KeranjangActivity.this, "KOSONG", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a server stock message in a cancelable dialog with a single dismiss button.
     */
    public void showDialogStock(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Perubahan Stok");
        alertDialog.setMessage(message);
        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Mengerti", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the screen; every item, handled or not, returns true.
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
     * Posts the username and the raw cart string to the stock endpoint; the response lists items
     * to remove and may carry a message to show.
     */
    class GetStock extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        /**
         * Each task instance has its own parser, and an AsyncTask instance runs only once, so each
         * check needs a new GetStock.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Any exception or null response gives null, which onPostExecute treats as no connection.
         */
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                // The cart goes as the same JSON string Cart stores, not the parsed list.
                params.put("data", cart.getCartJson());

                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/check_stock", "POST", params);


                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Runs on the main thread, so it can call removeBarang and show dialogs directly.
         */
        protected void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    // Both success and message must be present; a missing one throws
                    // JSONException, which is only logged.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {

                        JSONArray barang = json.getJSONArray("barang");

                        // Each listed item calls removeBarang, which re-reads the cart and
                        // rebuilds the list, so n entries rebuild it n times.
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);

                            removeBarang(c.getString("idbarang"), c.getString("variasi_id"));
                        }

                        // With success 1 the response must also carry "updated"; the string "1"
                        // shows updated_message in the stock dialog.
                        if (json.getString("updated").equals("1")) {
                            showDialogStock(json.getString("updated_message"));
                        }

                    }
                    else {
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(KeranjangActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Takes args[0] as the username and args[1] as the voucher code, in the order the checkout
     * listener passes them.
     */
    class GetVoucher extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher.");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Returns null on any exception or null response, which onPostExecute reports as a failed
         * connection.
         */
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", args[0]);
                params.put("kodevoucher", args[1]);

                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/get_voucher", "POST", params);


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
                    // Success 1 needs keterangan, idvoucher, jenisvoucher, besarvoucher, minimal
                    // and maksimal; any other success value shows the server message.
                    int success = json.getInt("success");
                    String message = json.getString("message");


                    if (success == 1) {

                        String keteranganvoucher = json.getString("keterangan");

                        // Held in finals so the dialog's click listener can pass them on after
                        // this method returns.
                        final String idvoucher = json.getString("idvoucher");
                        final String jenisvoucher = json.getString("jenisvoucher");
                        final String besarvoucher = json.getString("besarvoucher");
                        final String minimalvoucher = json.getString("minimal");
                        final String maksimalvoucher = json.getString("maksimal");


                        final AlertDialog alertDialog = new AlertDialog.Builder(KeranjangActivity.this).create();
                        // Not cancelable, so only Oke or Batal closes it.
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n" + keteranganvoucher);
                        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                alertDialog.dismiss();


                                // Same routing by jenis as checkout without a voucher, but with
                                // the server's voucher values and the added "maksimal" extra;
                                // weight and subtotal are read from the fields when Oke is
                                // pressed.
                                if (dataPref.getJenis() == 0) {
                                    Intent i = new Intent(KeranjangActivity.this, PengirimanActivity.class);
                                    i.putExtra("berat", weight);
                                    i.putExtra("harga", subtotal);

                                    i.putExtra("idvoucher", idvoucher);
                                    i.putExtra("jenisvoucher", jenisvoucher);
                                    i.putExtra("besarvoucher", besarvoucher);
                                    i.putExtra("minimal", minimalvoucher);
                                    i.putExtra("maksimal", maksimalvoucher);

                                    startActivity(i);

                                }
                                else if (dataPref.getJenis() == 1) {

                                    Intent i = new Intent(KeranjangActivity.this, OrderActivity.class);
                                    String defaultValue = "e";
                                    String kosong = "";
                                    String defaultValueIntOngkir = "0";
                                    i.putExtra("ongkir_name", defaultValue);
                                    i.putExtra("ongkir_price", defaultValueIntOngkir);
                                    i.putExtra("nama", dataPref.getMemberNama());
                                    i.putExtra("telepon", dataPref.getMemberTelepon());
                                    i.putExtra("alamat", defaultValue);
                                    i.putExtra("kodepos", defaultValue);
                                    i.putExtra("keterangan", kosong);
                                    i.putExtra("kecamatan", defaultValue);
                                    i.putExtra("kota", defaultValue);
                                    i.putExtra("provinsi", defaultValue);
                                    i.putExtra("destination", defaultValue);
                                    i.putExtra("weight", String.valueOf(weight));
                                    i.putExtra("kurir", defaultValue);
                                    i.putExtra("ongkir", defaultValueIntOngkir);
                                    i.putExtra("latitude", kosong);
                                    i.putExtra("longitude", kosong);
                                    i.putExtra("jarak", kosong);
                                    i.putExtra("lokasi", kosong);

                                    i.putExtra("idvoucher", idvoucher);
                                    i.putExtra("jenisvoucher", jenisvoucher);
                                    i.putExtra("besarvoucher", besarvoucher);
                                    i.putExtra("minimal", minimalvoucher);
                                    i.putExtra("maksimal", maksimalvoucher);

                                    String dropshipVal = "0";

                                    i.putExtra("dropship", dropshipVal);
                                    i.putExtra("dropship_nama", kosong);
                                    i.putExtra("dropship_keterangan", kosong);


                                    startActivity(i);

                                }
                            }});

                        // Cancelling only closes the dialog; the code stays in the field for
                        // another try.
                        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();

                    }
                    else {
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // no response: the user can submit the voucher again
                Toast.makeText(KeranjangActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
