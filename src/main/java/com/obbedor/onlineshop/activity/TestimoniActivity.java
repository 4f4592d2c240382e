/*
 * Lists the shop's testimonials page by page, appending each page to testimoniItems and showing
 * them through one TestimoniAdapter. Three fields are shared by the scroll listener, the refresh
 * listener and GetTestimoni: page is the next page to ask for, pages is the total from the latest
 * answer, and loadingMore marks a request in flight. Reaching the last row starts the next fetch
 * only when nothing is loading and page <= pages. A refresh resets the list, the adapter and page
 * and then fetches page 1. GetTestimoni shows a spinner or footer before each request, clears both
 * afterwards, and advances page only on success.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.TestimoniAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The shop's testimonials, a page at a time: the next page loads when the last row comes into
 * view, with a loading footer under the list meanwhile; pull to refresh starts again from page 1.
 */
public class TestimoniActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listViewTestimoni;
    SwipeRefreshLayout swipeRefreshLayoutListViewTestimoni;
    View footerView;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so repeated onScroll callbacks at the
     * bottom cannot start a second request while one runs.
     */
    boolean loadingMore = false;
    /**
     * Next page to request. It starts at 1 and goes up by one after each successful answer.
     */
    int page = 1;
    /**
     * Stays 0 until the first answer, so page <= pages (1 <= 0) is false and scrolling cannot
     * start fetches before then; the direct execute in onCreate loads page 1.
     */
    int pages;
    TestimoniAdapter testimoniAdapter;
    ArrayList<PesananItem> testimoniItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_testimoni);
        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Testimoni"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = Color.parseColor(dataPref.getColor());
            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);
            r = (int) (r * 0.7);
            g = (int) (g * 0.7);
            b = (int) (b * 0.7);
            // The 70% darkening truncates. For example, #3F51B5 gives 63, 81 and 181, which become
            // 44, 56 and 126 at full alpha.
            int color1 = Color.rgb(r, g, b);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color1);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused; GetTestimoni attaches it before a later page and removes it
        // after every answer.
        footerView = inflater.inflate(R.layout.layout_footer_list, null, false);

        listViewTestimoni = (ListView) findViewById(R.id.listViewTestimoni);
        swipeRefreshLayoutListViewTestimoni = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutListViewTestimoni);
        listViewTestimoni.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem equals totalItemCount when the last row, or the footer while attached,
                // is on screen. For example, first=5, visible=6 and total=11 give 11, which
                // triggers a fetch.
                int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount){
                    // Once the last page has loaded, page is pages+1 and loading stops. For
                    // example, with pages=3, page becomes 4 after page 3, and 4 <= 3 is false.
                    if(!loadingMore && page <= pages){
                        new GetTestimoni().execute(String.valueOf(page));
                    }
                }
            }
        });
        // execute runs onPreExecute at once, so loadingMore is already true before any onScroll
        // callback can see an empty list.
        new GetTestimoni().execute(String.valueOf(page));

        swipeRefreshLayoutListViewTestimoni.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new list and a null adapter make the next successful answer build a fresh
                // adapter and call setAdapter, which replaces the old rows instead of appending to
                // them.
                testimoniItems = new ArrayList<>();
                testimoniAdapter = null;
                page = 1;
                new GetTestimoni().execute(String.valueOf(page));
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

    class GetTestimoni extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, which is what blocks the scroll listener
            // from starting a second one.
            loadingMore = true;
            // The first page shows the pull-to-refresh spinner, later pages the footer
            if(page > 1){
                // Later pages get the footer, added as a non-selectable row; page 1 uses the
                // refresh spinner instead, and it is switched on here only when the user's pull
                // has not already done so.
                listViewTestimoni.addFooterView(footerView, null, false);
            } else if(!swipeRefreshLayoutListViewTestimoni.isRefreshing()){
                swipeRefreshLayoutListViewTestimoni.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                // "p" is the page number passed to execute, as a string.
                params.put("p", args[0]);
                json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/get_testimoni", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null after an exception or when the parser gives nothing; onPostExecute treats both
            // as an error.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleanup comes first, so the footer and spinner go away on every outcome, failures
            // included; removing a footer that isn't attached does nothing.
            loadingMore = false;
            listViewTestimoni.removeFooterView(footerView);
            if(swipeRefreshLayoutListViewTestimoni.isRefreshing()){
                swipeRefreshLayoutListViewTestimoni.setRefreshing(false);
            }
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        // pages is refreshed from every answer, so the scroll check always uses
                        // the latest total.
                        pages = json.getInt("pages");
                        JSONArray testimoni = json.getJSONArray("testimoni");
                        for(int i = 0; i<testimoni.length(); i++){
                            JSONObject c = testimoni.getJSONObject(i);
                            PesananItem temp = new PesananItem();
                            temp.setNama(c.getString("nama"));
                            temp.setReview(c.getString("review"));
                            temp.setReview_waktu(c.getString("review_waktu"));
                            temp.setStatus(c.getString("status"));
                            temp.setRating(c.getString("rating"));
                            testimoniItems.add(temp);
                        }
                        // The first success after start or refresh creates the adapter over
                        // testimoniItems; later pages pass the same, now longer, list back and ask
                        // the list to redraw.
                        if(testimoniAdapter == null){
                            testimoniAdapter = new TestimoniAdapter(TestimoniActivity.this, testimoniItems);
                            listViewTestimoni.setAdapter(testimoniAdapter);
                        }else{
                            testimoniAdapter.setTestimoni(testimoniItems);
                            testimoniAdapter.notifyDataSetChanged();
                        }
                        // Only a successful answer moves to the next page; after a failure,
                        // reaching the bottom again asks for the same page.
                        page++;
                    } else {
                        Toast.makeText(TestimoniActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new ShowToast(TestimoniActivity.this).ToastError();
            }
        }

    }
}
