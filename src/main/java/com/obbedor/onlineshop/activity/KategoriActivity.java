/*
 * Shows one category's products in a grid and loads them page by page from a server in a
 * background task, appending each page to a shared list. The price filter dialog, the sort popup
 * and pull-to-refresh all reset the same state (page back to 1, a new list, no adapter) and then
 * start a fresh request, while scrolling to the end of the grid requests the next page. GetBarang
 * builds the POST parameters from the current filter and sort fields. Back on the UI thread it
 * parses the reply, grows the list, and creates or refreshes the adapter. Tapping a product opens
 * BarangActivity with all of its fields as extras; a RESULT_OK from that screen rebuilds the cart
 * icon and is passed on to this activity's caller.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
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

public class KategoriActivity extends AppCompatActivity {
    GridView gridViewBarang;
    LinearLayout layoutLoading;
    Button buttonFilter, buttonSort;
    SwipeRefreshLayout swipeRefreshLayoutGridViewBarang;

    /**
     * Rows shown in the grid. Each reset replaces this list with a new one, and GetBarang compares
     * against this identity to drop replies that started before the reset.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    /**
     * Next page to request, starting at 1. It is incremented only after a successful reply, so a
     * failed request asks for the same page again.
     */
    int page = 1;
    /**
     * True from onPreExecute until a non-stale onPostExecute runs. onScroll fires many times
     * during one scroll, and this flag keeps it from starting a second request while one is
     * running.
     */
    boolean loadingMore = false;
    /**
     * isFilter adds min and max to the request, and isSort adds s. Both start false; the Clear
     * button sets isFilter back to false, but nothing in this class clears isSort.
     */
    boolean isFilter = false, isSort = false;
    /**
     * Sort code from the popup menu, 0 to 3, sent as parameter s.
     */
    int sort = 0;
    /**
     * Set when the server answers with a success value other than 1, which stops onScroll from
     * paging; the next successful reply clears it.
     */
    boolean noProduct = false;

    String sortText;

    String idkategori, namakategori;
    /**
     * Price bounds exactly as typed in the filter dialog, sent as strings when isFilter is true.
     */
    String min, max;

    DataPref dataPref;
    BarangAdapter barangAdapter;
    View footerView;
    Cart cart;
    int lastPosition;
    /**
     * Page count from the last successful reply. It is 0 until then, so onScroll cannot request
     * anything before the first reply arrives: page 1 <= 0 is false.
     */
    int pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the default font with Calligraphy; the context wrapped in attachBaseContext
        // applies it to views inflated from here on, including this layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_kategori);

        dataPref = new DataPref(KategoriActivity.this);

        // The stored theme color string is parsed here and again for the status bar and the filter
        // dialog's apply bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar uses a darker shade of the theme color
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            double factor = 0.7;
            // Each channel is scaled by 0.7, and the compound assignment truncates back to int:
            // for #FF8040, red 255 becomes 178, green 128 becomes 89 and blue 64 becomes 44.
            red *= factor;
            green *= factor;
            blue *= factor;
            color = Color.rgb(red, green, blue);
            Window window = getWindow();
            // setStatusBarColor only has an effect when the window draws the system bar
            // backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        if (dataPref.getInfo()) {
        }

        Intent i = getIntent();
        // The category id and name come from the launching Intent; a missing extra comes back as
        // null and is sent to the server as such.
        idkategori = i.getStringExtra("idkategori");
        namakategori = i.getStringExtra("nama");

        getSupportActionBar().setTitle(namakategori);

        CustomActionBar customActionBar = new CustomActionBar(KategoriActivity.this);
        // Replaces the plain title set just above with whatever CustomActionBar builds from the
        // category name.
        getSupportActionBar().setTitle(customActionBar.setActionBar(namakategori));

        LayoutInflater inflater = (LayoutInflater) KategoriActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_footer_list, null, false);

        gridViewBarang = findViewById(R.id.gridViewBarang);
        layoutLoading = findViewById(R.id.layoutLoading);
        buttonFilter = findViewById(R.id.buttonFilter);
        buttonSort = findViewById(R.id.buttonSort);
        swipeRefreshLayoutGridViewBarang = findViewById(R.id.swipeRefreshLayoutGridViewBarang);

        // Opens a dialog for the price range. The dialog is built on every click, so it always
        // starts from the current min and max fields.
        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(KategoriActivity.this);
                LayoutInflater inflater = (LayoutInflater) KategoriActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.layout_filter, null);

                dialogBuilder.setView(dialogView);

                final AlertDialog b = dialogBuilder.create();

                final EditText editTextMin = dialogView.findViewById(R.id.editTextMin);
                final EditText editTextMax = dialogView.findViewById(R.id.editTextMax);
                LinearLayout layoutButtonApply = dialogView.findViewById(R.id.layoutButtonApply);
                layoutButtonApply.setBackgroundColor(Color.parseColor(dataPref.getColor()));
                final Button buttonClear = dialogView.findViewById(R.id.buttonClear);
                Button buttonApply = dialogView.findViewById(R.id.buttonApply);

                // Prefills the last values. On the first open both are still null, and the fields
                // show empty.
                editTextMin.setText(min);
                editTextMax.setText(max);

                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear dismisses the dialog, hides the keyboard, forgets both bounds,
                        // restores the plain label and reloads page 1 with no min or max.
                        b.dismiss();
                        InputMethodManager imm = (InputMethodManager) KategoriActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        isFilter = false;
                        max = "";
                        min = "";
                        buttonFilter.setText("Filter");
                        page = 1;

                        // Detaching the adapter empties the grid. The new list makes any reply
                        // still in flight stale, and the null adapter makes onPostExecute build a
                        // fresh one. Sort and refresh do the same three steps.
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<>();
                        barangAdapter = null;

                        new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));
                    }
                });
                buttonApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) KategoriActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Apply reads both fields as text; if either is empty the click does
                        // nothing and the dialog stays open.
                        min = editTextMin.getText().toString();
                        max = editTextMax.getText().toString();
                        if (min.equals(null) || max.equals(null) || min.equals("") || max.equals("")) {

                        } else {
                            // The maximum must be strictly greater than the minimum. With min
                            // 10000 and max 50000 the filter applies; with 50000 and 50000 the
                            // toast shows and the dialog stays open for correction.
                            if (Integer.parseInt(max) > Integer.parseInt(min)) {
                                isFilter = true;
                                // A bold label marks the filter as active; Clear sets it back to
                                // plain text.
                                buttonFilter.setText(fromHtml("<b>Filter</b>"));
                                page = 1;

                                gridViewBarang.setAdapter(null);
                                barangItems = new ArrayList<>();
                                barangAdapter = null;

                                new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));
                                // The dialog closes only on this branch, so a rejected range can
                                // be corrected in place.
                                b.dismiss();
                            } else {
                                Toast.makeText(KategoriActivity.this, "Harga maksimal harus lebih besar dari harga minimal!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                b.show();
            }
        });

        buttonSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(KategoriActivity.this, buttonSort);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.menu_sort, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each of the four menu items maps to a sort code and a label. Every path
                        // then sets isSort, shows the label in bold and reloads from page 1 with
                        // the new order.
                        switch (item.getItemId()) {
                            case R.id.action_terbaru:
                                sort = 0;
                                sortText = "Terbaru";
                                break;
                            case R.id.action_termurah:
                                sort = 1;
                                sortText = "Termurah";
                                break;
                            case R.id.action_termahal:
                                sort = 2;
                                sortText = "Termahal";
                                break;
                            case R.id.action_terlaris:
                                sort = 3;
                                sortText = "Terlaris";
                                break;
                        }
                        isSort = true;
                        buttonSort.setText(fromHtml("<b>" + sortText + "</b>"));
                        page = 1;

                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<>();
                        barangAdapter = null;

                        new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));

                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        //get barang from server
        new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));

        //click gridViewBarang
        gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes barangItems, which is the same list the adapter shows, so the
                // tapped cell and the copied item match. Every field of the item is passed as an
                // extra.
                Intent i = new Intent(KategoriActivity.this, BarangActivity.class);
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
                // Request code 101 is the one onActivityResult checks, to refresh the cart icon
                // when the product screen returns RESULT_OK.
                startActivityForResult(i, 101);
                if (dataPref.getInfo()) {
                }
            }
        });

        //gridViewBarang scrollListener
        gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!noProduct) {
                    // lastInScreen counts the rows up to the bottom of the screen. For example,
                    // with firstVisibleItem 6, visibleItemCount 6 and totalItemCount 12 it is 12,
                    // so the end of the grid is in view.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (lastInScreen == totalItemCount) {
                        // A request starts only when none is running and pages remain. With pages
                        // 3, once page 3 has loaded, page becomes 4 and scrolling stops
                        // requesting.
                        if (!loadingMore && page <= pages) {
                            new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));
                        }
                    }
                }
            }
        });

        //swipe refresh layout
        swipeRefreshLayoutGridViewBarang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh already shows the spinner, so onPreExecute leaves it alone, and
                // onPostExecute hides it when the reply arrives.
                page = 1;

                // As in the other resets, the grid shows no rows until the response arrives,
                // then onPostExecute sets a new adapter.
                gridViewBarang.setAdapter(null);
                barangItems = new ArrayList<>();
                barangAdapter = null;

                new GetBarang().execute(dataPref.getUsername(), idkategori, String.valueOf(page));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onCreateOptionsMenu runs again after each supportInvalidateOptionsMenu, so the cart icon
        // is rebuilt from the stored cart each time.
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);

        // The Cart created here is the one onOptionsItemSelected reads; menu items can only be
        // selected after this menu exists.
        cart = new Cart(KategoriActivity.this);
        // A null cart JSON or "{}" counts as empty and gets the outline icon; anything else gets
        // the filled icon.
        if (cart.getCartJson() == null || cart.getCartJson().equals("{}")) {
            menuItemCart.setIcon(R.drawable.outlined_shopping_cart_white);
        } else {
            menuItemCart.setIcon(R.drawable.outlined_shopping_cart_white_contained);
        }

        if(dataPref.getInfo()) {
            // The first item of the inflated menu is shown or hidden according to
            // dataPref.getInfo().
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation simply closes this screen and returns to the one below it.
                finish();
                break;
            case R.id.action_cart:
                // Uses the same emptiness test as the icon: an empty cart shows a toast instead of
                // opening KeranjangActivity.
                if (cart.getCartJson() == null || cart.getCartJson().equals("{}")) {
                    Toast.makeText(KategoriActivity.this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(KategoriActivity.this, KeranjangActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.action_info:
                Intent i = new Intent(KategoriActivity.this, InfoActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers from the product screen started with code 101 are handled.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the menu so the cart icon reflects items added on the product screen.
                supportInvalidateOptionsMenu();
                // Sets this activity's own result to RESULT_OK, so the activity that started it
                // receives RESULT_OK as well if it asked for a result.
                setResult(RESULT_OK);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    class GetBarang extends AsyncTask<String, String, JSONObject> {
        /**
         * Each task has its own parser, and a task instance runs only once, so requests never
         * share a parser.
         */
        JSONParser jsonParser = new JSONParser();
        // The list this request was started for; a reset (filter, sort or refresh) replaces it.
        ArrayList<BarangItem> items = barangItems;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts. It blocks further scroll loads and
            // shows the spinner unless a pull-to-refresh is already showing it.
            loadingMore = true;
            if (!swipeRefreshLayoutGridViewBarang.isRefreshing()) {
                swipeRefreshLayoutGridViewBarang.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                // Building Parameters
                HashMap<String, String> params = new HashMap<>();
                // args come in the order every caller uses: username, category id, page number.
                params.put("username", args[0]);
                params.put("idkategori", args[1]);
                params.put("p", args[2]);

                // The filter and sort fields are read when the task runs, not when it is created.
                if (isFilter) {
                    params.put("min", min);
                    params.put("max", max);
                }
                if (isSort) {
                    // Only one of these checks can match, and it sends the sort code as its own
                    // digit.
                    if (sort == 0) {
                        params.put("s", "0");
                    }
                    if (sort == 1) {
                        params.put("s", "1");
                    }
                    if (sort == 2) {
                        params.put("s", "2");
                    }
                    if (sort == 3) {
                        params.put("s", "3");
                    }
                }

                // getting products by making HTTP request
                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/get_products", "POST", params);

                // A null reply and any exception both end in a null return, which onPostExecute
                // reports as a connection failure.
                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The answer to a request started before a reset is dropped; the reset's own request
            // is still running and ends the loading state itself.
            if (items != barangItems) {
                return;
            }
            // Reached only by the request that matches the current list, so the loading flag and
            // spinner are cleared exactly once for each reset.
            loadingMore = false;
            if (swipeRefreshLayoutGridViewBarang.isRefreshing()) {
                swipeRefreshLayoutGridViewBarang.setRefreshing(false);
            }

            if (json != null) {
                try {
                    // getInt and getString throw JSONException when a key is missing; that
                    // exception is caught below, and the page counter is left unchanged.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        noProduct = false;

                        // The server's page count bounds how far onScroll keeps requesting.
                        pages = json.getInt("pages");

                        JSONArray barang = json.getJSONArray("barang");
                        // Every listed key must be present in every product. A missing key throws,
                        // which ends the loop early; items added before it stay in the list, but
                        // the adapter is not updated.
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
                            BarangItem tempBarang = new BarangItem();
                            tempBarang.setIdbarang(c.getString("idbarang"));
                            tempBarang.setNama(c.getString("nama"));
                            tempBarang.setHarga(c.getString("harga"));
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
                            tempBarang.setJumlah(c.getString("jumlah"));
                            tempBarang.setBerat(c.getString("berat"));
                            tempBarang.setDeskripsi(c.getString("deskripsi"));
                            tempBarang.setGambar(c.getString("gambar"));
                            tempBarang.setGambar2(c.getString("gambar2"));
                            tempBarang.setGambar3(c.getString("gambar3"));
                            tempBarang.setGambar4(c.getString("gambar4"));
                            tempBarang.setGambar5(c.getString("gambar5"));
                            tempBarang.setHarga_lama(c.getString("harga_lama"));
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
                            // Appends to barangItems, which is the same list this task captured,
                            // because stale replies returned earlier.
                            barangItems.add(tempBarang);
                        }

                        // The first page after a reset finds no adapter and creates one. Later
                        // pages hand the grown list back to the existing adapter and redraw it.
                        if (barangAdapter == null) {
                            barangAdapter = new BarangAdapter(KategoriActivity.this, barangItems);
                            gridViewBarang.setAdapter(barangAdapter);
                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // The only place page advances, so page - 1 is always the number of pages
                        // loaded since the last reset.
                        page++;
                    } else {
                        // The server declined. The message is shown and paging stops until a later
                        // success.
                        noProduct = true;
                        Toast.makeText(KategoriActivity.this, message, Toast.LENGTH_LONG).show();
                        // With no filter or sort active, the category itself has nothing to show
                        // and the screen closes. With either active, it stays open so the user can
                        // change them.
                        if (isFilter || isSort) {
                        } else {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure leaves page unchanged and loadingMore already false, so the
                    // next scroll or refresh asks for the same page again.
                    e.printStackTrace();
                }
            } else {
                // no response: page is unchanged, so pulling down or the next scroll asks for the
                // same page again
                Toast.makeText(KategoriActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
