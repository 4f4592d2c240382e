/*
 * Shows the member's orders in a paged list, fetched from a server by a background task, with pull
 * to refresh and loading more on scroll. Each GetPesanan posts member details from DataPref plus a
 * page number, then on the UI thread appends the parsed rows to pesananItems and either creates or
 * updates the adapter. The fields page, pages, loadingMore and pesananAdapter are shared between
 * the listeners and the task. loadingMore blocks overlapping scroll loads, page advances after
 * each successful answer, and a null adapter marks that the next answer starts a new list. Tapping
 * a row opens the status screen with that order's code and flags.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.adapter.PesananAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {

    private Activity mActivity;
    LinearLayout layoutHeaderOrder;
    DataPref dataPref;
    View rootView;
    LinearLayout layoutOrderEmpty, layoutLoading;
    ListView listViewPesanan;
    PesananAdapter pesananAdapter;
    SwipeRefreshLayout swipeRefreshLayoutListViewPesanan;
    /**
     * Page count reported by the server. It stays 0 until the first successful answer, so scroll
     * loading cannot start before then.
     */
    int pages;
    /**
     * True while a GetPesanan is running, so onScroll starts no second request.
     */
    boolean loadingMore = false;
    /**
     * Next page to ask for, starting at 1 and raised after each successful answer.
     */
    int page = 1;
    /**
     * Rows backing the adapter. They are replaced with a new list when the adapter is null and
     * appended to otherwise.
     */
    ArrayList<PesananItem> pesananItems = new ArrayList<PesananItem>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a host that is an Activity, otherwise a ClassCastException is thrown.
        // mActivity is the context for prefs, the adapter, intents and toasts.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        dataPref = new DataPref(mActivity);

        layoutHeaderOrder = rootView.findViewById(R.id.layoutHeaderOrder);
        // Color.parseColor throws IllegalArgumentException if the stored color string cannot be
        // parsed.
        layoutHeaderOrder.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        layoutOrderEmpty = rootView.findViewById(R.id.layoutOrderEmpty);

        listViewPesanan = rootView.findViewById(R.id.listViewPesanan);

        layoutLoading = rootView.findViewById(R.id.layoutLoading);

        swipeRefreshLayoutListViewPesanan = rootView.findViewById(R.id.swipeRefreshLayoutListViewPesanan);

        listViewPesanan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent i = new Intent(mActivity, CekStatusActivity.class);
                i.putExtra("kodepesanan", pesananItems.get(position).getKodepesanan());
                // Flags are only added when the field equals "1"; otherwise the extras are absent
                // rather than false.
                if (pesananItems.get(position).getKonfirmasi().equals("1"))
                    i.putExtra("konfirmasi", true);
                if (pesananItems.get(position).getPrint().equals("1"))
                    i.putExtra("print", true);
                startActivity(i);
            }
        });

        listViewPesanan.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Example with pages = 3: after page 2 arrives page is 3, so reaching the bottom
                // asks for "3". Once that answer arrives page becomes 4 and no more requests
                // start.
                if (lastInScreen == totalItemCount && !loadingMore
                        && page <= pages) {
                    new GetPesanan().execute(String.valueOf(page));
                }
            }

        });

        // First load. It sets loadingMore, so onScroll calls fired during layout do not start a
        // duplicate.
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

        return rootView;
    }

    class GetPesanan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        // The page this task asks for.
        String askedPage;

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the request runs, which closes the scroll trigger until
            // the answer is handled.
            loadingMore = true;
            if (!swipeRefreshLayoutListViewPesanan.isRefreshing())
                swipeRefreshLayoutListViewPesanan.setRefreshing(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            askedPage = args[0];
            try {
                String url_get_pesanan = "https://os.shop-backend.example/api/client_api_v2/get_pesanan";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("kode", dataPref.getMemberKode());
                params.put("email", dataPref.getMemberEmail());
                // p carries the page number as a string, for example "2".
                params.put("p", args[0]);
                // Any exception leaves json null, which onPostExecute reports with a connection
                // failure toast.
                json = jsonParser.makeHttpRequest(url_get_pesanan, "POST",
                        params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // An answer for a page asked before a pull to refresh is dropped.
            if (!String.valueOf(page).equals(askedPage)) return;
            loadingMore = false;
            if (swipeRefreshLayoutListViewPesanan.isRefreshing())
                swipeRefreshLayoutListViewPesanan.setRefreshing(false);

            if (json != null) {
                try {
                    // A success of 1 means rows follow; any other value shows the empty layout. A
                    // missing success or message key throws JSONException and skips all updates.
                    int success = json.getInt("success");
                    json.getString("message");
                    if (success == 1) {
                        layoutOrderEmpty.setVisibility(View.GONE);
                        pages = json.getInt("pages");
                        // A pages value of 0 means the member has no orders, so the empty layout
                        // is shown.
                        if (pages > 0) {
                            PesananItem item = new PesananItem();
                            // A null adapter means a first load or a refresh, so a fresh list is
                            // started instead of appending to the old rows.
                            if (pesananAdapter == null) pesananItems = new ArrayList<PesananItem>();
                            JSONArray array = json.getJSONArray("pesanan");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject sys = array.getJSONObject(i);
                                item = new PesananItem();
                                item.setIdpesanan(sys.getString("idpesanan"));
                                item.setKodepesanan(sys.getString("kodepesanan"));
                                item.setAlamat(sys.getString("alamat"));
                                item.setWaktu(sys.getString("waktu"));
                                item.setStatus(sys.getString("status"));
                                item.setKonfirmasi(sys.getString("konfirmasi"));
                                item.setNama(sys.getString("nama"));
                                item.setPrint(sys.getString("print"));
                                pesananItems.add(item);
                            }

                            // The adapter is created once per list. Later pages hand it the same
                            // grown list and notify it to redraw.
                            if (pesananAdapter == null) {
                                pesananAdapter = new PesananAdapter(mActivity,
                                        pesananItems);
                                listViewPesanan.setAdapter(pesananAdapter);
                            } else {
                                pesananAdapter.setPesanan(pesananItems);
                                pesananAdapter.notifyDataSetChanged();
                            }
                        } else {
                            layoutOrderEmpty.setVisibility(View.VISIBLE);
                        }

                        // Advances even when pages is 0; page then exceeds pages and scroll
                        // loading stays off.
                        page++;
                    } else {
                        layoutOrderEmpty
                                .setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mActivity, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
