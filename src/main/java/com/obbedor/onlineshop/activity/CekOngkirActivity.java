/*
 * A shipping-cost lookup screen that walks the user through three chained spinners (province, then
 * city, then subdistrict) and lists the available shipments with prices for the chosen
 * subdistrict. Each spinner's selection listener starts the AsyncTask that loads the next level.
 * That task's onPostExecute rebuilds the matching item list and spinner adapter. Every level's
 * list starts with a placeholder whose id is "0"; choosing it clears the adapters below instead of
 * making a request. Saved province, city and subdistrict ids from PengirimanPref preselect each
 * spinner on the first pass only, controlled by the shared newSelection flag.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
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

public class CekOngkirActivity extends AppCompatActivity {

    DataPref dataPref;
    PengirimanPref pengirimanPref;
    Rupiah rupiah;

    Spinner spinnerProvince, spinnerCity, spinnerKecamatan;
    ListView listViewOngkir;
    ProgressBar progressBarProvinsi, progressBarKota, progressBarKecamatan, progressBarShipment;

    /**
     * Saved ids read once in onCreate; each load compares them, as integers, with the parsed ids
     * to find the row to preselect.
     */
    int prefKecamatan, prefKota, prefProvinsi;

    /**
     * Each list is replaced, not cleared, on every load. Its order matches the labels given to the
     * spinner or list view, so a listener's position indexes straight into it.
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();
    ArrayList<ShipmentItem> shipmentItems = new ArrayList<>();

    // Menandakan pilihan tersimpan sudah diterapkan, sehingga pilihan spinner tidak dikembalikan lagi
    boolean newSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font used by the Calligraphy wrapper installed in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_cek_ongkir);

        dataPref = new DataPref(this);

        // The stored color string must be parseable by Color.parseColor, or this throws and
        // onCreate fails.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Biaya Pengiriman"));
        //status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Darkens the bar color to 70% per channel for the status bar, truncating each value,
            // e.g. r=255, g=128, b=64 gives 178, 89, 44.
            col = Color.rgb((int) (r *.7), (int) (g *.7), (int) (b *.7));
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        // The saved ids must be read before GetProvince runs, since its onPostExecute uses
        // prefProvinsi to choose the first selection.
        pengirimanPref = new PengirimanPref(this);
        prefKecamatan = pengirimanPref.getKecamatan();
        prefKota = pengirimanPref.getKota();
        prefProvinsi = pengirimanPref.getProvinsi();

        rupiah = new Rupiah();

        spinnerProvince = (Spinner) findViewById(R.id.spinnerProvinsi);
        spinnerCity = (Spinner) findViewById(R.id.spinnerKota);
        spinnerKecamatan = (Spinner) findViewById(R.id.spinnerKecamatan);
        listViewOngkir = (ListView) findViewById(R.id.listViewOngkir);
        progressBarProvinsi = (ProgressBar) findViewById(R.id.progressBarProvinsi);
        progressBarKota = (ProgressBar) findViewById(R.id.progressBarKota);
        progressBarKecamatan = (ProgressBar) findViewById(R.id.progressBarKecamatan);
        progressBarShipment = (ProgressBar) findViewById(R.id.progressBarShipment);

        // Starts the chain: the province list loads first, and its selection drives every later
        // request.
        new GetProvince().execute();

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is always the "0" placeholder added by GetProvince, so choosing it
                // resets the lower levels instead of fetching cities.
                if(!provinceItems.get(position).getProvince_id().equals("0")) {
                     new GetCity().execute(provinceItems.get(position).getProvince_id());
                }else{
                    // Set null untuk adapter spinnerCity, spinnerKecamatan, listViewOngkir karena belum ada provinsi yang dipilih
                    spinnerCity.setAdapter(null);
                    spinnerKecamatan.setAdapter(null);
                    listViewOngkir.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern one level down: a real city loads its subdistricts, and the
                // placeholder clears the subdistrict spinner and shipment list.
                if(!cityItems.get(position).getCity_id().equals("0")) {
                    new GetKecamatan().execute(cityItems.get(position).getCity_id());
                }else{
                    // Set null untuk adapter spinnerKecamatan, listViewOngkir karena belum ada kota yang dipilih
                    spinnerKecamatan.setAdapter(null);
                    listViewOngkir.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!subdistrictItems.get(position).getSubdistrict_id().equals("0")) {
                    // Requests shipments for the stored username and the chosen subdistrict,
                    // always passing the fixed weight "1000".
                    new GetShipment().execute(dataPref.getUsername(), subdistrictItems.get(position).getSubdistrict_id(), "1000");
                }else{
                    // Set null untuk adapter listViewOngkir karena belum ada kecamatan yang dipilih
                    listViewOngkir.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy font settings apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button has an action (closing the screen). The method returns true for every
        // item, so no item is passed on to the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Loads the shipment options for one subdistrict and shows them as text rows in
     * listViewOngkir. It takes three string arguments in order: username, subdistrict id and
     * weight.
     */
    class GetShipment extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        String message;
        int success = 0;

        @Override
        protected void onPreExecute() {
            // The list is hidden while loading and shown again only after a successful response,
            // so a failure leaves it hidden.
            progressBarShipment.setVisibility(View.VISIBLE);
            listViewOngkir.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Any exception during the request is only printed, and the task then returns null
                // like an empty response.
                HashMap<String, String> params = new HashMap<>();
                params.put("username", args[0]);
                params.put("subdistrict_id", args[1]);
                params.put("weight", args[2]);

                // Any exception here is logged and also ends in null, which onPostExecute reports.
                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_shipment", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            progressBarShipment.setVisibility(View.GONE);

            // A null result means the request failed or returned nothing, which is reported with a
            // toast.
            if (json != null){
                try {
                    // Unlike the other tasks, this response carries a "success" flag; any value
                    // other than 1 shows the server's "message" instead.
                    success = json.getInt("success");
                    if(success == 1){
                        shipmentItems = new ArrayList<>();
                        JSONArray shipment = json.getJSONArray("shipment");
                        for(int i=0; i<shipment.length(); i++) {
                            JSONObject c = shipment.getJSONObject(i);
                            ShipmentItem tempShipment = new ShipmentItem();

                            tempShipment.setShipment_name(c.getString("shipment_name"));
                            tempShipment.setShipment_description(c.getString("shipment_description"));
                            tempShipment.setShipment_price(c.getString("shipment_price"));

                            shipmentItems.add(tempShipment);
                        }

                        List<String> shipmentLabel = new ArrayList<>();
                        String price;
                        String description;
                        for(int i=0; i<shipmentItems.size(); i++) {
                            price = ""; description = "";
                            // A price of exactly "0" is left out of the label; any other value is
                            // formatted with Rupiah.toRupiah.
                            if(!shipmentItems.get(i).getShipment_price().equals("0"))
                                price = " - "+rupiah.toRupiah(shipmentItems.get(i).getShipment_price());
                            // The description is added in parentheses only when it is neither null
                            // nor empty.
                            if(shipmentItems.get(i).getShipment_description()!= null && !shipmentItems.get(i).getShipment_description().equals(""))
                                description = " ("+shipmentItems.get(i).getShipment_description()+")";

                            // Label = name + optional " - price" + optional " (description)", e.g.
                            // name "REG", price "15000", description "2-3" gives "REG - " followed
                            // by the formatted 15000, then " (2-3)".
                            shipmentLabel.add(shipmentItems.get(i).getShipment_name()+price+description);
                        }

                        // Rows are plain strings in the same order as shipmentItems, so a row's
                        // position matches its item.
                        ArrayAdapter<String> shipmentAdapter = new ArrayAdapter<>(CekOngkirActivity.this, android.R.layout.simple_list_item_1, shipmentLabel);
                        listViewOngkir.setAdapter(shipmentAdapter);
                        listViewOngkir.setVisibility(View.VISIBLE);
                    } else {
                        message = json.getString("message");
                        Toast.makeText(CekOngkirActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CekOngkirActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the subdistricts of one city id into spinnerKecamatan, prepending the "0" placeholder.
     * It also applies the saved subdistrict once, then marks saved selections as used.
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

                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_subdistrict", "GET", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            // INVISIBLE keeps the bar's space in the layout. A failed request (null) only hides
            // the bar and leaves the spinner's previous adapter in place.
            progressBarKecamatan.setVisibility(View.INVISIBLE);
            if (json != null){
                try {
                    // The list is replaced before parsing. A JSONException part way through leaves
                    // the new, partial list in the field while the spinner keeps its old adapter.
                    subdistrictItems = new ArrayList<>();
                    JSONObject ongkir = json.getJSONObject("rajaongkir");

                    // The placeholder must stay at index 0: the listener treats id "0" as "nothing
                    // chosen", and it is the default selection when no saved id matches.
                    SubdistrictItem tempSubdistrict = new SubdistrictItem();
                    tempSubdistrict.setSubdistrict_id("0");
                    tempSubdistrict.setSubdistrict_name("- Pilih Kecamatan -");

                    subdistrictItems.add(tempSubdistrict);

                    JSONArray subdistrict = ongkir.getJSONArray("results");
                    for(int i=0; i<subdistrict.length(); i++) {
                        JSONObject c = subdistrict.getJSONObject(i);
                        SubdistrictItem tempSubdistrict2 = new SubdistrictItem();

                        tempSubdistrict2.setSubdistrict_id(c.getString("subdistrict_id"));
                        tempSubdistrict2.setSubdistrict_name(c.getString("subdistrict_name"));
                        tempSubdistrict2.setType(c.getString("type"));

                        subdistrictItems.add(tempSubdistrict2);
                    }

                    List<String> subdistrictLabel = new ArrayList<>();
                    // Each id is parsed as an integer and compared with the saved one. The last
                    // match wins, and 0 stays when nothing matches, so a saved 0 also selects the
                    // placeholder.
                    int prevSelectedSubdistrict=0;
                    for(int i=0; i<subdistrictItems.size(); i++) {
                        subdistrictLabel.add(subdistrictItems.get(i).getSubdistrict_name());
                        if(Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prefKecamatan)
                            prevSelectedSubdistrict = i;
                    }

                    ArrayAdapter<String> subdistrictAdapter = new ArrayAdapter<String>(CekOngkirActivity.this, android.R.layout.simple_spinner_item, subdistrictLabel);
                    subdistrictAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerKecamatan.setAdapter(subdistrictAdapter);
                    // The saved subdistrict is applied only while newSelection is false. It is set
                    // to true right after, so later loads, and the province and city tasks, stop
                    // restoring saved choices and keep the user's own picks.
                    if(!newSelection)
                        spinnerKecamatan.setSelection(prevSelectedSubdistrict);

                    // Setelah daftar kecamatan pertama dimuat, pilihan tersimpan tidak diterapkan lagi
                    newSelection = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the cities of one province id into spinnerCity, with the "0" placeholder first. Its
     * selection listener then starts GetKecamatan for the chosen city.
     */
    class GetCity extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarKota.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("province", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_city", "GET", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            // A null result only hides the bar; the city spinner keeps whatever adapter it had
            // before.
            progressBarKota.setVisibility(View.INVISIBLE);

            if (json != null){
                try {
                    // Each response is read from the "rajaongkir" object's "results" array; a
                    // missing key throws JSONException and stops the update.
                    cityItems = new ArrayList<>();
                    JSONObject ongkir = json.getJSONObject("rajaongkir");

                    // The placeholder row carries no type, so the label loop below uses its plain
                    // name.
                    CityItem tempCity = new CityItem();
                    tempCity.setCity_id("0");
                    tempCity.setCity_name("- Pilih Kota/Kabupaten -");

                    cityItems.add(tempCity);

                    JSONArray city = ongkir.getJSONArray("results");
                    for(int i=0; i<city.length(); i++) {
                        JSONObject c = city.getJSONObject(i);
                        CityItem tempCity2 = new CityItem();

                        tempCity2.setCity_id(c.getString("city_id"));
                        tempCity2.setCity_name(c.getString("city_name"));
                        tempCity2.setType(c.getString("type"));

                        cityItems.add(tempCity2);
                    }

                    List<String> cityLabel = new ArrayList<>();
                    int prevSelectedCity=0;
                    for(int i=0; i<cityItems.size(); i++) {
                        // The placeholder shows its name alone; real cities get their type in
                        // parentheses, e.g. name "X" with type "Y" becomes "X (Y)".
                        if(cityItems.get(i).getCity_id().equals("0")) {
                            cityLabel.add(cityItems.get(i).getCity_name());
                        }else{
                            cityLabel.add(cityItems.get(i).getCity_name()+" ("+cityItems.get(i).getType()+")");
                        }
                        // Same saved-id match as for subdistricts: the last row whose parsed id
                        // equals prefKota is chosen, otherwise index 0.
                        if(Integer.parseInt(cityItems.get(i).getCity_id()) == prefKota)
                            prevSelectedCity = i;
                    }

                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(CekOngkirActivity.this, android.R.layout.simple_spinner_item, cityLabel);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(cityAdapter);
                    // Once newSelection is true the saved city is no longer forced, so changing
                    // province later does not jump back to the stored city.
                    if(!newSelection)
                        spinnerCity.setSelection(prevSelectedCity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the full province list, with no parameters, into spinnerProvince; it runs once from
     * onCreate and starts the whole chain.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarProvinsi.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();

                // The request is a POST with an empty parameter map; the lookup needs no input.
                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_province", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            progressBarProvinsi.setVisibility(View.INVISIBLE);

            if (json != null){
                try {
                    // The province list gets a "0" placeholder at index 0 like the other levels,
                    // which the province listener relies on.
                    provinceItems = new ArrayList<>();
                    JSONObject ongkir = json.getJSONObject("rajaongkir");

                    ProvinceItem tempProvince = new ProvinceItem();
                    tempProvince.setProvince_id("0");
                    tempProvince.setProvince("- Pilih Provinsi -");

                    provinceItems.add(tempProvince);
                    JSONArray province = ongkir.getJSONArray("results");
                    for(int i=0; i<province.length(); i++) {
                        JSONObject c = province.getJSONObject(i);
                        ProvinceItem tempProvince2 = new ProvinceItem();

                        tempProvince2.setProvince_id(c.getString("province_id"));
                        tempProvince2.setProvince(c.getString("province"));

                        provinceItems.add(tempProvince2);
                    }

                    List<String> provinceLabel = new ArrayList<>();
                    int prevSelectedProvince=0;
                    // Province names are used as labels without extra text. The saved prefProvinsi
                    // picks the starting row, with index 0 as the default.
                    for(int i=0; i<provinceItems.size(); i++) {
                        provinceLabel.add(provinceItems.get(i).getProvince());
                        if(Integer.parseInt(provinceItems.get(i).getProvince_id()) == prefProvinsi)
                            prevSelectedProvince = i;
                    }

                    ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(CekOngkirActivity.this, android.R.layout.simple_spinner_item, provinceLabel);
                    provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(provinceAdapter);
                    // Preselects the saved province only before the first subdistrict load; its
                    // selection listener then starts the city request.
                    if(!newSelection)
                        spinnerProvince.setSelection(prevSelectedProvince);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
