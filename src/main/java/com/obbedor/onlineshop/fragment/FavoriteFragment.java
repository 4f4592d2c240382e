/*
 * Shows the user's favorited products in a grid that is filled page by page from a remote
 * endpoint. onCreateView wires up the views and checks the stored favorites value. If it is not
 * empty, it starts the first GetBarang task and installs the tap and scroll listeners.
 * Swipe-to-refresh, returning from the detail screen with RESULT_OK, and reaching the bottom of
 * the grid all start further GetBarang runs. All of these share the fields page, pages,
 * loadingMore, noProduct, barangItems and barangAdapter. A reset sets page back to 1 and drops the
 * list and adapter, so the next successful response rebuilds the grid from scratch.
 */
package com.obbedor.onlineshop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment {
    View v;
    /**
     * Set in onAttach and used as the Context for the preferences, adapter, intents and toasts, so
     * it must be assigned before onCreateView runs.
     */
    private Activity mActivity;
    LinearLayout layoutFavoriteEmpty, layoutLoading, layoutHeaderFavorite;
    GridView gridViewBarang;
    DataPref dataPref;
    /**
     * Accumulates the items of every page loaded since the last reset. The tap listener indexes it
     * by grid position, so it must stay in the same order as the adapter's data.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    BarangAdapter barangAdapter;
    SwipeRefreshLayout swipeRefreshLayoutGridViewBarang;
    View footerView;
    /**
     * The next page number to request. It starts at 1 and is incremented only after a successful
     * response has been parsed.
     */
    int page = 1;
    /**
     * True from onPreExecute until onPostExecute. While it is set, the scroll listener starts no
     * second fetch.
     */
    boolean loadingMore = false;
    /**
     * Set when the server answers with success other than 1, which stops scroll-triggered loading
     * until a later successful response clears it.
     */
    boolean noProduct = false;
    int lastPosition;
    /**
     * The total page count from the last successful response. It stays 0 until the first response
     * arrives, so the scroll check page <= pages (1 <= 0) cannot fire a fetch before then.
     */
    int pages;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; otherwise it throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        v = inflater.inflate(R.layout.fragment_favorite, container, false);

        dataPref = new DataPref(mActivity);
        String q = mActivity.getIntent().getStringExtra("q");
        footerView = ((LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_footer_list, null, false);

        gridViewBarang = (GridView) v.findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout) v.findViewById(R.id.layoutLoading);
        layoutFavoriteEmpty = (LinearLayout) v.findViewById(R.id.layoutFavoriteEmpty);
        layoutFavoriteEmpty.setVisibility(View.GONE);
        layoutHeaderFavorite = (LinearLayout) v.findViewById(R.id.layoutHeaderFavorite);
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException if
        // the stored preference string cannot be parsed.
        layoutHeaderFavorite.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        swipeRefreshLayoutGridViewBarang = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutGridViewBarang);
        swipeRefreshLayoutGridViewBarang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Detaching the adapter and nulling barangAdapter makes onPostExecute build a
                // fresh adapter over the new list instead of appending to the old one. This
                // listener is registered even when favorites are empty, so a refresh can still
                // fetch in that state.
                gridViewBarang.setAdapter(null);
                barangItems = new ArrayList<>();
                barangAdapter = null;
                page = 1;
                // The spinner is already showing during a pull-to-refresh, so onPreExecute leaves
                // it as it is and onPostExecute hides it.
                new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
            }
        });

        // Only the exact stored string "{}" counts as empty. In that case no request is made and
        // neither the tap nor the scroll listener is installed.
        if (dataPref.getFavorit().equals("{}")) {
            layoutFavoriteEmpty.setVisibility(View.VISIBLE);
            gridViewBarang.setVisibility(View.GONE);
        } else {
            layoutFavoriteEmpty.setVisibility(View.GONE);
            gridViewBarang.setVisibility(View.VISIBLE);
            // Task arguments are positional: args[0] is the username and args[1] is the page
            // number as a string, which here is "1".
            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));

            gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position maps straight into barangItems because the grid has no header and
                    // the adapter is built over the same list.
                    Intent i = new Intent(mActivity, BarangActivity.class);
                    i.putExtra("idbarang", barangItems.get(position).getIdbarang());
                    i.putExtra("nama", barangItems.get(position).getNama());
                    i.putExtra("harga", barangItems.get(position).getHarga());
                    i.putExtra("jumlah", barangItems.get(position).getJumlah());
                    i.putExtra("berat", barangItems.get(position).getBerat());
                    i.putExtra("deskripsi", barangItems.get(position).getDeskripsi());
                    i.putExtra("gambar", barangItems.get(position).getGambar());
                    i.putExtra("gambar2", barangItems.get(position).getGambar2());
                    i.putExtra("gambar3", barangItems.get(position).getGambar3());
                    i.putExtra("gambar4", barangItems.get(position).getGambar4());
                    i.putExtra("gambar5", barangItems.get(position).getGambar5());
                    i.putExtra("harga_lama", barangItems.get(position).getHarga_lama());
                    i.putExtra("harga_grosir1", barangItems.get(position).getHargaGrosir1());
                    i.putExtra("harga_grosir2", barangItems.get(position).getHargaGrosir2());
                    i.putExtra("harga_grosir3", barangItems.get(position).getHargaGrosir3());
                    i.putExtra("harga_grosir4", barangItems.get(position).getHargaGrosir4());
                    i.putExtra("harga_grosir5", barangItems.get(position).getHargaGrosir5());
                    i.putExtra("harga_grosir1_minimal", barangItems.get(position).getHargaGrosir1Minimal());
                    i.putExtra("harga_grosir2_minimal", barangItems.get(position).getHargaGrosir2Minimal());
                    i.putExtra("harga_grosir3_minimal", barangItems.get(position).getHargaGrosir3Minimal());
                    i.putExtra("harga_grosir4_minimal", barangItems.get(position).getHargaGrosir4Minimal());
                    i.putExtra("harga_grosir5_minimal", barangItems.get(position).getHargaGrosir5Minimal());
                    i.putExtra("link_bukalapak", barangItems.get(position).getLink_bukalapak());
                    i.putExtra("link_tokopedia", barangItems.get(position).getLink_tokopedia());
                    i.putExtra("link_shopee", barangItems.get(position).getLink_shopee());
                    i.putExtra("url", barangItems.get(position).getUrl());
                    i.putExtra("variasi1_nama", barangItems.get(position).getVariasi1_nama());
                    i.putExtra("variasi1_jumlah", barangItems.get(position).getVariasi1_jumlah());
                    i.putExtra("variasi2_nama", barangItems.get(position).getVariasi2_nama());
                    i.putExtra("variasi2_jumlah", barangItems.get(position).getVariasi2_jumlah());
                    i.putExtra("variasi3_nama", barangItems.get(position).getVariasi3_nama());
                    i.putExtra("variasi3_jumlah", barangItems.get(position).getVariasi3_jumlah());
                    i.putExtra("variasi4_nama", barangItems.get(position).getVariasi4_nama());
                    i.putExtra("variasi4_jumlah", barangItems.get(position).getVariasi4_jumlah());
                    i.putExtra("variasi5_nama", barangItems.get(position).getVariasi5_nama());
                    i.putExtra("variasi5_jumlah", barangItems.get(position).getVariasi5_jumlah());
                    i.putExtra("variasi6_nama", barangItems.get(position).getVariasi6_nama());
                    i.putExtra("variasi6_jumlah", barangItems.get(position).getVariasi6_jumlah());
                    i.putExtra("variasi7_nama", barangItems.get(position).getVariasi7_nama());
                    i.putExtra("variasi7_jumlah", barangItems.get(position).getVariasi7_jumlah());
                    i.putExtra("variasi8_nama", barangItems.get(position).getVariasi8_nama());
                    i.putExtra("variasi8_jumlah", barangItems.get(position).getVariasi8_jumlah());
                    i.putExtra("variasi9_nama", barangItems.get(position).getVariasi9_nama());
                    i.putExtra("variasi9_jumlah", barangItems.get(position).getVariasi9_jumlah());
                    i.putExtra("variasi10_nama", barangItems.get(position).getVariasi10_nama());
                    i.putExtra("variasi10_jumlah", barangItems.get(position).getVariasi10_jumlah());
                    i.putExtra("diskon", barangItems.get(position).getDiskon());

                    // The request code 104 is what onActivityResult matches before reloading.
                    startActivityForResult(i, 104);
                }
            });

            gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // For example, with firstVisibleItem 4, visibleItemCount 6 and totalItemCount
                    // 10, lastInScreen is 10, so the bottom has been reached. If nothing is
                    // loading and page (say 2) is at most pages (say 3), page 2 is fetched. Once
                    // page 3 has loaded, page becomes 4, which is greater than 3, and loading
                    // stops.
                    if (!noProduct) {
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        if ((lastInScreen == totalItemCount) && !(loadingMore)) {
                            if (page <= pages) {
                                new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                            }
                        }
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the grid untouched. A matching result reloads
        // from page 1 in the same way as a swipe refresh.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            page = 1;
            gridViewBarang.setAdapter(null);
            barangItems = new ArrayList<>();
            barangAdapter = null;
            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
        }
    }

    /**
     * Uses the two-argument overload on API 24 and later, and the deprecated one-argument form
     * below that, which is why the deprecation warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Performs one page fetch per execute call. As a non-static inner class it reads and writes
     * the fragment's fields directly from onPreExecute and onPostExecute, which run on the UI
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so scroll callbacks that
            // fire while the request is in flight skip fetching.
            loadingMore = true;
            if (!swipeRefreshLayoutGridViewBarang.isRefreshing()) {
                swipeRefreshLayoutGridViewBarang.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Sends the whole stored favorites string as idbarang together with the page number,
            // leaving the filtering and paging to the server.
            try {
                String url = "https://api.example/api/client_api_v2/get_favorites";
                HashMap<String, String> params = new HashMap<>();
                params.put("username", args[0]);
                params.put("idbarang", dataPref.getFavorit());
                params.put("p", args[1]);

                return jsonParser.makeHttpRequest(url, "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared before anything else, so after a failure or a parse error the next scroll to
            // the bottom can retry the same page.
            loadingMore = false;
            if (swipeRefreshLayoutGridViewBarang.isRefreshing()) {
                swipeRefreshLayoutGridViewBarang.setRefreshing(false);
            }
            try {
                if (json != null) {
                    // getInt and getString throw JSONException when a key is missing. The
                    // exception is caught below and page is not advanced, so the same page is
                    // requested again.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        // A successful response clears noProduct and shows the grid again, even
                        // after an earlier empty answer.
                        noProduct = false;
                        gridViewBarang.setVisibility(View.VISIBLE);
                        layoutFavoriteEmpty.setVisibility(View.GONE);
                        // Refreshed from every successful response, so the scroll limit follows
                        // the server's current page count.
                        pages = json.getInt("pages");
                        JSONArray barang = json.getJSONArray("barang");
                        // Each product object must contain every key read here. A missing key
                        // aborts the loop, and items already added remain in barangItems.
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
                            BarangItem tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
                            tempBarang.setHargaGrosir1(c.getString("harga_grosir1"));
                            tempBarang.setHargaGrosir2(c.getString("harga_grosir2"));
                            tempBarang.setHargaGrosir3(c.getString("harga_grosir3"));
                            tempBarang.setHargaGrosir4(c.getString("harga_grosir4"));
                            tempBarang.setHargaGrosir5(c.getString("harga_grosir5"));
                            tempBarang.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            tempBarang.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            tempBarang.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            tempBarang.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            tempBarang.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            tempBarang.setLink_bukalapak(c.getString("link_bukalapak"));
                            tempBarang.setLink_tokopedia(c.getString("link_tokopedia"));
                            tempBarang.setLink_shopee(c.getString("link_shopee"));
                            tempBarang.setUrl(c.getString("url"));
                            tempBarang.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            tempBarang.setVariasi1_nama(c.getString("variasi1_nama"));
                            tempBarang.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            tempBarang.setVariasi2_nama(c.getString("variasi2_nama"));
                            tempBarang.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            tempBarang.setVariasi3_nama(c.getString("variasi3_nama"));
                            tempBarang.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            tempBarang.setVariasi4_nama(c.getString("variasi4_nama"));
                            tempBarang.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            tempBarang.setVariasi5_nama(c.getString("variasi5_nama"));
                            tempBarang.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            tempBarang.setVariasi6_nama(c.getString("variasi6_nama"));
                            tempBarang.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            tempBarang.setVariasi7_nama(c.getString("variasi7_nama"));
                            tempBarang.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            tempBarang.setVariasi8_nama(c.getString("variasi8_nama"));
                            tempBarang.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            tempBarang.setVariasi9_nama(c.getString("variasi9_nama"));
                            tempBarang.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            tempBarang.setVariasi10_nama(c.getString("variasi10_nama"));
                            tempBarang.setDiskon(c.getString("diskon"));

                            barangItems.add(tempBarang);
                        }
                        // barangAdapter is null after the first load and after each reset, and
                        // then a new adapter is built over barangItems. Otherwise the grown list
                        // is handed to the existing adapter and the grid is told to redraw.
                        if (barangAdapter == null) {
                            gridViewBarang.setAdapter(null);
                            barangAdapter = new BarangAdapter(mActivity, barangItems);
                            gridViewBarang.setAdapter(barangAdapter);
                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // For example, after page 1 parses successfully, page becomes 2, which is
                        // what the next scroll-triggered fetch sends.
                        page++;
                    } else {
                        // For a non-success answer, the grid is emptied and hidden and the empty
                        // layout is shown. noProduct then blocks further scroll loading.
                        gridViewBarang.setAdapter(null);
                        noProduct = true;
                        gridViewBarang.setVisibility(View.GONE);
                        layoutFavoriteEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null result means no response was parsed. The page counter and the list
                    // are left unchanged, and only a toast is shown.
                    Toast.makeText(mActivity, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
