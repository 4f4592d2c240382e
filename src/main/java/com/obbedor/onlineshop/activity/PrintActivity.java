/*
 * Fetches one order's receipt from the server, renders it as a small HTML page in a web view, and
 * hands that page to Android's print framework. onCreate themes the action bar, status bar and
 * button strip from the stored shop colour, reads the order code from the intent, wires the print
 * button and starts GetStruk. GetStruk posts the shop and member identity with the order code off
 * the main thread. On success it builds the page with getStruk and baris, loads it and enables the
 * button, so printing always works from what the web view currently holds.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Receipt ("struk") of the order "kodepesanan" from get_receipt, shown in a web view and handed to
 * Android's print framework with the Cetak button; the printer itself is chosen on the device.
 */
public class PrintActivity extends AppCompatActivity {

    DataPref dataPref;
    WebView webViewStruk;
    Button buttonCetak;
    LinearLayout layoutButton;
    /**
     * Order code from the "kodepesanan" intent extra, set once in onCreate and read both by
     * GetStruk and by the print job name; without the extra it is null and the job name reads
     * "Struk null".
     */
    String kodepesanan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set custom font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_print);

        dataPref = new DataPref(this);

        // Color.parseColor throws IllegalArgumentException unless the stored colour is a form it
        // accepts, such as "#RRGGBB" or "#AARRGGBB", so a bad stored value stops onCreate here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Cetak Struk"));

        // Status bar uses the theme color darkened to 70% per channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // The (int) casts truncate rather than round, and Color.rgb sets alpha to 255. For
            // example, #3F51B5 gives r=63, g=81, b=181, which become 44, 56 and 126, since 56.7
            // truncates to 56.
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // The layoutButton background must be a GradientDrawable, such as a shape drawable, or
        // this cast throws ClassCastException; setColor then fills it with the shop colour.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        webViewStruk = (WebView) findViewById(R.id.webViewStruk);
        buttonCetak = (Button) findViewById(R.id.buttonCetak);

        Intent i = getIntent();
        kodepesanan = i.getStringExtra("kodepesanan");

        // Enabled only once the receipt is in the web view.
        buttonCetak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebView.createPrintDocumentAdapter(String) needs API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                    // The job name and the adapter's document name are both "Struk <code>".
                    // Default PrintAttributes leave paper size and printer to the system print
                    // dialog, and the adapter prints the web view's current content.
                    printManager.print("Struk " + kodepesanan, webViewStruk.createPrintDocumentAdapter("Struk " + kodepesanan),
                            new PrintAttributes.Builder().build());
                } else {
                    Toast.makeText(PrintActivity.this, "Cetak membutuhkan Android 5.0 atau lebih baru.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Started last, after the click listener exists, so the result's call to setEnabled always
        // finds the button fully wired.
        new GetStruk().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The receipt page: shop, order, one row per line (name, qty x price, amount), then subtotal,
     * shipping, voucher discount when there is one, and total. Server text is HTML-escaped.
     */
    public String getStruk(JSONObject json) throws JSONException {
        Rupiah rupiah = new Rupiah();
        StringBuilder html = new StringBuilder("<html><body style=\"font-family:monospace\">");
        // Each getString throws JSONException when its key is missing, which abandons the whole
        // page; onPostExecute catches that, and the web view stays empty.
        html.append("<h3>").append(TextUtils.htmlEncode(json.getString("namatoko"))).append("</h3><p>")
                .append(TextUtils.htmlEncode(json.getString("alamattoko"))).append("</p><p>")
                .append(TextUtils.htmlEncode(json.getString("kodepesanan"))).append("<br>")
                .append(TextUtils.htmlEncode(json.getString("waktu"))).append("<br>")
                .append(TextUtils.htmlEncode(json.getString("nama"))).append("<br>")
                .append(TextUtils.htmlEncode(json.getString("status"))).append("</p><table width=\"100%\">");
        JSONArray barang = json.getJSONArray("barang");
        for (int i = 0; i < barang.length(); i++) {
            JSONObject c = barang.getJSONObject(i);
            // Each item takes two rows: its name across both cells, then a baris row such as "2 x
            // <formatted harga>" on the left and the formatted subtotal on the right. baris
            // escapes its own arguments, so only the name is escaped here.
            html.append("<tr><td colspan=\"2\">").append(TextUtils.htmlEncode(c.getString("nama"))).append("</td></tr>")
                    .append(baris(c.getString("qty") + " x " + rupiah.toRupiah(c.getString("harga")), rupiah.toRupiah(c.getString("subtotal"))));
        }
        html.append(baris("Subtotal", rupiah.toRupiah(json.getString("subtotal"))));
        html.append(baris("Ongkos kirim (" + json.getString("kurir") + ")", rupiah.toRupiah(json.getString("ongkir"))));
        // This is a string comparison, so the voucher row is left out only for exactly "0"; any
        // other text, "0.00" included, adds a "- <amount>" row.
        if (!json.getString("potongan").equals("0")) {
            html.append(baris("Potongan voucher", "- " + rupiah.toRupiah(json.getString("potongan"))));
        }
        html.append(baris("TOTAL", rupiah.toRupiah(json.getString("total"))));
        return html.append("</table></body></html>").toString();
    }

    /**
     * Builds one two-cell table row with the label on the left and the amount right-aligned. Both
     * are HTML-escaped here, so callers pass raw text; text escaped beforehand would be escaped
     * twice.
     */
    static String baris(String kiri, String kanan) {
        return "<tr><td>" + TextUtils.htmlEncode(kiri) + "</td><td align=\"right\">" + TextUtils.htmlEncode(kanan) + "</td></tr>";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled here, so no menu item reaches
        // the default handling.
        return true;
    }

    /**
     * Posts username, email, kode (the member) and kodepesanan. The answer carries namatoko,
     * alamattoko, kodepesanan, waktu, status, nama, kurir, barang (nama, harga, qty, subtotal),
     * subtotal, ongkir, potongan and total.
     */
    class GetStruk extends AsyncTask<String, String, JSONObject> {

        /**
         * Each GetStruk instance is executed once, so each fetch gets its own parser.
         */
        JSONParser jsonParser = new JSONParser();

        /**
         * Any exception, or a null result from the parser, ends in null, which onPostExecute
         * reports as a connection failure.
         */
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("kodepesanan", kodepesanan);

                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/get_receipt", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // getInt and getString throw JSONException when "success" or "message" is
                    // missing. The catch below only logs it, so neither the receipt nor a toast
                    // appears.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        // The generated HTML is loaded as UTF-8 data with a null base URL, so the
                        // page has no origin of its own.
                        webViewStruk.loadDataWithBaseURL(null, getStruk(json), "text/html", "UTF-8", null);
                        buttonCetak.setEnabled(true);
                    } else {
                        Toast.makeText(PrintActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(PrintActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
