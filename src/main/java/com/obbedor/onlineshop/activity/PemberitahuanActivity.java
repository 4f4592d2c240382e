/*
 * Shows a notification page for the logged-in member in a WebView and sends every link tapped on
 * it to a native screen, an external app or WebViewActivity. onCreate applies the stored theme
 * color to the action bar and a darker shade to the status bar, configures the WebView, and loads
 * a URL built from the stored username and member name. The same url field is reloaded on pull to
 * refresh. The WebViewClient switches the swipe-refresh spinner on page start, finish and error,
 * and both shouldOverrideUrlLoading overloads go through setAction, which picks the target from
 * the URL's host prefix and path. The inner AsyncTask GetPemberitahuan, when executed, fetches
 * notification text as JSON and renders it into textViewPemberitahuan.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PemberitahuanActivity extends AppCompatActivity {

    WebView webViewPemberitahuan;
    SwipeRefreshLayout swipeRefreshLayoutWebViewPemberitahuan;
    TextView textViewPemberitahuan;
    /**
     * Page address built in onCreate and kept in a field so the pull-to-refresh listener reloads
     * exactly the same page.
     */
    String url;
    DataPref dataPref;
    NotificationPref notificationPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is registered before setContentView so the views inflated from the
        // layout pick it up through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pemberitahuan);
        dataPref = new DataPref(this);

        notificationPref = new NotificationPref(this);
        // The flag is cleared every time this screen is created, whether or not the page then
        // loads.
        notificationPref.setPrefNotification(false);

        // getColor must return a string Color.parseColor accepts, such as "#FF8040"; any other
        // string makes parseColor throw IllegalArgumentException here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pemberitahuan");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // This second setTitle replaces the plain "Pemberitahuan" title with whatever
        // CustomActionBar builds from "Notifikasi".
        getSupportActionBar().setTitle(customActionBar.setActionBar("Notifikasi"));

        // The status bar gets the theme color with each channel scaled to 70% and truncated: for
        // #FF8040, red 255 becomes 178, green 128 becomes 89 and blue 64 becomes 44.
        // setStatusBarColor needs API 21, hence the version check, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint that color.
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

        textViewPemberitahuan = (TextView) findViewById(R.id.textViewPemberitahuan);
        swipeRefreshLayoutWebViewPemberitahuan = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewPemberitahuan);

        webViewPemberitahuan = (WebView) findViewById(R.id.webViewPemberitahuan);
        // JavaScript, geolocation and script-opened windows are enabled so the loaded page can run
        // its own scripts; its confirm() calls go to the chrome client below.
        webViewPemberitahuan.getSettings().setJavaScriptEnabled(true);
        webViewPemberitahuan.getSettings().setGeolocationEnabled(true);
        webViewPemberitahuan.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewPemberitahuan.setWebChromeClient(new WebChromeClient(){
            // Returning true tells the WebView that the app shows the dialog itself. Because the
            // dialog is not cancelable, the page script waits until OK calls confirm() or Cancel
            // calls cancel(), which the page sees as true or false.
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.show();
                return true;
            }
        });
        webViewPemberitahuan.setHorizontalScrollBarEnabled(false);
        webViewPemberitahuan.setVerticalScrollBarEnabled(false);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webViewPemberitahuan.getSettings().setBuiltInZoomControls(true);
        webViewPemberitahuan.getSettings().setDisplayZoomControls(false);
        webViewPemberitahuan.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewPemberitahuan.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(!swipeRefreshLayoutWebViewPemberitahuan.isRefreshing()){
                    swipeRefreshLayoutWebViewPemberitahuan.setRefreshing(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error clears the spinner, just as a finished page does below.
                if(swipeRefreshLayoutWebViewPemberitahuan.isRefreshing()){
                    swipeRefreshLayoutWebViewPemberitahuan.setRefreshing(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(swipeRefreshLayoutWebViewPemberitahuan.isRefreshing()){
                    swipeRefreshLayoutWebViewPemberitahuan.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Uri uri = Uri.parse(url);
                return setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                return setAction(uri);
            }

            // Every branch leaves override true, so the WebView never loads a tapped link itself;
            // each link opens a screen, another app or WebViewActivity instead. Links under the
            // shop's own hosts (username plus .storesite.example or .webstore.example, or the
            // stored website when it is longer than five characters) are mapped to native screens
            // by their path.
            public boolean setAction(final Uri uri){
                // This local url shadows the activity's url field, so the page address used for
                // refresh is left unchanged.
                String url = uri.toString();
                String website = dataPref.getWebsite();
                String name = dataPref.getUsername();
                boolean override = true;
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (url.startsWith("http://" + name + ".storesite.example") ||
                            url.startsWith("http://" + name + ".webstore.example") ||
                            (url.startsWith("http://" + website) && website.length() > 5) ||
                            url.startsWith("https://" + name + ".storesite.example") ||
                            url.startsWith("https://" + name + ".webstore.example") ||
                            (url.startsWith("https://" + website) && website.length() > 5)) {
                        // locate is the host prefix to strip from the link. It starts as the http
                        // storesite form, and each later matching check overwrites it, so when
                        // several prefixes match, the last one tested wins.
                        String locate = "http://" + name + ".storesite.example";
                        if (url.startsWith("http://" + website) && website.length() > 5) {
                            locate = "http://" + website;
                        }
                        if (url.startsWith("https://" + website) && website.length() > 5) {
                            locate = "https://" + website;
                        }
                        if (url.startsWith("https://" + name + ".storesite.example")) {
                            locate = "https://" + name + ".storesite.example";
                        }
                        if (url.startsWith("http://" + name + ".webstore.example")) {
                            locate = "http://" + name + ".webstore.example";
                        }
                        if (url.startsWith("https://" + name + ".webstore.example")) {
                            locate = "https://" + name + ".webstore.example";
                        }

                        String pages = url.replaceAll(locate, "");
                        String type = pages.length() >= 3 ? pages.substring(1, 3) : "";
                        if (type.equals("p-")) {
                            // Splitting "/p-123-baju" on "-" yields "/p", "123" and "baju", so
                            // page[1] is the product id. "/p-" splits into one part and opens
                            // nothing.
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), BarangActivity.class);
                                i.putExtra("idbarang", page[1]);
                                startActivity(i);
                            }
                        } else if (type.equals("k-")) {
                            String[] page = pages.split("-");
                            if (page.length > 1 && !page[1].equals("")) {
                                Intent i = new Intent(getApplicationContext(), KategoriActivity.class);
                                i.putExtra("idkategori", page[1]);
                                // The category screen always gets the fixed name "Produk", because
                                // the URL carries only the category id.
                                String nama_kategori = "Produk";
                                i.putExtra("nama", nama_kategori);
                                startActivity(i);
                            }
                        } else if (type.equals("in")) {
                            String[] page = pages.split("-");
                            // Only an all-digit second part reaches Integer.valueOf: "/in-7"
                            // passes bannerId 7, while "/index" splits into one part and does
                            // nothing.
                            if (page.length > 1 && page[1].matches("[0-9]+")) {
                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                i.putExtra("bannerId", Integer.valueOf(page[1]));
                                startActivity(i);
                            }
                        } else if (type.equals("ak")) {
                            // Any path whose second and third characters are "ak" opens the
                            // account screen, with no further check.
                            Intent i = new Intent(getApplicationContext(), AccountActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/tentang")) {
                            Intent i = new Intent(getApplicationContext(), TentangActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/pembayaran")) {
                            Intent i = new Intent(getApplicationContext(), PembayaranActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/pengiriman")) {
                            Intent i = new Intent(getApplicationContext(), CekOngkirActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/testimoni")) {
                            Intent i = new Intent(getApplicationContext(), TestimoniActivity.class);
                            startActivity(i);
                        } else if (pages.equals("/hubungi")) {
                            Intent i = new Intent(getApplicationContext(), HubungiActivity.class);
                            startActivity(i);
                        } else {
                            override = true;
                            // open normal webview
                            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    } else {
                        // open other apps
                        if (url.startsWith("http://applink.example/go") ||
                                url.startsWith("https://applink.example/go") ||
                                url.startsWith("http://www.applink.example/go") ||
                                url.startsWith("https://www.applink.example/go")
                                ) {
                            override = true;
                            url = url.replace("http://www.applink.example/go?to=", "");
                            url = url.replace("https://www.applink.example/go?to=", "");
                            url = url.replace("http://applink.example/go?to=", "");
                            url = url.replace("https://applink.example/go?to=", "");
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } else {
                            override = true;
                            // open normal webview
                            Intent i = new Intent(PemberitahuanActivity.this, WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    }
                } else {
                    // open other apps; with none for this link, stay on the page
                    override = true;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) { }
                }
                return override;
            }
        });

        // The WebView does not fetch downloads itself; each download URL is handed to whatever app
        // handles ACTION_VIEW for that address.
        webViewPemberitahuan.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Only the member name is URI-encoded; the username goes into the query exactly as stored.
        url = "https://os.shopbackend.example/data/pemberitahuan/?idtoko="+dataPref.getUsername()+"&nama="+Uri.encode(dataPref.getMemberNama());
        webViewPemberitahuan.loadUrl(url);

        // A pull reloads the same page, and onPageStarted and onPageFinished above switch the
        // spinner on and off.
        swipeRefreshLayoutWebViewPemberitahuan.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webViewPemberitahuan.loadUrl(url);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font configured in onCreate to
        // inflated text views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity; every other item is also reported as handled by returning
        // true.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Passing true also deletes the WebView's disk cache, so the next visit fetches the page
        // from the network again.
        webViewPemberitahuan.clearCache(true);
        super.onStop();
    }

    /**
     * When executed, posts the stored username to the notification API and shows the returned body
     * as text; it reads no arguments.
     */
    class GetPemberitahuan extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            try {
                // Building Parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                // Any exception from the request leaves json null, which onPostExecute treats as
                // no answer.
                json = jsonParser.makeHttpRequest("https://os.shopbackend.example/api/client_api_v2/get_notification", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // Checking for SUCCESS TAG
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        JSONObject pemberitahuan = json.getJSONObject("pemberitahuan");
                        String html = pemberitahuan.getString("body");
                        // Newlines become an escaped br tag so they survive the first
                        // Html.fromHtml pass as literal text: "Halo\nDunia" becomes
                        // "Halo&lt;br/&gt;Dunia", the first pass yields the string
                        // "Halo<br/>Dunia", and the second pass in setText shows two lines. Tags
                        // already present in the body are interpreted by the first pass.
                        html = html.replace("\n", "&lt;br/&gt;");
                        Spanned textHtml = Html.fromHtml(html);
                        String textPemberitahuan = textHtml.toString();
                        textViewPemberitahuan.setText(Html.fromHtml(textPemberitahuan));

                    } else if (success == 0) {
                        // A success value other than 1 or 0 shows nothing.
                        Toast.makeText(PemberitahuanActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result starts a fresh task with no arguments, so the request repeats
                // until some JSON comes back.
                new GetPemberitahuan().execute();
            }
        }

    }
}
