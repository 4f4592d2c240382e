/*
 * Lists the member's orders and loads them page by page. onCreate themes the bars and starts
 * GetPesanan for page 1, and the scroll listener starts the next page whenever the last row is on
 * screen. The fields page, pages and loadingMore are shared by the listener and the task: page is
 * the next page to ask for, pages is the total the server reports, and loadingMore blocks a second
 * request while one is running. Each successful response adds its rows to pesananItems and
 * advances page; pull to refresh resets page to 1 and clears the adapter so the next response
 * starts a fresh list. Tapping a row opens CekStatusActivity for that order.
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
import com.obbedor.onlineshop.adapter.PesananAdapter;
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

public class PesananActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listViewPesanan;
    LinearLayout layoutLoading;
    SwipeRefreshLayout swipeRefreshLayoutListViewPesanan;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so the many onScroll calls made at the
     * bottom start only one request.
     */
    boolean loadingMore = false;
    int page = 1;
    /**
     * Stays 0 until the first successful response, so the scroll check page <= pages (1 <= 0)
     * cannot start a request before then.
     */
    int pages;
    PesananAdapter pesananAdapter;
    ArrayList<PesananItem> pesananItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pesanan);
        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pesanan");
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pesanan"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = Color.parseColor(dataPref.getColor());
            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);
            r = (int) (r * 0.7);
            g = (int) (g * 0.7);
            b = (int) (b * 0.7);
            int color1 = Color.rgb(r, g, b);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color1);
        }

        listViewPesanan = (ListView) findViewById(R.id.listViewPesanan);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        swipeRefreshLayoutListViewPesanan = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutListViewPesanan);
        listViewPesanan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PesananActivity.this, CekStatusActivity.class);
                i.putExtra("kodepesanan", pesananItems.get(position).getKodepesanan());
                // Each flag is added only when its field is exactly "1"; otherwise the extra is
                // left out.
                if(pesananItems.get(position).getKonfirmasi().equals("1")){
                    i.putExtra("konfirmasi", true);
                }
                if(pesananItems.get(position).getPrint().equals("1")){
                    i.putExtra("print", true);
                }
                startActivity(i);
            }
        });
        listViewPesanan.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem equals totalItemCount only when the final row is on screen: with 10
                // rows and rows 5 to 9 visible, 5 + 5 = 10. With pages 3, loads go to page 2 and
                // then 3, after which page is 4 and no further request is made.
                int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount){
                    if(!loadingMore && page <= pages){
                        new GetPesanan().execute(String.valueOf(page));
                    }
                }
            }
        });
        new GetPesanan().execute(String.valueOf(page));

        swipeRefreshLayoutListViewPesanan.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The shown rows and pesananItems stay until the first page arrives.
                pesananAdapter = null;
                page = 1;
                new GetPesanan().execute(String.valueOf(page));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    class GetPesanan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        // The page this task asks for.
        String askedPage;
        @Override
        protected void onPreExecute() {
            // Raised before the request leaves, so scroll events during the request are ignored.
            loadingMore = true;
            if(!swipeRefreshLayoutListViewPesanan.isRefreshing()){
                swipeRefreshLayoutListViewPesanan.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            // Kept so onPostExecute can compare it with page, which a refresh may reset to 1 while
            // this request runs.
            askedPage = args[0];
            try {
                // Building Parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("kode", dataPref.getMemberKode());
                params.put("email", dataPref.getMemberEmail());
                params.put("p", args[0]);
                json = jsonParser.makeHttpRequest("https://os.shopbackend.example/api/client_api_v2/get_pesanan", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // An answer for a page asked before a pull to refresh is dropped.
            if (!String.valueOf(page).equals(askedPage)) return;
            // Only an answer for the current page clears loadingMore and the spinner; a dropped
            // stale answer leaves the newer request's state in place.
            loadingMore = false;
            if(swipeRefreshLayoutListViewPesanan.isRefreshing()){
                swipeRefreshLayoutListViewPesanan.setRefreshing(false);
            }
            if (json != null) {
                try {
                    // Checking for SUCCESS TAG
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        // Read again on every success, so a total that changes on the server moves
                        // the point where paging stops.
                        pages = json.getInt("pages");
                        // A null adapter means the first load or a refresh, so rows go into a new
                        // list instead of being added to the old rows.
                        if (pesananAdapter == null) pesananItems = new ArrayList<>();
                        JSONArray pesanan = json.getJSONArray("pesanan");
                        for(int i = 0; i<pesanan.length(); i++){
                            JSONObject c = pesanan.getJSONObject(i);
                            PesananItem temp = new PesananItem();
                            temp.setIdpesanan(c.getString("idpesanan"));
                            temp.setKodepesanan(c.getString("kodepesanan"));
                            temp.setAlamat(c.getString("alamat"));
                            temp.setWaktu(c.getString("waktu"));
                            temp.setStatus(c.getString("status"));
                            temp.setKonfirmasi(c.getString("konfirmasi"));
                            temp.setNama(c.getString("nama"));
                            temp.setPrint(c.getString("print"));
                            pesananItems.add(temp);
                        }
                        if(pesananAdapter == null){
                            pesananAdapter = new PesananAdapter(PesananActivity.this, pesananItems);
                            listViewPesanan.setAdapter(pesananAdapter);
                        }else{
                            // setPesanan receives the same list the new rows were just added to,
                            // and notifyDataSetChanged redraws the list.
                            pesananAdapter.setPesanan(pesananItems);
                            pesananAdapter.notifyDataSetChanged();
                        }
                        // page advances only here. After a failed or malformed response it stays
                        // the same, so once pages is known, the next scroll to the bottom asks for
                        // the same page again.
                        page++;
                    } else {
                        // Any success value other than 1 shows the server's message.
                        Toast.makeText(PesananActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // json is null when the request threw; the toast says the server could not be
                // reached and to try again later.
                Toast.makeText(PesananActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }

    }
}
