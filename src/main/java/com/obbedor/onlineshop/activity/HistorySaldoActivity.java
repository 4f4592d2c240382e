/*
 * Shows the member's balance history as a paged list that grows as the user scrolls. Each
 * GetPesanan task posts the stored credentials and a page number, then on the main thread appends
 * the returned rows to pesananItems, creates or refreshes the adapter and advances page. The
 * scroll listener starts the next task when the last row is on screen, no task is running and
 * pages remain; pull-to-refresh resets the list and starts again at page 1. page, pages,
 * loadingMore, pesananItems and pesananAdapter are shared between the listeners and the task
 * callbacks. Tapping a row opens CekStatusActivity for that row's kodepesanan.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.HistorySaldoAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HistorySaldoActivity extends AppCompatActivity {

    /**
     * Total page count from the last successful response. It starts at 0, so before any response
     * page 1 <= 0 is false and scrolling cannot start a fetch; only the call after the listeners
     * loads page 1.
     */
    int pages;
    /**
     * True from onPreExecute to onPostExecute. onScroll fires many times while the list sits at
     * its end, and this flag keeps those calls from starting more requests for the same page.
     */
    boolean loadingMore = false;
    /**
     * Next page to ask for, counted from 1.
     */
    int page = 1;
    ListView listViewPesanan;
    ArrayList<PesananItem> pesananItems = new ArrayList<>();
    HistorySaldoAdapter pesananAdapter;
    DataPref dataPref;
    LinearLayout layoutLoading;
    SwipeRefreshLayout swipeRefreshLayoutListViewPesanan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font before setContentView, so the views inflated next pick it up
        // through the wrapper added in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_history_saldo);

        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Riwayat Saldo");
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Riwayat Saldo"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col); int b = Color.blue(col); int g = Color.green(col);
            // Darkens the theme colour to 70% per channel for the status bar; the cast truncates,
            // so red 255 becomes 178.
            col = Color.rgb((int) (r*0.7), (int) (g*0.7), (int) (b*0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        listViewPesanan = (ListView) findViewById(R.id.listViewPesanan);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);

        swipeRefreshLayoutListViewPesanan=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayoutListViewPesanan);

        listViewPesanan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(HistorySaldoActivity.this, CekStatusActivity.class);
                // position indexes pesananItems, the list the adapter was built on or last given.
                i.putExtra("kodepesanan", pesananItems.get(position).getKodepesanan());
                startActivity(i);
            }
        });

        //Pagination
        listViewPesanan.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Example: first visible row 10, 5 visible and 15 in total gives 15 == 15, so the
                // next page is requested.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen == totalItemCount) && !(loadingMore) && (page <= pages)){
                    new GetPesanan().execute(String.valueOf(page));
                }
            }
        });

        // Loads page 1 directly, because the scroll guard stays closed until pages is known.
        new GetPesanan().execute(String.valueOf(page));

        //Pull to refresh reloads from the first page
        swipeRefreshLayoutListViewPesanan.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        page = 1;
                        // A new list and a null adapter make the next onPostExecute build a fresh
                        // adapter instead of appending to the old rows; the list shows no rows
                        // until then, so a tap cannot reach a row the new list lacks.
                        listViewPesanan.setAdapter(null);
                        pesananItems = new ArrayList<>();
                        pesananAdapter = null;
                        new GetPesanan().execute(String.valueOf(page));
                    }
                }
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so the activity consumes all menu selections.
        return true;
    }

    class GetPesanan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so the guard is set before any further
            // scroll event can see it.
            loadingMore = true;
            if(!swipeRefreshLayoutListViewPesanan.isRefreshing()) {
                swipeRefreshLayoutListViewPesanan.setRefreshing(true);
            }
        }
        @Override
        protected JSONObject doInBackground(String... param) {
            // Any exception in the request leaves json null, which onPostExecute reports as a
            // connection failure.
            JSONObject json = null;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username",  dataPref.getUsername());
                params.put("kode",  dataPref.getMemberKode());
                params.put("email", dataPref.getMemberEmail());
                // The page number travels as the "p" field.
                params.put("p", param[0]);
                json = jsonParser.makeHttpRequest("https://os.shopbuilder.example/api/client_api_v2/get_balance_history", "POST", params);
            } catch (Exception e) {e.printStackTrace();}
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            loadingMore = false;
            if(swipeRefreshLayoutListViewPesanan.isRefreshing()) {
                swipeRefreshLayoutListViewPesanan.setRefreshing(false);
            }
            if(json!=null){
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        // Refreshed on every success, so the scroll guard follows the server's
                        // current count.
                        pages = json.getInt("pages");

                        PesananItem pesananItem = new PesananItem();

                        JSONArray pesanan = json.getJSONArray("pesanan");
                        // Each entry becomes a PesananItem appended to the existing rows, so later
                        // pages add to earlier ones.
                        for(int i=0; i < pesanan.length(); i++){
                            JSONObject c = pesanan.getJSONObject(i);
                            PesananItem temp = new PesananItem();
                            temp.setKodepesanan(c.getString("kodepesanan"));
                            temp.setWaktu(c.getString("waktu"));
                            temp.setStatus(c.getString("status"));
                            temp.setNama(c.getString("nama"));
                            temp.setPembayaran(c.getString("pembayaran"));
                            pesananItems.add(temp);
                        }

                        // After a refresh the adapter is null, so a new adapter is built over the
                        // new list; otherwise the current list is handed back and the view
                        // redrawn.
                        if(pesananAdapter == null){
                            pesananAdapter = new HistorySaldoAdapter(HistorySaldoActivity.this, pesananItems);
                            listViewPesanan.setAdapter(pesananAdapter);
                        }else{
                            pesananAdapter.setHistorySaldo(pesananItems);
                            pesananAdapter.notifyDataSetChanged();
                        }
                        // Advances only on success. Example: with pages = 3, loading page 3 sets
                        // page to 4, and 4 <= 3 stops further scroll fetches.
                        page+=1;
                    } else {
                        // A server-side failure shows the server's message and leaves page
                        // unchanged.
                        Toast.makeText(HistorySaldoActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }else{
                // A null result leaves page unchanged, so pulling down or the next scroll asks
                // for the same page again.
                Toast.makeText(HistorySaldoActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
