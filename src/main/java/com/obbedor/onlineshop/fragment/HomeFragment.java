/*
 * Shows the home screen and refreshes the shop's settings each time its view is built.
 * onCreateView colours the QR button with the stored theme colour, wires the two click listeners
 * and starts GetHome, which posts the stored username in the background, writes the returned
 * settings into DataPref and rebuilds the category grid. Tapping a category opens KategoriActivity
 * under request code 103, and a RESULT_OK answer rebuilds the options menu. The options menu is
 * rebuilt after each successful load and after each such result, so the cart icon and the info
 * item follow the latest stored cart and settings.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.adapter.MainKategoriAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.KategoriItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab: loads the shop's settings into DataPref and shows its categories. The options menu
 * (info and cart) is handled by MainFragmentActivity.
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onAttach before any other callback runs, and used as the context for DataPref, Cart,
     * intents and toasts.
     */
    private Activity mActivity;
    View rootView;
    DataPref dataPref;
    GridView gridViewKategori;
    LinearLayout layoutLoading;
    Button buttonScanQR;
    MainKategoriAdapter mainKategoriAdapter;
    /**
     * GetHome swaps in a new list. The click listener reads this field at tap time, so positions
     * match the list the current adapter was built from.
     */
    ArrayList<KategoriItem> kategoriItems = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the host context is an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because mActivity is already set by onAttach. onCreateView, the options menu
        // and GetHome all read from it.
        dataPref = new DataPref(mActivity);
        // menu_cart is inflated below; its items are handled by MainFragmentActivity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        gridViewKategori = rootView.findViewById(R.id.gridViewKategori);
        layoutLoading = rootView.findViewById(R.id.layoutLoading);
        buttonScanQR = rootView.findViewById(R.id.buttonScanQR);

        // The button background must be a GradientDrawable or the cast throws. The stored colour
        // string must be a form Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        GradientDrawable drawable = (GradientDrawable) buttonScanQR.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        buttonScanQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, QRScannerActivity.class);
                startActivity(i);
            }
        });

        gridViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mActivity, KategoriActivity.class);
                // position indexes kategoriItems directly, which lines up because GetHome builds
                // the adapter from this same list.
                i.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                i.putExtra("nama", kategoriItems.get(position).getNama());
                // KategoriActivity answers RESULT_OK when the cart changed.
                startActivityForResult(i, 103);
            }
        });

        // Runs on every onCreateView, so rebuilding the view fetches the settings and categories
        // again.
        new GetHome().execute();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_cart, menu);
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);

        // Cart reads its preferences file when built here, so each rebuild from
        // invalidateOptionsMenu picks the icon from the current stored cart.
        Cart cart = new Cart(mActivity);
        // Same icons as KategoriActivity: outlined while the cart is empty.
        if (cart.getCartJson() == null || cart.getCartJson().equals("{}")) {
            menuItemCart.setIcon(R.drawable.outlined_shopping_cart_white);
        } else {
            menuItemCart.setIcon(R.drawable.outlined_shopping_cart_white_contained);
        }

        // Item 0 is action_info.
        menu.getItem(0).setVisible(dataPref.getInfo());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the menu as it is.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // Makes the system call onCreateOptionsMenu again, which rereads the cart and sets the
            // icon.
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Posts the username; the answer holds the shop settings (under DataPref's key names) and its
     * categories.
     */
    class GetHome extends AsyncTask<String, String, JSONObject> {

        /**
         * One parser per task instance, and each GetHome is executed only once.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. onPostExecute hides the loader again
            // first, whatever the result.
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Stays null if the request throws. makeHttpRequest also returns null for network,
            // status or parse failures, and onPostExecute handles all of these in the same way.
            JSONObject json = null;
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_home", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            layoutLoading.setVisibility(View.GONE);
            // For a null answer, a generic error toast is shown and neither DataPref nor the grid
            // changes.
            if (json == null) {
                new ShowToast(mActivity).ToastError();
                return;
            }
            try {
                // Both keys are read before the success check. An answer that lacks "success" or
                // "message" throws JSONException, which is only logged.
                int success = json.getInt("success");
                String message = json.getString("message");
                if (success != 1) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    return;
                }

                // Each getString or getInt throws if its key is missing or has the wrong type.
                // Settings written before the failing key stay saved, while the later ones, the
                // menu rebuild and the category list are skipped.
                dataPref.setNamaToko(json.getString("namatoko"));
                dataPref.setTentang(json.getString("tentang"));
                dataPref.setPembayaran(json.getString("pembayaran"));
                dataPref.setSms(json.getString("sms"));
                dataPref.setBbm(json.getString("bbm"));
                dataPref.setWa(json.getString("wa"));
                dataPref.setLine(json.getString("line"));
                dataPref.setWebsite(json.getString("website"));
                dataPref.setJenis(json.getInt("jenis"));
                dataPref.setPengiriman(json.getInt("pengiriman"));
                dataPref.setDelivery(json.getInt("delivery"));
                dataPref.setDropship(json.getInt("dropship"));
                dataPref.setSaldo(json.getInt("saldo"));
                dataPref.setMenuPembayaran(json.getInt("menupembayaran"));
                dataPref.setMenuPengiriman(json.getInt("menupengiriman"));
                dataPref.setMenuKonfirmasi(json.getInt("menukonfirmasipembayaran"));
                dataPref.setMenuChat(json.getInt("menuchat"));
                // Only the number 1 shows the info item. For example, 0 or 2 both hide it.
                dataPref.setInfo(json.getInt("info") == 1);
                dataPref.setLokasiLat(json.getString("lokasi_lat"));
                dataPref.setLokasiLon(json.getString("lokasi_lon"));

                // The info item may have changed visibility.
                mActivity.invalidateOptionsMenu();

                // A fresh list replaces the old one, so a second load shows only the new
                // categories instead of adding them to the old ones.
                kategoriItems = new ArrayList<>();
                JSONArray array = json.getJSONArray("kategori");
                for (int i = 0; i < array.length(); i++) {
                    // Each entry needs idkategori, nama and gambar. If any of them is missing, the
                    // loop stops and the grid keeps whatever adapter it had before.
                    JSONObject sys = array.getJSONObject(i);
                    KategoriItem item = new KategoriItem();
                    item.setIdkategori(sys.getString("idkategori"));
                    item.setNama(sys.getString("nama"));
                    item.setGambar(sys.getString("gambar"));
                    kategoriItems.add(item);
                }
                // Built on the same list the click listener indexes.
                mainKategoriAdapter = new MainKategoriAdapter(mActivity, kategoriItems);
                gridViewKategori.setAdapter(mainKategoriAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
