/*
 * Collects the recipient's details and a shipping choice, then hands everything to OrderActivity.
 * When shipment is in use, a chain of background requests fills four spinners in order: provinces,
 * then the cities of the chosen province, then the subdistricts of the chosen city, then shipment
 * options priced for that subdistrict and the cart weight. Each spinner's selection listener
 * starts the next request, and the item lists, positions and chosen names are shared fields read
 * later by isReady and next. When local delivery is in use, a location, distance and fee come back
 * from LokasiActivity instead. next() packs the recipient fields, the voucher extras received from
 * the caller and the dropship choice into the Intent.
 */
package com.obbedor.onlineshop.activity;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.SpinnerShipmentAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.CityItem;
import com.obbedor.onlineshop.model.ProvinceItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.obbedor.onlineshop.model.SubdistrictItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PengirimanActivity extends AppCompatActivity {

    /**
     * Each progress bar is shown while its own level's request runs and hidden when the result
     * arrives.
     */
    ProgressBar progressBarProvince, progressBarCity, progressBarKecamatan, progressBarShipment;
    Spinner spinnerProvince, spinnerCity, spinnerKecamatan, spinnerShipment;
    Button buttonNext, buttonLokasi;

    EditText editTextNama, editTextTelepon, editTextAlamat, editTextKeterangan, editTextKodepos;

    LinearLayout layoutDropship, layoutDropshipDetail;
    EditText editTextDropshipNama, editTextDropshipKeterangan;
    CheckBox checkBoxDropship, checkBoxDelivery;
    /**
     * Set only in next(): "1" with the typed dropship name and note when the dropship box is
     * checked, otherwise "0" and empty strings.
     */
    String dropship, dropshipNama, dropshipKeterangan;

    Rupiah rupiah;

    DataPref dataPref;
    PengirimanPref pengirimanPref;
    /**
     * Saved recipient values read once in onCreate. The three ids are compared numerically against
     * item ids to preselect spinner rows; all three being 0 is treated as "no saved address".
     */
    String prefNama, prefTelepon, prefAlamat, prefKeterangan, prefKodepos;
    int prefKecamatan, prefKota, prefProvinsi;

    /**
     * Each list is rebuilt on every load with a placeholder at index 0 whose id is "0" (or whose
     * description is "0" for shipments). The selection listeners and isReady treat that
     * placeholder as "nothing chosen".
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<ShipmentItem> shipmentItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();

    /**
     * Spinner positions that index into the lists above; they stay valid only while the matching
     * list is not replaced by a later load.
     */
    int provincePosition = 0;
    int cityPosition = 0;
    int subdistrictPosition = 0;
    int shipmentPosition = 0;

    /**
     * Names and ids taken from the current selections and sent to OrderActivity; in delivery mode
     * next() overwrites the place names with "Delivery" and destination with "0".
     */
    String provinsi, kota, kecamatan, ongkir_price, ongkir_name;
    String destination, keterangan;

    /**
     * weight comes from the "berat" extra (default 1) and is sent with every shipment request;
     * subtotal comes from "harga" (default 0) and is passed on to LokasiActivity.
     */
    int weight;
    int subtotal;
    /**
     * Voucher values received from the caller and forwarded to OrderActivity without being read
     * here.
     */
    String idvoucher, jenisvoucher, besarvoucher, minimalvoucher, maksimalvoucher, keteranganvoucher;

    LinearLayout layoutPengiriman, layoutDelivery, layoutButton;
    /**
     * Filled only by a successful LokasiActivity result; they start empty and are cleared again
     * whenever the delivery checkbox changes, so isReady rejects delivery mode until a location is
     * picked.
     */
    String alamat = "", latitude = "", longitude = "", jarak = "";

    boolean onProgress = false;
    /**
     * Stays false until the first subdistrict list has loaded, so only the first pass through the
     * chain restores the saved province, city and subdistrict; later reloads start at the
     * placeholder.
     */
    boolean newSelection = false;
    /**
     * Chooses which rule set isReady applies and whether next() replaces the place fields with
     * "Delivery".
     */
    boolean isDelivery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font for the Calligraphy library; attachBaseContext below wraps the
        // context so this font is applied to the inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pengiriman);

        dataPref = new DataPref(this);

        // The theme color is a string from DataPref parsed with Color.parseColor, which throws
        // IllegalArgumentException if the string is not a recognised color format.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Data Penerima");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain title set just above with the styled text built by CustomActionBar.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Data Penerima"));

        // The status bar can only be colored from Lollipop on, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Darkens each channel to 70% with truncation; for example #3366CC (51, 102, 204)
            // becomes (35, 71, 142).
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(col);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // The cast requires the layout's background to be a shape drawable; any other drawable
        // type throws ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutPengiriman = (LinearLayout) findViewById(R.id.layoutPengiriman);
        layoutDelivery = (LinearLayout) findViewById(R.id.layoutDelivery);

        // Only a logged-in user gets the form; otherwise the else branch sends the user to
        // LoginActivity and closes this screen.
        if (dataPref.isLoggedIn()) {
            Intent i = getIntent();
            weight = i.getIntExtra("berat", 1);
            subtotal = i.getIntExtra("harga", 0);

            // These voucher extras may be null when the caller did not add them; they are only
            // forwarded, never checked.
            idvoucher = i.getStringExtra("idvoucher");
            jenisvoucher = i.getStringExtra("jenisvoucher");
            besarvoucher = i.getStringExtra("besarvoucher");
            minimalvoucher = i.getStringExtra("minimal");
            maksimalvoucher = i.getStringExtra("maksimal");

            // The saved recipient data prefills the form fields below and later drives spinner
            // preselection in the load tasks.
            pengirimanPref = new PengirimanPref(this);
            prefNama = pengirimanPref.getNama();
            prefTelepon = pengirimanPref.getTelepon();
            prefAlamat = pengirimanPref.getAlamat();
            prefKodepos = pengirimanPref.getKodepos();

            prefKecamatan = pengirimanPref.getKecamatan();
            prefKota = pengirimanPref.getKota();
            prefProvinsi = pengirimanPref.getProvinsi();
            prefKeterangan = pengirimanPref.getKeterangan();

            rupiah = new Rupiah();

            spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);
            spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
            spinnerKecamatan = (Spinner) findViewById(R.id.spinnerKecamatan);
            spinnerShipment = (Spinner) findViewById(R.id.spinnerShipment);

            progressBarProvince = (ProgressBar) findViewById(R.id.progressBarProvince);
            progressBarCity = (ProgressBar) findViewById(R.id.progressBarCity);
            progressBarKecamatan = (ProgressBar) findViewById(R.id.progressBarKecamatan);
            progressBarShipment = (ProgressBar) findViewById(R.id.progressBarShipment);

            buttonNext = (Button) findViewById(R.id.buttonNext);
            buttonLokasi = (Button) findViewById(R.id.buttonLokasi);

            editTextNama = (EditText) findViewById(R.id.editTextNama);
            editTextNama.setText(prefNama);
            editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
            editTextAlamat.setText(prefAlamat);
            editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
            editTextTelepon.setText(prefTelepon);
            editTextKeterangan = (EditText) findViewById(R.id.editTextKeterangan);
            editTextKeterangan.setText(prefKeterangan);
            editTextKodepos = (EditText) findViewById(R.id.editTextKodePos);
            editTextKodepos.setText(prefKodepos);

            layoutDropship = (LinearLayout) findViewById(R.id.layoutDropship);
            layoutDropshipDetail = (LinearLayout) findViewById(R.id.layoutDropshipDetail);
            checkBoxDropship = (CheckBox) findViewById(R.id.checkBoxDropship);
            checkBoxDelivery = (CheckBox) findViewById(R.id.checkBoxDelivery);
            editTextDropshipNama = (EditText) findViewById(R.id.editTextDropshipNama);
            editTextDropshipKeterangan = (EditText) findViewById(R.id.editTextDropshipKeterangan);

            // The dropship detail fields stay hidden until the dropship box is checked; the whole
            // dropship section exists only when getDropship() returns 1, and is then prefilled
            // with the last saved dropship values.
            layoutDropshipDetail.setVisibility(View.GONE);
            if (dataPref.getDropship() == 1) {
                layoutDropship.setVisibility(View.VISIBLE);
                editTextDropshipNama.setText(pengirimanPref.getDropshipNama());
                editTextDropshipKeterangan.setText(pengirimanPref.getDropshipKeterangan());
            } else {
                layoutDropship.setVisibility(View.GONE);
                editTextDropshipNama.setText("");
                editTextDropshipKeterangan.setText("");
            }

            checkBoxDropship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) layoutDropshipDetail.setVisibility(View.VISIBLE);
                    else layoutDropshipDetail.setVisibility(View.GONE);
                }
            });

            // Request code 102 must match the check in onActivityResult; the subtotal is passed
            // along with the request.
            buttonLokasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PengirimanActivity.this, LokasiActivity.class);
                    intent.putExtra("harga", subtotal);
                    startActivityForResult(intent, 102);
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
                }
            });

            // dibawah records whether the province-to-shipment spinner chain is needed. Delivery
            // on with shipment off shows only the location button and starts in delivery mode;
            // both on shows both layouts and starts in shipment mode; every other combination is
            // shipment only.
            int dibawah = 0;
            if (dataPref.getDelivery() == 1 && dataPref.getPengiriman() == 0) {
                buttonLokasi.setVisibility(View.VISIBLE);
                layoutPengiriman.setVisibility(View.GONE);
                layoutDelivery.setVisibility(View.GONE);
                dibawah = 0;
                isDelivery = true;
            } else if (dataPref.getDelivery() == 1 && dataPref.getPengiriman() == 1) {
                layoutDelivery.setVisibility(View.VISIBLE);
                layoutPengiriman.setVisibility(View.VISIBLE);
                buttonLokasi.setVisibility(View.GONE);
                dibawah = 1;
            } else {
                buttonLokasi.setVisibility(View.GONE);
                layoutDelivery.setVisibility(View.GONE);
                layoutPengiriman.setVisibility(View.VISIBLE);
                dibawah = 1;
                isDelivery = false;
            }

            if (dibawah == 1) {
                // Shown only when no saved province, city or subdistrict exists, as a hint that
                // the user will otherwise pick them every time.
                if (pengirimanPref.getProvinsi() == 0 && pengirimanPref.getKota() == 0 && pengirimanPref.getKecamatan() == 0) {
                    Toast.makeText(getApplicationContext(), "Simpan alamat pengiriman di menu Akun terlebih dahulu agar tidak perlu mengisikan kembali", Toast.LENGTH_LONG).show();
                }

                // Starts the chain; each later level is requested from the selection listener of
                // the level above.
                new GetProvince().execute();

                spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // The position is stored before anything else because isReady indexes
                        // provinceItems with it.
                        provincePosition = position;

                        provinsi = provinceItems.get(position).getProvince();

                        // Picking the placeholder empties all lower spinners instead of loading
                        // cities for id "0".
                        if(!provinceItems.get(position).getProvince_id().equals("0")) {
                            new GetCity().execute(provinceItems.get(position).getProvince_id());
                        } else {
                            spinnerCity.setAdapter(null);
                            spinnerKecamatan.setAdapter(null);
                            spinnerShipment.setAdapter(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        cityPosition = position;

                        // The chosen city name is kept for next(); the city id alone is what the
                        // subdistrict request uses.
                        kota = cityItems.get(position).getCity_name();

                        if(!cityItems.get(position).getCity_id().equals("0")) {
                            new GetKecamatan().execute(cityItems.get(position).getCity_id());
                        } else {
                            spinnerKecamatan.setAdapter(null);
                            spinnerShipment.setAdapter(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                spinnerKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        subdistrictPosition = position;

                        // destination holds the subdistrict id that next() sends to OrderActivity.
                        destination = subdistrictItems.get(position).getSubdistrict_id();
                        kecamatan = subdistrictItems.get(position).getSubdistrict_name();

                        if(!subdistrictItems.get(position).getSubdistrict_id().equals("0")) {
                            // The argument order (username, subdistrict id, weight) must match the
                            // args indexes read in GetShipment.doInBackground.
                            new GetShipment().execute(dataPref.getUsername(),
                                    subdistrictItems.get(position).getSubdistrict_id(),
                                    String.valueOf(weight)
                            );
                        } else {
                            spinnerShipment.setAdapter(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                spinnerShipment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Price and name of the chosen option are kept as they come from the item;
                        // the placeholder gives price "0".
                        ongkir_price = shipmentItems.get(position).getShipment_price();
                        ongkir_name = shipmentItems.get(position).getShipment_name();
                        shipmentPosition = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            // Switching between delivery and shipment swaps the visible sections and clears any
            // picked location, so a location from an earlier choice cannot reach next(); the
            // button label is reset to match.
            checkBoxDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        buttonLokasi.setVisibility(View.VISIBLE);
                        layoutPengiriman.setVisibility(View.GONE);
                        isDelivery = true;
                    } else {
                        buttonLokasi.setVisibility(View.GONE);
                        layoutPengiriman.setVisibility(View.VISIBLE);
                        isDelivery = false;
                    }

                    buttonLokasi.setText("Pilih lokasi tujuan");
                    latitude = "";
                    longitude = "";
                    jarak = "";
                    alamat = "";
                    // The fee and name from the location screen go with the location; the
                    // shipment option shown in the spinner, if any, is the choice again.
                    ShipmentItem shipmentItem = (ShipmentItem) spinnerShipment.getSelectedItem();
                    ongkir_name = shipmentItem != null ? shipmentItem.getShipment_name() : null;
                    ongkir_price = shipmentItem != null ? shipmentItem.getShipment_price() : null;

                }
            });

        } else {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("to", 2);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what makes the font configured in onCreate apply to this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Disables the next button while a request is running and enables it again when one finishes;
     * it is a plain toggle, so whichever task finishes first re-enables the button.
     */
    public void setProgress(boolean value) {
        buttonNext.setEnabled(!value);
    }

    /**
     * Returns true only when the active mode's rules all pass. In shipment mode the phone must
     * have more than 6 characters (so "0812345" passes and "081234" fails), the address more than
     * 10, the postcode more than 3, and none of the four spinners may sit on its placeholder;
     * checking the dropship box adds two non-empty fields. In delivery mode only name, phone and a
     * picked location are required, where "0" as a coordinate counts as not picked.
     */
    public boolean isReady() {
        boolean ready = false;
        if(!isDelivery) {
            ready = (
                    !editTextNama.getText().toString().equals("") &&
                            !editTextNama.getText().toString().equals(" ") &&
                            editTextTelepon.getText().toString().length() > 6 &&
                            editTextAlamat.getText().toString().length() > 10 &&
                            editTextKodepos.getText().toString().length() > 3 &&
                            ongkir_name != null &&
                            !provinceItems.get(provincePosition).getProvince_id().equals("0") &&
                            !cityItems.get(cityPosition).getCity_id().equals("0") &&
                            !subdistrictItems.get(subdistrictPosition).getSubdistrict_id().equals("0") &&
                            !shipmentItems.get(shipmentPosition).getShipment_description().equals("0") &&
                            !shipmentItems.get(shipmentPosition).getShipment_name().equals("- Pilih Pengiriman -")

            );
            // Dropship fields are checked only after the base rules pass, so a failed base check
            // already returns false.
            if(ready && checkBoxDropship.isChecked()) {
                ready = (
                        editTextDropshipNama.getText().toString().length() >= 1 &&
                        editTextDropshipKeterangan.getText().toString().length() >= 1
                );
            }
        } else {
            ready = (
                    !editTextNama.getText().toString().equals("") &&
                            !editTextNama.getText().toString().equals(" ") &&
                            editTextTelepon.getText().toString().length() > 6 &&
                            !latitude.equals("") &&
                            !latitude.equals("0") &&
                            !longitude.equals("") &&
                            !longitude.equals("0") &&
                            !alamat.equals("")
            );
        }

        return ready;
    }

    /**
     * Either launches OrderActivity with the collected data or, when isReady fails, marks the
     * offending text fields and leaves the screen as it is.
     */
    public void next() {
        if (isReady()) {

            // Delivery mode has no province, city or subdistrict, so fixed "Delivery" labels and
            // destination "0" are sent; ongkir_price here is the fee returned by LokasiActivity.
            if(isDelivery) {
                provincePosition = 0;
                cityPosition = 0;
                subdistrictPosition = 0;
                destination = "0";
                provinsi = "Delivery";
                kota = "Delivery";
                kecamatan = "Delivery";
                ongkir_name = "Delivery";
            }

            // Dropship name and note are saved to preferences only when used, so the form is
            // prefilled with them next time.
            if (checkBoxDropship.isChecked()) {
                dropship = "1";
                dropshipNama = editTextDropshipNama.getText().toString();
                dropshipKeterangan = editTextDropshipKeterangan.getText().toString();
                pengirimanPref.setDropshipNama(dropshipNama);
                pengirimanPref.setDropshipKeterangan(dropshipKeterangan);
            } else {
                dropship = "0";
                dropshipNama = "";
                dropshipKeterangan = "";
            }

            Intent i = new Intent(this, OrderActivity.class);
            // The shipping name and price are sent twice, under "ongkir_name"/"ongkir_price" and
            // under "kurir"/"ongkir".
            i.putExtra("ongkir_name", ongkir_name);
            i.putExtra("ongkir_price", ongkir_price);
            i.putExtra("nama", editTextNama.getText().toString());
            i.putExtra("telepon", editTextTelepon.getText().toString());
            if (isDelivery) {
                i.putExtra("alamat", "Delivery");
                i.putExtra("kodepos", "Delivery");
            } else {
                i.putExtra("alamat", editTextAlamat.getText().toString());
                i.putExtra("kodepos", editTextKodepos.getText().toString());
            }
            i.putExtra("keterangan", editTextKeterangan.getText().toString());
            i.putExtra("kecamatan", kecamatan);
            i.putExtra("kota", kota);
            i.putExtra("provinsi", provinsi);
            i.putExtra("destination", destination);
            i.putExtra("weight", String.valueOf(weight));
            i.putExtra("kurir", ongkir_name);
            i.putExtra("ongkir", ongkir_price);

            // These four are empty strings in shipment mode, since they are filled only by the
            // location screen.
            i.putExtra("latitude", latitude);
            i.putExtra("longitude", longitude);
            i.putExtra("jarak", jarak);
            i.putExtra("lokasi", alamat);

            i.putExtra("idvoucher", idvoucher);
            i.putExtra("jenisvoucher", jenisvoucher);
            i.putExtra("besarvoucher", besarvoucher);
            i.putExtra("minimal", minimalvoucher);
            i.putExtra("maksimal", maksimalvoucher);

            i.putExtra("dropship", dropship);
            i.putExtra("dropship_nama", dropshipNama);
            i.putExtra("dropship_keterangan", dropshipKeterangan);

            startActivity(i);

        } else {
            // Each text field is flagged on its own, so several errors can appear at once; spinner
            // placeholders get no message.
            if (editTextNama.getText().toString().equals("")) {
                editTextNama.setError("Mohon isi nama penerima.");
            }
            if (editTextTelepon.getText().toString().length() <= 6) {
                editTextTelepon.setError("Mohon isi nomor telepon yang valid.");
            }
            if (editTextAlamat.getText().toString().length() <= 10) {
                editTextAlamat.setError("Mohon isi alamat yang valid.");
            }
            if (editTextKodepos.getText().toString().length() <= 3) {
                editTextKodepos.setError("Mohon isi kode pos yang valid.");
            }
            // The dropship hint is a toast rather than a field error, since either of the two
            // fields may be the one missing.
            if(checkBoxDropship.isChecked()) {
                if(editTextDropshipNama.getText().toString().length() < 1 || editTextDropshipKeterangan.getText().toString().length() < 1) {
                    Toast.makeText(this, "Isikan nama dan keterangan jika menggunakan dropship.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button just closes this screen; true is returned for every item, so
        // none is passed on.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location request started by buttonLokasi is handled; a cancelled result leaves
        // the previous location fields unchanged.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                alamat = data.getStringExtra("alamat");
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                // The location screen also decides the shipping name and price, which replace the
                // spinner choice for next() while delivery stays checked.
                ongkir_name = data.getStringExtra("ongkir_name");
                ongkir_price = data.getStringExtra("ongkir_price");
                jarak = data.getStringExtra("jarak");
                // The button shows the picked address so the user can see a location was chosen.
                buttonLokasi.setText(alamat);
            }
        }
    }

    /**
     * Loads all provinces with an empty POST and fills spinnerProvince, selecting the saved
     * province on the first pass; that selection reaches the province listener, which then loads
     * the cities.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarProvince.setVisibility(View.VISIBLE);
            // The next button stays disabled while provinces load, since isReady reads
            // provinceItems.
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop-api.example/api/client_api_v2/get_province", "POST", params);
                // Returns the parsed response, or null when the request yields nothing or throws;
                // onPostExecute treats null as a failed attempt.
                if (json != null) return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarProvince.setVisibility(View.INVISIBLE);
            setProgress(false);
            if (json != null) {
                try {
                    // A new list replaces the old one, so provincePosition must be taken from the
                    // spinner again before it is used.
                    provinceItems = new ArrayList<>();

                    JSONObject rajaongkir = json.getJSONObject("rajaongkir");

                    ProvinceItem defaultProvince = new ProvinceItem();
                    defaultProvince.setProvince_id("0");
                    defaultProvince.setProvince("- Pilih Provinsi -");
                    // The placeholder is added first so its id "0" sits at index 0, which the
                    // listener and isReady rely on.
                    provinceItems.add(defaultProvince);

                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);

                        ProvinceItem provinceitem = new ProvinceItem();
                        provinceitem.setProvince_id(c.getString("province_id"));
                        provinceitem.setProvince(c.getString("province"));
                        provinceItems.add(provinceitem);
                    }

                    int selectedPosition = 0;

                    List<String> label = new ArrayList<>();
                    for (int i = 0; i < provinceItems.size(); i++) {
                        label.add(provinceItems.get(i).getProvince());
                        // Ids are compared as ints, so every id must be a numeric string. With no
                        // saved province (0) the placeholder matches and position 0 stays
                        // selected; with saved id 9 at result index 4 the position is 5, because
                        // of the placeholder.
                        if (Integer.parseInt(provinceItems.get(i).getProvince_id()) == prefProvinsi)
                            selectedPosition = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PengirimanActivity.this,
                            android.R.layout.simple_spinner_item, label);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(dataAdapter);
                    // After the first subdistrict load, reloads keep the spinner on position 0
                    // instead of jumping back to the saved value.
                    if(!newSelection)
                        spinnerProvince.setSelection(selectedPosition);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PengirimanActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the cities of the province id passed as args[0] and fills spinnerCity, preselecting
     * the saved city on the first pass; the city listener then loads the subdistricts.
     */
    class GetCity extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarCity.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("province", args[0]);
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop-api.example/api/client_api_v2/get_city", "GET", params);
                if (json != null) return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarCity.setVisibility(View.INVISIBLE);
            setProgress(false);
            if (json != null) {
                try {
                    cityItems = new ArrayList<>();

                    JSONObject rajaongkir = json.getJSONObject("rajaongkir");

                    CityItem cityItem = new CityItem();
                    cityItem.setCity_id("0");
                    cityItem.setCity_name("- Pilih Kota/Kabupaten -");
                    cityItems.add(cityItem);

                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);

                        CityItem cityitem = new CityItem();
                        cityitem.setCity_id(c.getString("city_id"));
                        cityitem.setCity_name(c.getString("city_name"));
                        // The type is kept only to label each real city as its name followed by
                        // the type in parentheses; the placeholder is shown by name alone.
                        cityitem.setType(c.getString("type"));
                        cityItems.add(cityitem);
                    }

                    int selectedPosition = 0;

                    List<String> label = new ArrayList<>();

                    for (int i = 0; i < cityItems.size(); i++) {
                        if(cityItems.get(i).getCity_id().equals("0")) {
                            label.add(cityItems.get(i).getCity_name());
                        } else {
                            label.add(cityItems.get(i).getCity_name()+" ("+cityItems.get(i).getType()+")");
                        }

                        // The placeholder's "0" parses like any other id, so it is chosen when no
                        // city is saved.
                        if (Integer.parseInt(cityItems.get(i).getCity_id()) == prefKota)
                            selectedPosition = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PengirimanActivity.this,
                            android.R.layout.simple_spinner_item, label);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(dataAdapter);
                    if(!newSelection)
                        spinnerCity.setSelection(selectedPosition);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No city list for the chosen province: the lower levels and the shipment choice
                // of an earlier province are cleared, so they cannot reach next().
                spinnerCity.setAdapter(null);
                spinnerKecamatan.setAdapter(null);
                spinnerShipment.setAdapter(null);
                ongkir_name = null;
                Toast.makeText(PengirimanActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the subdistricts of the city id in args[0] and fills spinnerKecamatan; unlike the
     * other loaders it never disables the next button.
     */
    class GetKecamatan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarKecamatan.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("city", args[0]);
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop-api.example/api/client_api_v2/get_subdistrict", "GET", params);
                if (json != null) return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarKecamatan.setVisibility(View.INVISIBLE);
            if (json != null) {
                try {
                    subdistrictItems = new ArrayList<>();

                    JSONObject rajaongkir = json.getJSONObject("rajaongkir");

                    // Placeholder id "0" keeps the listener from requesting shipments and makes
                    // isReady fail until a real subdistrict is picked.
                    SubdistrictItem subdistrictItem = new SubdistrictItem();
                    subdistrictItem.setSubdistrict_id("0");
                    subdistrictItem.setSubdistrict_name("- Pilih Kecamatan -");
                    subdistrictItems.add(subdistrictItem);

                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);

                        SubdistrictItem subdistrictitem = new SubdistrictItem();
                        subdistrictitem.setSubdistrict_id(c.getString("subdistrict_id"));
                        subdistrictitem.setSubdistrict_name(c.getString("subdistrict_name"));
                        subdistrictitem.setType(c.getString("type"));
                        subdistrictItems.add(subdistrictitem);
                    }

                    int selectedPosition = 0;

                    List<String> label = new ArrayList<>();
                    for (int i = 0; i < subdistrictItems.size(); i++) {
                        label.add(subdistrictItems.get(i).getSubdistrict_name());
                        // With no saved subdistrict (0) the placeholder at index 0 stays selected.
                        if (Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prefKecamatan)
                            selectedPosition = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PengirimanActivity.this,
                            android.R.layout.simple_spinner_item, label);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerKecamatan.setAdapter(dataAdapter);
                    if(!newSelection)
                        spinnerKecamatan.setSelection(selectedPosition);

                    // Set after the first list is shown, which ends the restoring of saved values
                    // for every level, including later city and subdistrict reloads after the user
                    // changes province.
                    newSelection = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                spinnerKecamatan.setAdapter(null);
                spinnerShipment.setAdapter(null);
                ongkir_name = null;
                Toast.makeText(PengirimanActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests shipment options for a user, subdistrict id and weight, and fills spinnerShipment
     * through SpinnerShipmentAdapter when the response reports success.
     */
    class GetShipment extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        String message;
        /**
         * Holds the response's "success" value; any value other than 1 empties the spinner and
         * shows the response's message.
         */
        int success = 0;

        /**
         * A cancelled run is restarted with the subdistrict currently selected and the same
         * weight.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            new GetShipment().execute(
                    dataPref.getUsername(),
                    subdistrictItems.get(subdistrictPosition).getSubdistrict_id(),
                    String.valueOf(weight)
            );
        }

        @Override
        protected void onPreExecute() {
            progressBarShipment.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", args[0]);
                params.put("subdistrict_id", args[1]);
                params.put("weight", args[2]);
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop-api.example/api/client_api_v2/get_shipment", "POST", params);
                if (json != null) return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarShipment.setVisibility(View.INVISIBLE);
            setProgress(false);
            if (json != null) {
                try {
                    success = json.getInt("success");
                    if (success == 1) {
                        shipmentItems = new ArrayList<>();

                        // The placeholder uses description "0" and price "0"; isReady rejects
                        // either the description "0" or this name, so a real option must be
                        // picked.
                        ShipmentItem itemDefault = new ShipmentItem();
                        itemDefault.setShipment_name("- Pilih Pengiriman -");
                        itemDefault.setShipment_description("0");
                        itemDefault.setShipment_price("0");
                        shipmentItems.add(itemDefault);

                        // Each entry's name, description and price are read as strings; a missing
                        // key throws JSONException, which abandons the whole list.
                        JSONArray shipment = json.getJSONArray("shipment");
                        for (int i = 0; i < shipment.length(); i++) {
                            JSONObject c = shipment.getJSONObject(i);

                            ShipmentItem shipmentItem = new ShipmentItem();
                            shipmentItem.setShipment_name(c.getString("shipment_name"));
                            shipmentItem.setShipment_description(c.getString("shipment_description"));
                            shipmentItem.setShipment_price(c.getString("shipment_price"));
                            shipmentItems.add(shipmentItem);
                        }

                        List<String> label = new ArrayList<>();
                        for (int i = 0; i < shipmentItems.size(); i++) {
                            String biaya = "", deskripsi = "";
                            if (!shipmentItems.get(i).getShipment_price().equals("0"))
                                biaya = " - " + rupiah.toRupiah(shipmentItems.get(i).getShipment_price());
                            if (shipmentItems.get(i).getShipment_description() != null &&
                                    !shipmentItems.get(i).getShipment_description().equals(""))
                                deskripsi = " (" + shipmentItems.get(i).getShipment_description() + ")";
                            if (shipmentItems.get(i).getShipment_name().equals("- Pilih Pengiriman -") ||
                                    shipmentItems.get(i).getShipment_description().equals("0")) {
                                label.add(shipmentItems.get(i).getShipment_name());
                            } else {
                                label.add(shipmentItems.get(i).getShipment_name() + biaya + deskripsi);
                            }
                        }

                        // The adapter gets the item objects themselves, so spinner positions match
                        // shipmentItems indexes used by the listener and isReady.
                        SpinnerShipmentAdapter spinnerShipmentAdapter = new SpinnerShipmentAdapter(PengirimanActivity.this, shipmentItems);
                        spinnerShipment.setAdapter(spinnerShipmentAdapter);

                    } else {
                        // The options of the previous subdistrict must not stay selectable for
                        // the new destination.
                        spinnerShipment.setAdapter(null);
                        ongkir_name = null;
                        message = json.getString("message");
                        Toast.makeText(PengirimanActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                spinnerShipment.setAdapter(null);
                ongkir_name = null;
                Toast.makeText(PengirimanActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
