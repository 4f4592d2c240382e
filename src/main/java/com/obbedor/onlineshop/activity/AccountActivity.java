/*
 * The member's account: name, email and phone from DataPref, and the saved shipping address that
 * PengirimanActivity and CekOngkirActivity pre-fill from PengirimanPref. Province, city and
 * subdistrict are chosen through the same chain of requests as in PengirimanActivity; the saved
 * ids are preselected on the first pass.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.CityItem;
import com.obbedor.onlineshop.model.ProvinceItem;
import com.obbedor.onlineshop.model.SubdistrictItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The three spinners form a chain: each selection handler resets the ids below it, empties the
 * lower spinners and starts the request for the next level, so the ids always describe a path that
 * the spinners can show.
 */
public class AccountActivity extends AppCompatActivity {

    DataPref dataPref;
    PengirimanPref pengirimanPref;

    TextView textViewNama, textViewEmail, textViewTelepon;
    EditText editTextNama, editTextTelepon, editTextAlamat, editTextKodepos, editTextKeterangan;
    Spinner spinnerProvince, spinnerCity, spinnerKecamatan;
    ProgressBar progressBarProvince, progressBarCity, progressBarKecamatan;
    LinearLayout layoutButton;
    Button buttonSimpan;

    /**
     * Saved ids read once in onCreate, used to preselect the spinners on the first pass.
     */
    int prefProvinsi, prefKota, prefKecamatan;

    /**
     * Each list starts with a placeholder whose id is "0", meaning nothing chosen.
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();

    /**
     * Ids of the current selections; a lower level goes back to "0" whenever a level above
     * changes, so a subdistrict of an earlier city cannot be saved.
     */
    String idProvinsi = "0", idKota = "0", idKecamatan = "0";

    /**
     * Becomes true after the first subdistrict list is shown; later loads start at the
     * placeholder instead of the saved value.
     */
    boolean newSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the views inflated there get the default font through the
        // context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_account);

        dataPref = new DataPref(this);
        pengirimanPref = new PengirimanPref(this);

        // Color.parseColor throws IllegalArgumentException when the stored colour string is not in
        // a form it accepts, so DataPref must hold a valid colour here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Akun"));

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Each channel is scaled by 0.7 and truncated, and alpha is dropped; e.g. #3366CC
            // gives red 51 to 35, green 102 to 71 and blue 204 to 142.
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window w = getWindow();
            // Without this flag the window does not draw the status bar background, and
            // setStatusBarColor has no visible effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(col);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // The layout must give layoutButton a shape background; any other drawable makes this cast
        // throw ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        // Member data as stored at login or registration
        textViewNama = (TextView) findViewById(R.id.textViewNama);
        textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        textViewTelepon = (TextView) findViewById(R.id.textViewTelepon);
        textViewNama.setText(dataPref.getMemberNama());
        textViewEmail.setText(dataPref.getMemberEmail());
        textViewTelepon.setText(dataPref.getMemberTelepon());

        // The saved address, if any
        editTextNama = (EditText) findViewById(R.id.editTextNama);
        editTextNama.setText(pengirimanPref.getNama());
        editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
        editTextTelepon.setText(pengirimanPref.getTelepon());
        editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
        editTextAlamat.setText(pengirimanPref.getAlamat());
        editTextKodepos = (EditText) findViewById(R.id.editTextKodePos);
        editTextKodepos.setText(pengirimanPref.getKodepos());
        editTextKeterangan = (EditText) findViewById(R.id.editTextKeterangan);
        editTextKeterangan.setText(pengirimanPref.getKeterangan());

        // Read before GetProvince starts, because each task's onPostExecute compares the list ids
        // against these numbers.
        prefProvinsi = pengirimanPref.getProvinsi();
        prefKota = pengirimanPref.getKota();
        prefKecamatan = pengirimanPref.getKecamatan();

        spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerKecamatan = (Spinner) findViewById(R.id.spinnerKecamatan);
        progressBarProvince = (ProgressBar) findViewById(R.id.progressBarProvince);
        progressBarCity = (ProgressBar) findViewById(R.id.progressBarCity);
        progressBarKecamatan = (ProgressBar) findViewById(R.id.progressBarKecamatan);

        // onPostExecute runs on the main thread, so it cannot run before onCreate returns, and the
        // listeners set below are in place when the province list arrives.
        new GetProvince().execute();

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes provinceItems directly because the adapter's labels were built
                // from it in the same order, with the placeholder at 0.
                idProvinsi = provinceItems.get(position).getProvince_id();
                idKota = "0";
                idKecamatan = "0";
                // Emptying the lower spinners removes cities and subdistricts of the old province,
                // so none of them can be picked while the new list loads.
                spinnerCity.setAdapter(null);
                spinnerKecamatan.setAdapter(null);
                // With the placeholder chosen no request runs, both lower spinners stay empty and
                // idKecamatan stays "0", which makes simpan refuse to save.
                if (!idProvinsi.equals("0")) {
                    new GetCity().execute(idProvinsi);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Same indexing rule as for provinces; choosing a different city also drops the
                // subdistrict chosen before.
                idKota = cityItems.get(position).getCity_id();
                idKecamatan = "0";
                spinnerKecamatan.setAdapter(null);
                if (!idKota.equals("0")) {
                    new GetKecamatan().execute(idKota);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing the placeholder sets "0" again, so an address cannot be saved until a
                // real subdistrict is picked.
                idKecamatan = subdistrictItems.get(position).getSubdistrict_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        buttonSimpan = (Button) findViewById(R.id.buttonSimpan);
        buttonSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpan();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy applies fonts while views are inflated, which needs the wrapped context for
        // every inflation.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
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
     * Saves the address when every field but keterangan is filled and a subdistrict is chosen;
     * otherwise marks the empty fields. The dropship values already stored are kept.
     */
    public void simpan() {
        // Trimmed values are both checked and saved, so a field of spaces only counts as empty.
        String nama = editTextNama.getText().toString().trim();
        String telepon = editTextTelepon.getText().toString().trim();
        String alamat = editTextAlamat.getText().toString().trim();
        String kodepos = editTextKodepos.getText().toString().trim();
        String keterangan = editTextKeterangan.getText().toString().trim();

        // Every check runs instead of returning at the first failure, so all empty fields show
        // their errors at once.
        boolean ready = true;
        if (nama.equals("")) {
            editTextNama.setError("Mohon isi nama penerima.");
            ready = false;
        }
        if (telepon.equals("")) {
            editTextTelepon.setError("Mohon isi nomor telepon.");
            ready = false;
        }
        if (alamat.equals("")) {
            editTextAlamat.setError("Mohon isi alamat.");
            ready = false;
        }
        if (kodepos.equals("")) {
            editTextKodepos.setError("Mohon isi kode pos.");
            ready = false;
        }
        // This one check also covers an unchosen province or city, since changing either of them
        // sets idKecamatan back to "0".
        if (idKecamatan.equals("0")) {
            Toast.makeText(this, "Pilih provinsi, kota dan kecamatan.", Toast.LENGTH_LONG).show();
            ready = false;
        }

        if (ready) {
            // The three ids are numeric here: idKecamatan is not "0", and the reset rule means a
            // province and a city were chosen before it. The dropship values are read back from
            // the same preferences and written again unchanged.
            pengirimanPref.setPengiriman(nama, telepon, alamat, kodepos,
                    Integer.parseInt(idProvinsi), Integer.parseInt(idKota), Integer.parseInt(idKecamatan),
                    pengirimanPref.getDropshipNama(), pengirimanPref.getDropshipKeterangan());
            // setPengiriman does not store keterangan
            pengirimanPref.setKeterangan(keterangan);
            Toast.makeText(this, "Alamat pengiriman disimpan.", Toast.LENGTH_LONG).show();
            // The screen closes only on success; after an error the user stays to fix the marked
            // fields.
            finish();
        }
    }

    /**
     * Loads all provinces and preselects the saved one on the first pass.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject> {

        /**
         * An AsyncTask instance can run only once, so each request is a new task with its own
         * parser.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarProvince.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop-api.example/api/client_api_v2/get_province", "POST", params);
                // A null answer from the parser and an exception both end in null, which
                // onPostExecute turns into the error toast.
                if (json != null) return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before parsing, so the bar disappears on success, on a parse error and on a
            // failed request alike.
            progressBarProvince.setVisibility(View.INVISIBLE);
            if (json != null) {
                try {
                    // The field is replaced, not cleared, and the selection listener reads the
                    // field each time, so it sees this list once the new adapter is set.
                    provinceItems = new ArrayList<>();

                    // A missing key here or below throws JSONException; it is only printed, and
                    // the spinner keeps whatever adapter it had.
                    JSONObject rajaongkir = json.getJSONObject("rajaongkir");

                    ProvinceItem defaultProvince = new ProvinceItem();
                    defaultProvince.setProvince_id("0");
                    defaultProvince.setProvince("- Pilih Provinsi -");
                    provinceItems.add(defaultProvince);

                    JSONArray results = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);

                        ProvinceItem provinceitem = new ProvinceItem();
                        provinceitem.setProvince_id(c.getString("province_id"));
                        provinceitem.setProvince(c.getString("province"));
                        provinceItems.add(provinceitem);
                    }

                    // Stays 0, the placeholder, when no id in the list equals the saved province.
                    int selectedPosition = 0;

                    List<String> label = new ArrayList<>();
                    for (int i = 0; i < provinceItems.size(); i++) {
                        label.add(provinceItems.get(i).getProvince());
                        // E.g. a saved province 9 with results whose ids run 1, 2, 3 and on in
                        // order lands at position 9, because the placeholder takes position 0.
                        if (Integer.parseInt(provinceItems.get(i).getProvince_id()) == prefProvinsi)
                            selectedPosition = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AccountActivity.this,
                            android.R.layout.simple_spinner_item, label);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(dataAdapter);
                    if (!newSelection)
                        spinnerProvince.setSelection(selectedPosition);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new ShowToast(AccountActivity.this).ToastError();
            }
        }
    }

    /**
     * Loads the cities of the province id in args[0].
     */
    class GetCity extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarCity.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // The province id goes as a query parameter of a GET request.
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
            if (json != null) {
                try {
                    // Rebuilt for every province chosen, always starting with the placeholder.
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
                        cityitem.setType(c.getString("type"));
                        cityItems.add(cityitem);
                    }

                    int selectedPosition = 0;

                    List<String> label = new ArrayList<>();
                    for (int i = 0; i < cityItems.size(); i++) {
                        // The placeholder shows its text alone; each real city shows name and
                        // type, e.g. name "X" with type "Y" gives "X (Y)".
                        if (cityItems.get(i).getCity_id().equals("0")) {
                            label.add(cityItems.get(i).getCity_name());
                        } else {
                            label.add(cityItems.get(i).getCity_name() + " (" + cityItems.get(i).getType() + ")");
                        }
                        // The matching position is still computed on later passes, but it is only
                        // applied while newSelection is false.
                        if (Integer.parseInt(cityItems.get(i).getCity_id()) == prefKota)
                            selectedPosition = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AccountActivity.this,
                            android.R.layout.simple_spinner_item, label);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(dataAdapter);
                    // On later passes the new adapter leaves the spinner at position 0, the
                    // placeholder, so the user must choose a city for the new province.
                    if (!newSelection)
                        spinnerCity.setSelection(selectedPosition);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // After a failed request the city spinner stays empty and idKota stays "0", so the
                // chain stops here.
                new ShowToast(AccountActivity.this).ToastError();
            }
        }
    }

    /**
     * Loads the subdistricts of the city id in args[0].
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
                // The city id goes as a query parameter of a GET request.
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
                    // Rebuilt for every city chosen, always starting with the placeholder.
                    subdistrictItems = new ArrayList<>();

                    JSONObject rajaongkir = json.getJSONObject("rajaongkir");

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
                        // Only the name is shown; the type is stored on the item but not used in
                        // the label.
                        label.add(subdistrictItems.get(i).getSubdistrict_name());
                        if (Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prefKecamatan)
                            selectedPosition = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AccountActivity.this,
                            android.R.layout.simple_spinner_item, label);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerKecamatan.setAdapter(dataAdapter);
                    if (!newSelection)
                        spinnerKecamatan.setSelection(selectedPosition);

                    // Set even when the list failed to hold the saved id, so from now on every
                    // province or city change shows placeholders instead of the saved values.
                    newSelection = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The subdistrict spinner stays empty and idKecamatan stays "0", so simpan refuses
                // to save until a later load succeeds.
                new ShowToast(AccountActivity.this).ToastError();
            }
        }
    }
}
