/*
 * Lets a logged-in member pick a delivery point on a map and returns it, with the server's address
 * and shipping cost, to the caller as an activity result. onCreate reads the order subtotal from
 * the harga extra and starts the map at the device location or the stored fallback. setMap makes
 * each settled camera position the selection and starts a GetDistance request for it. GetDistance
 * fills in the address, cost and total and reveals the choose button, whose click sends the latest
 * values back. Without a login, the screen hands over to LoginActivity with a continuation of 2
 * and closes.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.GPSTracker;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LokasiActivity extends AppCompatActivity {


    LinearLayout layoutMenu, layoutButton, layoutAlamat;

    DataPref dataPref;
    ProgressBar progressBarLoading;
    ShowToast showToast;
    /**
     * Order amount from the harga extra, 0 if absent, added to the shipping cost to give the shown
     * total.
     */
    int subtotal;
    TextView textViewBiayaKirim, textViewTotal, textViewBiayaKirimJudul, textViewAlamat;
    int layoutMenuHeight = 0;
    Rupiah rupiah;
    SupportMapFragment supportMapFragment;
    GPSTracker gpsTracker;
    /**
     * latitude and longitude only seed the first camera position. selected_latitude and
     * selected_longitude hold the current map centre, which GetDistance asks about and the result
     * returns.
     */
    Double latitude, longitude, selected_latitude, selected_longitude;
    Button buttonPilih;
    /**
     * Set only by a successful GetDistance answer and returned by buttonPilih; they stay null
     * until the first such answer.
     */
    String alamat, ongkir_price, jarak, ongkir_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_lokasi);

        dataPref = new DataPref(this);
        showToast = new ShowToast(this);
        rupiah = new Rupiah();

        //action bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Lokasi");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain title set just above with the one CustomActionBar builds from the
        // same text.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Lokasi"));

        //status bar color
        //status bar warna lebih gelap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //convert hex to rgb

            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);

            double color_var = 0.7;

            // Same 0.7 darkening as the login screen: a theme channel of 100 becomes 70 for the
            // status bar.
            int newcol = Color.rgb((int) (r * color_var), (int) (g * color_var), (int) (b * color_var));


            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(newcol);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // The button layout's background must be a GradientDrawable from its resource, or this
        // cast throws.
        GradientDrawable drawable = (GradientDrawable) layoutButton.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutAlamat = (LinearLayout) findViewById(R.id.layoutAlamat);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        textViewBiayaKirim = (TextView) findViewById(R.id.textViewBiayaKirim);
        textViewBiayaKirimJudul = (TextView) findViewById(R.id.textViewBiayaKirimJudul);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        textViewAlamat = (TextView) findViewById(R.id.textViewAlamat);

        buttonPilih = (Button) findViewById(R.id.buttonPilih);

        if (dataPref.isLoggedIn()) {
            subtotal = getIntent().getIntExtra("harga", 0);

            layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
            layoutMenuHeight = layoutMenu.getHeight();

            supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            gpsTracker = new GPSTracker(this);
            // Uses the GPS fix when GPSTracker reports one is available; otherwise it parses the
            // coordinates saved in DataPref as strings.
            if (gpsTracker.canGetLocation()) {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            } else {
                latitude = Double.valueOf(dataPref.getLokasiLat());
                longitude = Double.valueOf(dataPref.getLokasiLon());
            }

            // Passed as strings and parsed back to doubles inside the map callback.
            setMap(String.valueOf(latitude), String.valueOf(longitude));



            buttonPilih.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button becomes visible only after a successful answer for the current
                    // point, so these values describe the centred point whenever it can be
                    // pressed.
                    Intent intent = new Intent();
                    intent.putExtra("alamat", alamat);
                    intent.putExtra("ongkir_price", ongkir_price);
                    intent.putExtra("jarak", jarak);
                    intent.putExtra("latitude", String.valueOf(selected_latitude));
                    intent.putExtra("longitude", String.valueOf(selected_longitude));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            // A continuation of 2 makes LoginActivity open KeranjangActivity after a successful
            // login, and finish removes this screen from the back stack.
            Intent intent = new Intent(LokasiActivity.this, LoginActivity.class);
            intent.putExtra("to", 2);
            startActivity(intent);
            finish();
        }
    }

    private void setMap(final String lat, final String lon) {
        // The map arrives through a callback once it is ready, so all map setup, including the
        // selection listener, is done inside it.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                double latitude = Double.valueOf(lat);
                double longitude = Double.valueOf(lon);

                // When both fine and coarse location are denied, the map is left unconfigured: no
                // camera move and no idle listener, so no point is ever selected or priced.
                if ((ActivityCompat.checkSelfPermission(LokasiActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED )
                        &&
                        (ActivityCompat.checkSelfPermission(LokasiActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )) {
                    showToast.Toast("Aplikasi tidak diberikan izin mengakses lokasi. Lakukan pengaturan untuk memberikan izin akses lokasi.");
                } else {
                    // Needs at least one granted location permission, which the test above has
                    // ensured.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                    //Show zoomed google map
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(latitude, longitude))
                            .zoom(15f)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // The move listener does nothing; requests wait for the idle event, so only
                    // the position where the camera stops gets priced.
                    googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                        }
                    });

                    // Each time the camera settles, the map centre becomes the selection and a new
                    // GetDistance starts. Repeated panning can leave several requests running; only
                    // the answer for the current selection sets the shown values.
                    googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            LatLng centerOfMap = googleMap.getCameraPosition().target;
                            double lat = centerOfMap.latitude;
                            double lng = centerOfMap.longitude;

                            selected_latitude = lat;
                            selected_longitude = lng;

                            new GetDistance().execute();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen without setting a result, and true is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Requests the address, distance and shipping cost for one map point, sending the member's
     * email and kode along with it.
     */
    class GetDistance extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        // The point this task asks about.
        Double lat, lng;

        @Override
        protected void onPreExecute() {
            // The point is captured on the UI thread at the start, so the request and the later
            // staleness test use the same values even after the map moves on.
            lat = selected_latitude;
            lng = selected_longitude;
            layoutAlamat.setVisibility(View.GONE);
            progressBarLoading.setVisibility(View.VISIBLE);
            // INVISIBLE hides the button but keeps its space in the layout until an answer
            // arrives.
            layoutButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());

                //latitude longitude
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lng));

                json = jsonParser.makeHttpRequest("https://api.appmaker.example/api/client_api_v2/get_distance", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The answer for a point the map has since left is dropped.
            if (!lat.equals(selected_latitude) || !lng.equals(selected_longitude)) return;
            // Only the request for the current point uncovers the address area and hides the
            // spinner; a newer task still running handles them otherwise.
            layoutAlamat.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // Read before success is checked, so a reply without message throws
                    // JSONException; the address area then shows old text and the button stays
                    // hidden.
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONObject data = json.getJSONObject("data");

                        textViewBiayaKirimJudul.setText("Biaya Kirim (" + data.getString("jarak") + " km)");
                        textViewBiayaKirim.setText(rupiah.toRupiah(data.getString("ongkir")));
                        textViewAlamat.setText(data.getString("alamat"));

                        jarak = data.getString("jarak");
                        alamat = data.getString("alamat");
                        ongkir_price = data.getString("ongkir");

                        // ongkir arrives as a string and is parsed as an integer: a subtotal of
                        // 50000 with ongkir 12000 gives a total of 62000, formatted by
                        // Rupiah.toRupiah.
                        int total = subtotal+Integer.parseInt(ongkir_price);
                        textViewTotal.setText(rupiah.toRupiah(String.valueOf(total)));

                        layoutButton.setVisibility(View.VISIBLE);
                        layoutMenu.setVisibility(View.VISIBLE);
                    } else {
                        // For a refused point the button and menu are hidden, so no address can be
                        // returned.
                        showToast.Toast(message);

                        layoutButton.setVisibility(View.INVISIBLE);
                        layoutMenu.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // With no reply the button stays invisible from onPreExecute, so values from an
                // earlier point cannot be returned for this one.
                showToast.ToastError();
            }
        }
    }

}
