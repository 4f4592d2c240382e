/*
 * Shows the shopping cart that Cart keeps as one JSON string, lets the user remove or edit
 * entries, checks stock on the server and validates an optional voucher before checkout.
 * onCreateView wires the views and listeners, calls getBarang to rebuild the list and totals from
 * the stored JSON, and starts GetStock when a cart string exists. GetStock and the delete button
 * both go through removeBarang, which rewrites the stored JSON and calls getBarang again. The
 * fields barangItems, subtotal and weight are recomputed by each getBarang call and read by the
 * checkout paths, which branch on dataPref.getJenis() to open either PengirimanActivity or
 * OrderActivity.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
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

public class CartFragment extends Fragment {

    /**
     * Host activity captured in onAttach and used as the Context for prefs, dialogs, intents and
     * system services; it is null until the fragment is attached.
     */
    private Activity mActivity;

    ListView listViewKeranjang;
    Button buttonSelesai, buttonBelanja;
    LinearLayout layoutCartEmpty, layoutNavigasi, layoutHeaderCart, layoutVoucher;

    /**
     * Rows shown in the list, replaced by a fresh list on every getBarang call; row positions
     * index it directly because the only footer sits after the items.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    KeranjangAdapter keranjangAdapter;

    View v;
    EditText editTextVoucher;
    CheckBox checkBoxVoucher;
    DataPref dataPref;
    Cart cart;
    /**
     * Last parsed copy of the cart, overwritten by both getBarang and removeBarang before use.
     */
    JSONObject cartJson;
    /**
     * Totals footer, inflated once and removed then re-added by each getBarang call so it is
     * attached at most once.
     */
    View viewTotal;
    String kodevoucher;

    /**
     * Totals from the last getBarang run, in grams and in the cart's price unit; both start from
     * zero on every rebuild and are forwarded as extras at checkout.
     */
    int weight = 0, subtotal = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting assumes the fragment is attached to an Activity; any other Context type throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_cart, container, false);

        dataPref = new DataPref(mActivity);
        cart = new Cart(mActivity);
        listViewKeranjang = (ListView) v.findViewById(R.id.listViewKeranjang);
        layoutNavigasi = (LinearLayout) v.findViewById(R.id.layoutNavigasi);
        layoutVoucher = (LinearLayout) v.findViewById(R.id.layoutVoucher);
        layoutCartEmpty = (LinearLayout) v.findViewById(R.id.layoutCartEmpty);
        // Hidden until getBarang decides between the empty layout and the list.
        layoutCartEmpty.setVisibility(View.GONE);
        layoutHeaderCart = (LinearLayout) v.findViewById(R.id.layoutHeaderCart);
        // Color.parseColor throws IllegalArgumentException if the stored color string is not in a
        // format it accepts.
        layoutHeaderCart.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        // The cast requires the navigation layout's background to be a GradientDrawable, since its
        // fill is recolored to the same stored color.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutNavigasi.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);
        editTextVoucher = (EditText) v.findViewById(R.id.editTextVoucher);
        checkBoxVoucher = (CheckBox) v.findViewById(R.id.checkBoxVoucher);

        // Checking the box shows the voucher field and opens the keyboard on it; unchecking clears
        // the text, so checkout then treats the order as having no voucher.
        checkBoxVoucher.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editTextVoucher.setVisibility(View.VISIBLE);
                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextVoucher, 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                    editTextVoucher.setVisibility(View.GONE);
                    editTextVoucher.setText("");
                }
            }
        });

        // The list is first built from local data so it shows at once; GetStock may then prune it
        // once the server answers.
        getBarang();
        if (cart.getCartJson() != null) {
            // Runs whenever a cart string exists, including the "{}" case that getBarang renders
            // as empty.
            new GetStock().execute();
        }

        // Clicks map straight to barangItems because the footer is added as non-selectable and
        // never reaches this listener.
        listViewKeranjang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showPopUp(barangItems.get(position).getIdbarang(), barangItems.get(position).getIdvariasi(),
                        barangItems.get(position).getNama(), barangItems.get(position).getHarga(),
                        barangItems.get(position).getGambar());
            }
        });

        buttonBelanja = (Button) v.findViewById(R.id.buttonBelanja);
        buttonSelesai = (Button) v.findViewById(R.id.buttonSelesai);
        // Checkout requires login; with a voucher code it validates first, otherwise it navigates
        // immediately.
        buttonSelesai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Logged-out users are sent to LoginActivity with "to" set to 2, and the cart is
                // left untouched.
                if (dataPref.isLoggedIn()) {
                    kodevoucher = editTextVoucher.getText().toString();
                    // Only an empty string or a single space counts as no voucher; any other text,
                    // including two spaces, goes to the server for validation.
                    if (kodevoucher.equals("") || kodevoucher.equals(" ") || kodevoucher.equals(null)) {
                        // Type 0 opens PengirimanActivity with weight and subtotal as int extras
                        // and voucher fields set to empty or "0".
                        if (dataPref.getJenis() == 0) {
                            Intent i = new Intent(mActivity, PengirimanActivity.class);
                            i.putExtra("berat", weight);
                            i.putExtra("harga", subtotal);
                            i.putExtra("idvoucher", "");
                            i.putExtra("jenisvoucher", "0");
                            i.putExtra("besarvoucher", "0");
                            i.putExtra("minimal", "0");
                            startActivity(i);
                        }
                        else if (dataPref.getJenis() == 1) {
                            Intent i = new Intent(mActivity, OrderActivity.class);
                            i.putExtra("ongkir_name", "e");
                            i.putExtra("ongkir_price", "0");
                            i.putExtra("nama", dataPref.getMemberNama());
                            i.putExtra("telepon", dataPref.getMemberTelepon());
                            i.putExtra("alamat", "e");
                            i.putExtra("kodepos", "e");
                            i.putExtra("keterangan", "");
                            i.putExtra("kecamatan", "e");
                            i.putExtra("kota", "e");
                            i.putExtra("provinsi", "e");
                            i.putExtra("destination", "e");
                            i.putExtra("weight", String.valueOf(weight));
                            i.putExtra("kurir", "e");
                            i.putExtra("ongkir", "0");
                            i.putExtra("latitude", "");
                            i.putExtra("longitude", "");
                            i.putExtra("jarak", "");
                            i.putExtra("lokasi", "");
                            i.putExtra("idvoucher", "");
                            i.putExtra("jenisvoucher", "0");
                            i.putExtra("besarvoucher", "0");
                            i.putExtra("minimal", "0");
                            i.putExtra("dropship", "0");
                            i.putExtra("dropship_nama", "");
                            i.putExtra("dropship_keterangan", "");
                            startActivity(i);
                        }
                    } else {
                        // Navigation for the voucher case happens only after GetVoucher confirms
                        // it; argument order must stay username then code, as GetVoucher reads
                        // args[0] and args[1].
                        new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
                    }

                } else {
                    Intent i = new Intent(mActivity, LoginActivity.class);
                    i.putExtra("to", 2);
                    startActivity(i);
                }
            }
        });

        buttonBelanja.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the task makes the main screen the new root, so Back does not return to
                // the cart.
                Intent i = new Intent(mActivity, MainFragmentActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        return v;
    }

    /**
     * Rebuilds the list and totals from the stored cart JSON, whose values are each an item object
     * keyed by an id. For example, an item with harga "15000", qty "2" and berat "250" adds 30000
     * to subtotal and 500 to weight. Only JSONException is caught, so a non-numeric harga, qty or
     * berat throws NumberFormatException out of this method.
     */
    public void getBarang() {
        // Detaching the footer and adapter first lets this method run repeatedly (create, resume,
        // each removal) without stacking footers; removing an absent footer is harmless.
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);
        // Totals restart at zero so repeated calls do not accumulate.
        subtotal = 0;
        weight = 0;
        try {
            // The literal string "{}" is treated like a missing cart; the comparison is exact
            // text, so whitespace inside the braces would not match.
            if ((cart.getCartJson() != null) && (!cart.getCartJson().equals("{}"))) {
                layoutCartEmpty.setVisibility(View.GONE);
                layoutNavigasi.setVisibility(View.VISIBLE);
                layoutVoucher.setVisibility(View.VISIBLE);

                cartJson = new JSONObject(cart.getCartJson());
                // A new list is built rather than clearing the old one, which the previous adapter
                // still holds.
                barangItems = new ArrayList<>();
                Iterator<String> iter = cartJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject items = cartJson.getJSONObject(key);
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

                    // Calculate subtotal
                    subtotal = subtotal + Integer.parseInt(items.getString("harga")) * Integer.parseInt(items.getString("qty"));
                    // Weight is the sum of qty times berat per entry, mirroring the price sum on
                    // the line above.
                    weight = weight + Integer.parseInt(items.getString("qty")) * Integer.parseInt(items.getString("berat"));
                }

                Rupiah rp = new Rupiah();
                LinearLayout layoutShipment = (LinearLayout) viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = (TextView) viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);
                // Shipping rows stay hidden at the cart stage because no shipping cost is known
                // yet.
                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);
                textViewBerat.setText("Berat " + weight + " gram");
                // The weight line is shown only for type 0, the flow that goes on to the shipping
                // screen.
                if (dataPref.getJenis() == 0) {
                    textViewBerat.setVisibility(View.VISIBLE);
                } else {
                    textViewBerat.setVisibility(View.GONE);
                }
                textViewTotal.setText(rp.toRupiah(String.valueOf(subtotal)));
                // The footer is added before setAdapter, which older ListView versions require,
                // and it is passed as non-selectable.
                listViewKeranjang.addFooterView(viewTotal, null, false);

                keranjangAdapter = new KeranjangAdapter(mActivity, barangItems);
                listViewKeranjang.setAdapter(keranjangAdapter);
            } else {
                // With no items only the empty-cart layout shows; voucher and checkout controls
                // are hidden, so checkout cannot start.
                layoutCartEmpty.setVisibility(View.VISIBLE);
                layoutVoucher.setVisibility(View.GONE);
                layoutNavigasi.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // On malformed JSON the list stays without an adapter, and the totals keep whatever
            // was summed before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Builds an edit dialog for one cart entry: delete removes that exact item and variation,
     * while edit closes the dialog and opens BarangActivity with the same ids.
     */
    public void showPopUp(String idbarang, String idvariasi, String nama, String harga, String gambar) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_edit_keranjang, null);
        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();

        TextView textViewNama = (TextView) dialogView.findViewById(R.id.textViewNama);
        TextView textViewHarga = (TextView) dialogView.findViewById(R.id.textViewHarga);
        Button buttonHapus = (Button) dialogView.findViewById(R.id.buttonHapus);
        Button buttonEdit = (Button) dialogView.findViewById(R.id.buttonEdit);
        ImageView imageViewGambar = (ImageView) dialogView.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // removeBarang persists and redraws the list before the dialog closes.
                removeBarang(idbarang, idvariasi);
                dialog.dismiss();
            }
        });

        buttonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(mActivity, BarangActivity.class);
                i.putExtra("idbarang", idbarang);
                i.putExtra("variasi_id", idvariasi);
                startActivity(i);
            }
        });


        Rupiah rp = new Rupiah();
        textViewNama.setText(nama);
        textViewHarga.setText(rp.toRupiah(harga));
        // Picasso loads the image asynchronously by appending the stored file name to a fixed
        // remote path.
        Picasso.with(mActivity).load("https://os.store-backend.example/gambar/" + gambar).into(imageViewGambar);
        dialog.show();
    }

    /**
     * Rebuilds the cart object without the entry matching both ids, then persists it. Kept entries
     * are re-keyed as idbarang + "v" + variasi_id, so ids "12" and "3" give key "12v3"; two kept
     * entries with the same pair collapse into the later one.
     */
    public void removeBarang(String idbarang, String idvariasi) {
        try {
            if (cart.getCartJson() != null) {
                cartJson = new JSONObject(cart.getCartJson());
                JSONObject newJson = new JSONObject();

                Iterator<String> iter = cartJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject items = cartJson.getJSONObject(key);
                    // An entry is kept unless both ids match, so the same product with a different
                    // variation survives.
                    if (!items.getString("idbarang").equals(idbarang) || !items.getString("variasi_id").equals(idvariasi)) {
                        newJson.put(items.getString("idbarang")+"v"+items.getString("variasi_id"), items);
                    }
                }

                // The cart must be saved before getBarang, which reads from storage rather than
                // from newJson.
                cart.setCartJson(newJson.toString());
                getBarang();
                // Marks the host activity's result as OK, which its caller receives when the
                // activity finishes.
                mActivity.setResult(Activity.RESULT_OK);
            } else {
                // Reached only when no cart string is stored at all.
                Toast.makeText(mActivity, "KOSONG", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the username and the whole cart JSON to the stock endpoint. On success it removes
     * every item the server lists and shows the server's message when "updated" is "1".
     */
    class GetStock extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mActivity);
            // Non-cancelable, so the user cannot act on the cart until the stock answer arrives.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("data", cart.getCartJson());

                JSONObject json = jsonParser.makeHttpRequest("https://api.tokoapp.example/api/client_api_v2/check_stock", "POST", params);

                // A null response or any exception yields null, which onPostExecute reports as a
                // connection failure.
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

            // dismiss the dialog once done
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    // Both "success" and "message" must be present even on success; a missing key
                    // throws JSONException and skips the rest.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONArray barang = json.getJSONArray("barang");
                        JSONObject c = null;

                        for (int i = 0; i < barang.length(); i++) {
                            c = barang.getJSONObject(i);
                            // Each listed item triggers its own removeBarang, so n items mean n
                            // reads, writes and list rebuilds.
                            removeBarang(c.getString("idbarang"), c.getString("variasi_id"));
                        }

                        // Read after the removals, so a missing "updated" key still leaves the
                        // removals applied.
                        if (json.getString("updated").equals("1")) {
                            showDialogStock(json.getString("updated_message"));
                        }
                    } else {
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mActivity, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the server's stock-change text in a dismissible dialog with a single acknowledge
     * button.
     */
    public void showDialogStock(String pesan) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Perubahan Stok");
        alertDialog.setMessage(pesan);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Mengerti", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Validates a voucher code for a user; args[0] is the username and args[1] is the code, as
     * passed at checkout.
     */
    class GetVoucher extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);
                params.put("kodevoucher", args[1]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.tokoapp.example/api/client_api_v2/get_voucher", "POST", params);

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

            // dismiss the dialog once done
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // All six voucher fields must be present; any missing key aborts through the
                    // JSONException catch without showing a dialog.
                    if (success == 1) {
                        final String keteranganvoucher = json.getString("keterangan");
                        final String idvoucher = json.getString("idvoucher");
                        final String jenisvoucher = json.getString("jenisvoucher");
                        final String besarvoucher = json.getString("besarvoucher");
                        final String minimalvoucher = json.getString("minimal");
                        final String maksimalvoucher = json.getString("maksimal");

                        // Non-cancelable, so the user must either confirm or cancel explicitly.
                        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n" + keteranganvoucher);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Oke", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                // Same branching as plain checkout, with the server's voucher
                                // values and "maksimal" added; weight and subtotal are read when
                                // Oke is tapped, so they reflect the latest getBarang run.
                                if (dataPref.getJenis() == 0) {
                                    Intent i = new Intent(mActivity, PengirimanActivity.class);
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
                                    Intent i = new Intent(mActivity, OrderActivity.class);
                                    i.putExtra("ongkir_name", "e");
                                    i.putExtra("ongkir_price", "0");
                                    i.putExtra("nama", dataPref.getMemberNama());
                                    i.putExtra("telepon", dataPref.getMemberTelepon());
                                    i.putExtra("alamat", "e");
                                    i.putExtra("kodepos", "e");
                                    i.putExtra("keterangan", "");
                                    i.putExtra("kecamatan", "e");
                                    i.putExtra("kota", "e");
                                    i.putExtra("provinsi", "e");
                                    i.putExtra("destination", "e");
                                    i.putExtra("weight", String.valueOf(weight));
                                    i.putExtra("kurir", "e");
                                    i.putExtra("ongkir", "0");
                                    i.putExtra("latitude", "");
                                    i.putExtra("longitude", "");
                                    i.putExtra("jarak", "");
                                    i.putExtra("lokasi", "");
                                    i.putExtra("idvoucher", idvoucher);
                                    i.putExtra("jenisvoucher", jenisvoucher);
                                    i.putExtra("besarvoucher", besarvoucher);
                                    i.putExtra("minimal", minimalvoucher);
                                    i.putExtra("maksimal", maksimalvoucher);
                                    i.putExtra("dropship", "0");
                                    i.putExtra("dropship_nama", "");
                                    i.putExtra("dropship_keterangan", "");
                                    startActivity(i);
                                }
                            }
                        });
                        // Cancelling only closes the dialog; the voucher text stays in the field
                        // for the next attempt.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();


                    } else {
                        // A rejected code shows the server's own message and does not navigate.
                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mActivity, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up any cart changes saved while another screen was in front;
        // on first display this runs right after the call in onCreateView.
        getBarang();
    }

}
