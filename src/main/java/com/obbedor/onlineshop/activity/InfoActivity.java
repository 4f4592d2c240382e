/*
 * Shows the shop's info items as a list of titles fetched from the server, and opens the tapped
 * one in PromoActivity. onCreate colours the action bar and status bar from the stored shop
 * colour, wires the list click, then starts GetInfo. GetInfo posts the stored username in the
 * background. Back on the UI thread it fills two lists, ids and titles, that share indexes, so a
 * row's position finds its id. The loading layout shows only while the request runs.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The shop's info items; a tap opens the item in PromoActivity.
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Supplies the shop colour for the bars and the username that GetInfo posts; it is set in
     * onCreate before GetInfo starts.
     */
    DataPref dataPref;
    ListView listViewInfo;
    LinearLayout layoutLoading;
    /**
     * Filled by GetInfo in step with infoJudul, so entry i of both lists belongs to the same
     * server item.
     */
    ArrayList<Integer> infoId = new ArrayList<>();
    ArrayList<String> infoJudul = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configured before setContentView so the default font applies when the layout is
        // inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_info);

        dataPref = new DataPref(this);
        // Color.parseColor throws IllegalArgumentException on a malformed stored colour, so this
        // needs a value such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Info"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            // For example #3366CC gives r 51, g 102, b 204, which become 35, 71, 142 after the
            // (int) truncation.
            int r = Color.red(col); int b = Color.blue(col); int g = Color.green(col);
            // Status bar uses the shop colour darkened to 70% per channel.
            col = Color.rgb((int) (r*0.7), (int) (g*0.7), (int) (b*0.7));
            Window window = getWindow();
            // setStatusBarColor only takes effect once the window draws the system bar backgrounds
            // itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        listViewInfo = (ListView) findViewById(R.id.listViewInfo);

        listViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from infoJudul, built in the same loop as infoId, so position is
                // always a valid index into infoId.
                Intent i = new Intent(InfoActivity.this, PromoActivity.class);
                // PromoActivity reads bannerId as an int.
                i.putExtra("bannerId", infoId.get(position).intValue());
                startActivity(i);
            }
        });

        // Until GetInfo finishes, the list has no adapter and so no rows to tap.
        new GetInfo().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen. Any other item also returns true, with no action.
                finish();
                break;
        }
        return true;
    }

    /**
     * Posts the username; the answer's "info" array holds each item's id and judul.
     */
    class GetInfo extends AsyncTask<String, String, JSONObject> {

        /**
         * Each execute needs a new GetInfo, because an AsyncTask runs only once, so each run also
         * gets a new parser.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Stays null when the request throws, and onPostExecute then shows the same error
            // toast as for a null answer.
            JSONObject json = null;
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_info", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            layoutLoading.setVisibility(View.GONE);
            if (json == null) {
                new ShowToast(InfoActivity.this).ToastError();
                return;
            }
            try {
                int success = json.getInt("success");
                String message = json.getString("message");
                // Any value other than 1 shows the server's message and leaves the list without an
                // adapter.
                if (success != 1) {
                    Toast.makeText(InfoActivity.this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                JSONArray array = json.getJSONArray("info");
                // An empty "info" array still sets an adapter, which then shows no rows.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sys = array.getJSONObject(i);
                    infoId.add(sys.getInt("id"));
                    infoJudul.add(sys.getString("judul"));
                }
                // The adapter is set only after both lists are filled. A JSONException partway
                // leaves them partly filled and no adapter set.
                listViewInfo.setAdapter(new ArrayAdapter<String>(InfoActivity.this, android.R.layout.simple_list_item_1, infoJudul));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
