/*
 * Shows the user's favourite products in a paged grid loaded from a remote API. onCreate colours
 * the action bar and status bar from a stored colour. Unless the stored favourites value is "{}",
 * it starts GetBarang for page 1 and registers the click and scroll listeners. Each GetBarang run
 * posts the username, the favourites string and a page number, then on the UI thread appends
 * parsed BarangItem rows to barangItems, creates or refreshes the adapter and advances page. The
 * fields page, pages, loadingMore and noProduct are shared between the scroll listener, the task
 * and onActivityResult, and together decide when another page may be requested.
 */
package com.obbedor.onlineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavoritActivity extends AppCompatActivity {
    /**
     * Supplies the theme colour, the username and the favourites string; each request reads the
     * favourites string fresh.
     */
    DataPref dataPref;
    LinearLayout layoutLoading;
    /**
     * Rows behind the grid. GetBarang appends to it, the click listener indexes into it by grid
     * position, and onActivityResult replaces it with a new empty list on reload.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    BarangAdapter barangAdapter;
    GridView gridViewBarang;
    View footerView;

    /**
     * Next page to request: starts at 1, rises by one only after a successful response, and is
     * reset to 1 on reload.
     */
    int page = 1;
    /**
     * Total page count from the last successful response. It is 0 until then, so the scroll check
     * page <= pages (1 <= 0) fails and no scroll-triggered load starts before the first reply.
     */
    int pages;
    int lastPosition;
    /**
     * True from onPreExecute until onPostExecute, so repeated onScroll callbacks at the bottom
     * cannot start overlapping requests.
     */
    boolean loadingMore = false;
    /**
     * Set when the server answers with success other than 1; it blocks scroll loads until a later
     * successful response clears it.
     */
    boolean noProduct = false;

    /**
     * Calligraphy's default font is configured before setContentView, so the views inflated from
     * the layout pick it up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_favorit);

        dataPref = new DataPref(this);

        /*Actionbar Start*/
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The status bar colour can only be set from API 21 and needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = Color.parseColor(dataPref.getColor());
            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);

            double percent = 0.7;

            // Each channel is scaled by 0.7 and truncated to darken it, e.g. (51,102,204) becomes
            // (35,71,142). Color.rgb makes the result fully opaque, dropping any alpha in the
            // stored colour.
            r = (int)(r * percent);
            g = (int)(g * percent);
            b = (int)(b * percent);

            color = Color.rgb(r,g,b);

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        getIntent().getStringExtra("q");
        CustomActionBar actionBar = new CustomActionBar(this);
        // The title is whatever CustomActionBar.setActionBar returns for the text "Favorit".
        getSupportActionBar().setTitle(actionBar.setActionBar("Favorit"));
        //Actionbar End

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_footer_list,null,false);

        gridViewBarang = (GridView)findViewById(R.id.gridViewBarang);

        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);

        // Exact string comparison. In this branch no request is sent and no listeners are
        // attached, so the grid stays empty apart from the toast.
        if(dataPref.getFavorit().equals("{}")){
            Toast.makeText(FavoritActivity.this, "Tidak ada produk favorit", Toast.LENGTH_LONG).show();
        }
        else {
            // Arguments are positional: param[0] is the username and param[1] the page number,
            // read in that order by doInBackground.
            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));

            gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position is the grid position and maps straight to barangItems. Every field
                    // of the row is copied into extras for BarangActivity.
                    Intent intent = new Intent(FavoritActivity.this, BarangActivity.class);
                    intent.putExtra("idbarang", barangItems.get(position).getIdbarang());
                    intent.putExtra("nama", barangItems.get(position).getNama());
                    intent.putExtra("harga", barangItems.get(position).getHarga());
                    intent.putExtra("jumlah", barangItems.get(position).getJumlah());
                    intent.putExtra("berat", barangItems.get(position).getBerat());
                    intent.putExtra("deskripsi", barangItems.get(position).getDeskripsi());

                    intent.putExtra("gambar", barangItems.get(position).getGambar());
                    intent.putExtra("gambar2", barangItems.get(position).getGambar2());
                    intent.putExtra("gambar3", barangItems.get(position).getGambar3());
                    intent.putExtra("gambar4", barangItems.get(position).getGambar4());
                    intent.putExtra("gambar5", barangItems.get(position).getGambar5());

                    intent.putExtra("harga_lama", barangItems.get(position).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItems.get(position).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItems.get(position).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItems.get(position).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItems.get(position).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItems.get(position).getHargaGrosir5());

                    intent.putExtra("harga_grosir1_minimal", barangItems.get(position).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItems.get(position).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItems.get(position).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItems.get(position).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItems.get(position).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItems.get(position).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItems.get(position).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItems.get(position).getLink_shopee());

                    intent.putExtra("url", barangItems.get(position).getUrl());
                    intent.putExtra("variasi1_nama", barangItems.get(position).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItems.get(position).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItems.get(position).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItems.get(position).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItems.get(position).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItems.get(position).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItems.get(position).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItems.get(position).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItems.get(position).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItems.get(position).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItems.get(position).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItems.get(position).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItems.get(position).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItems.get(position).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItems.get(position).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItems.get(position).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItems.get(position).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItems.get(position).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItems.get(position).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItems.get(position).getVariasi10_jumlah());
                    intent.putExtra("diskon", barangItems.get(position).getDiskon());

                    // Request code 104 is matched in onActivityResult; only an OK result with this
                    // code triggers a reload.
                    startActivityForResult(intent, 104);
                }
            });

            // Event Scrolling Grid View
            gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (!noProduct) {
                        int currentScrollPosition = firstVisibleItem + visibleItemCount;
                        if (currentScrollPosition == totalItemCount) {
                            if (!loadingMore) {
                                // Stops after the last page: with pages=3, page becomes 4 after
                                // the third success and no further request is made.
                                if (page <= pages) {
                                    new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    // get data json barang
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        /**
         * Each task instance has its own parser, so concurrent tasks share no parser state.
         */
        JSONParser jsonParser = new JSONParser();

        /**
         * Runs on the UI thread before the background work, so loadingMore is already true by the
         * time the next onScroll callback runs.
         */
        protected void onPreExecute() {
            loadingMore = true;
            layoutLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Posts username, the whole favourites string as idbarang, and the page as p. It returns
         * null when the request throws or yields null, and onPostExecute then skips all parsing.
         */
        protected JSONObject doInBackground(String... param) {
            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("username", param[0]);
                data.put("idbarang", dataPref.getFavorit());
                data.put("p", param[1]);
                JSONObject json = jsonParser.makeHttpRequest("https://shop.example/api/client_api_v2/get_favorites", "POST", data);
                if (json != null) {
                    return json;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * loadingMore is cleared before parsing, so it is cleared on every outcome. After a null
         * or unparseable response page is not advanced, so the next scroll to the end asks for the
         * same page again, provided pages is already known.
         */
        protected void onPostExecute(JSONObject data) {
            loadingMore = false;
            layoutLoading.setVisibility(View.GONE);
            try {
                if (data != null) {
                    // getInt and getString throw JSONException when a key is missing. message is
                    // read before success is checked, so a reply without it is dropped even when
                    // success is 1.
                    int success = data.getInt("success");
                    String message = data.getString("message");
                    if (success == 1) {
                        noProduct = false;
                        pages = data.getInt("pages"); // total halaman

                        // json array nama barang
                        JSONArray json_barang = data.getJSONArray("barang");
                        // Every listed key must exist on every element; a missing one throws, and
                        // the rows added before it stay in barangItems while the adapter and page
                        // are left unchanged.
                        for (int i = 0; i < json_barang.length(); i++) {
                            JSONObject c = json_barang.getJSONObject(i);
                            BarangItem temp_barang = new BarangItem();
                            temp_barang.setIdbarang(c.getString("idbarang"));
                            temp_barang.setNama(c.getString("nama"));
                            temp_barang.setHarga(c.getString("harga"));
                            temp_barang.setJumlah(c.getString("jumlah"));
                            temp_barang.setBerat(c.getString("berat"));
                            temp_barang.setDeskripsi(c.getString("deskripsi"));
                            temp_barang.setGambar(c.getString("gambar"));
                            temp_barang.setGambar2(c.getString("gambar2"));
                            temp_barang.setGambar3(c.getString("gambar3"));
                            temp_barang.setGambar4(c.getString("gambar4"));
                            temp_barang.setGambar5(c.getString("gambar5"));
                            temp_barang.setHarga_lama(c.getString("harga_lama"));
                            temp_barang.setHargaGrosir1(c.getString("harga_grosir1"));
                            temp_barang.setHargaGrosir2(c.getString("harga_grosir2"));
                            temp_barang.setHargaGrosir3(c.getString("harga_grosir3"));
                            temp_barang.setHargaGrosir4(c.getString("harga_grosir4"));
                            temp_barang.setHargaGrosir5(c.getString("harga_grosir5"));

                            temp_barang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            temp_barang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            temp_barang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            temp_barang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            temp_barang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));

                            temp_barang.setLink_bukalapak(c.getString("link_bukalapak"));
                            temp_barang.setLink_tokopedia(c.getString("link_tokopedia"));
                            temp_barang.setLink_shopee(c.getString("link_shopee"));
                            temp_barang.setUrl(c.getString("url"));
                            temp_barang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            temp_barang.setVariasi1_nama(c.getString("variasi1_nama"));
                            temp_barang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            temp_barang.setVariasi2_nama(c.getString("variasi2_nama"));
                            temp_barang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            temp_barang.setVariasi3_nama(c.getString("variasi3_nama"));
                            temp_barang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            temp_barang.setVariasi4_nama(c.getString("variasi4_nama"));
                            temp_barang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            temp_barang.setVariasi5_nama(c.getString("variasi5_nama"));
                            temp_barang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            temp_barang.setVariasi6_nama(c.getString("variasi6_nama"));
                            temp_barang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            temp_barang.setVariasi7_nama(c.getString("variasi7_nama"));
                            temp_barang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            temp_barang.setVariasi8_nama(c.getString("variasi8_nama"));
                            temp_barang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            temp_barang.setVariasi9_nama(c.getString("variasi9_nama"));
                            temp_barang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            temp_barang.setVariasi10_nama(c.getString("variasi10_nama"));
                            temp_barang.setDiskon(c.getString("diskon"));
                            barangItems.add(temp_barang);
                        }
                        // update adapter
                        if(barangAdapter == null){
                            gridViewBarang.setAdapter(null);
                            barangAdapter = new BarangAdapter(FavoritActivity.this, barangItems);
                            gridViewBarang.setAdapter(barangAdapter);
                        }
                        else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }
                        // Advanced only here, so a failed request never skips a page.
                        page++;
                    }
                    else {
                        // The adapter is detached but barangItems and barangAdapter are kept. The
                        // server's message is shown, and noProduct stops further scroll loads.
                        gridViewBarang.setAdapter(null);
                        noProduct = true;
                        Toast.makeText(FavoritActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and results leave the current list, page and adapter untouched.
        // noProduct is not reset here; the reload clears it only if it succeeds.
        if(requestCode==104){
            if(resultCode == Activity.RESULT_OK){
                page = 1;
                barangItems = new ArrayList<BarangItem>();
                // A fresh list plus a null adapter makes the next successful response build a new
                // adapter from page 1 instead of appending to the old rows. The click listener
                // reads barangItems when clicked, so the grid shows no rows until then.
                gridViewBarang.setAdapter(null);
                barangAdapter = null;
                new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Converts HTML to styled text: from API 24 with FROM_HTML_MODE_LEGACY, and below that with
     * the single-argument Html.fromHtml.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
