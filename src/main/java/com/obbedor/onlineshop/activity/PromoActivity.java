/*
 * Shows a shop promo banner page in a WebView and turns taps on its links into native screens of
 * the app. onCreate colors the action bar and status bar from the shop color in DataPref, sets up
 * the WebView, and loads a banner URL built from the shop username, the bannerId extra and the
 * member name. That URL is kept in a field so a swipe refresh reloads the same banner. Every link
 * tap goes through setAction, which matches the URL against the shop's own hosts and picks an
 * activity by path, so the WebView itself stays on the banner page. The swipe spinner also serves
 * as the page loading indicator.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PromoActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayoutWebViewPromo;
    DataPref dataPref;
    WebView webViewPromo;
    LinearLayout layoutLoading;
    /**
     * Banner URL set once in onCreate; the refresh listener reads it again, so a refresh reloads
     * the banner rather than any later page.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font must be set before setContentView so the inflated views pick it up
        // through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_promo);

        dataPref = new DataPref(this);

        // getColor is passed to Color.parseColor, so it must hold a color string such as
        // "#RRGGBB", or parseColor throws and the activity fails to start.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Info");

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Info"));

        // Status bar uses a darker shade of the shop color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            double per = 0.70;
            // Compound assignment casts the product back to int and truncates, so a channel of 255
            // becomes 178 (from 178.5) and 200 becomes 140.
            r *= per;
            g *= per;
            b *= per;
            col = Color.rgb(r, g, b);
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        // Hidden at once; loading is shown by the swipe spinner, which the WebViewClient callbacks
        // below switch on and off.
        layoutLoading.setVisibility(View.GONE);

        swipeRefreshLayoutWebViewPromo = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewPromo);

        webViewPromo = (WebView) findViewById(R.id.webViewPromo);

        webViewPromo.getSettings().setJavaScriptEnabled(true);
        webViewPromo.getSettings().setGeolocationEnabled(true);
        webViewPromo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webViewPromo.setWebChromeClient(new WebChromeClient() {
            // Shows the page's JavaScript confirm() as a native dialog. Returning true tells the
            // WebView the dialog handles the result. Because it cannot be cancelled by tapping
            // outside, the result is always settled by OK (confirm) or Cancel (cancel).
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
                return true;
            }
        });

        webViewPromo.setHorizontalScrollBarEnabled(false);
        webViewPromo.setVerticalScrollBarEnabled(false);

        webViewPromo.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(i);
            }
        });

        webViewPromo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Turns the spinner on for every page load, including loads not started by a
                // swipe, so it acts as the loading indicator.
                if(!swipeRefreshLayoutWebViewPromo.isRefreshing()) {
                    swipeRefreshLayoutWebViewPromo.setRefreshing(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(swipeRefreshLayoutWebViewPromo.isRefreshing()) {
                    swipeRefreshLayoutWebViewPromo.setRefreshing(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(swipeRefreshLayoutWebViewPromo.isRefreshing()) {
                    swipeRefreshLayoutWebViewPromo.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return setAction(uri);
            }

            public boolean setAction(Uri uri) {
                String url = uri.toString();
                String website = dataPref.getWebsite();
                String username = dataPref.getUsername();

                boolean shouldOverrideUrlLoading = true;

                if( url.startsWith("http://") || url.startsWith("https://")) {

                    if( url.startsWith("http://"+username+".storehost.example") ||
                            url.startsWith("http://"+username+".shopmirror.example") ||
                            url.startsWith("http://"+website) && website.length()>5 ||
                            url.startsWith("https://"+username+".storehost.example") ||
                            url.startsWith("https://"+username+".shopmirror.example") ||
                            url.startsWith("https://"+website) && website.length()>5
                            ) {

                        // Later checks win. The subdomain bases are checked last.
                        String full_address = "http://"+username+".storehost.example";

                        if( url.startsWith("http://"+website) && website.length()>5 ) {
                            full_address = "http://"+website;
                        }
                        if( url.startsWith("https://"+website) && website.length()>5 ) {
                            full_address = "https://"+website;
                        }

                        if( url.startsWith("https://"+username+".storehost.example") ) {
                            full_address = "https://"+username+".storehost.example";
                        }
                        if( url.startsWith("http://"+username+".shopmirror.example") ) {
                            full_address = "http://"+username+".shopmirror.example";
                        }
                        if( url.startsWith("https://"+username+".shopmirror.example") ) {
                            full_address = "https://"+username+".shopmirror.example";
                        }

                        String pages = url.replaceAll(full_address, "");
                        // Takes the two characters after the leading slash: "/p-12" gives "p-". A
                        // path shorter than 3 characters, such as "" or "/", gives "" and falls
                        // through to WebViewActivity.
                        String type = pages.length() >= 3 ? pages.substring(1, 3) : "";

                        shouldOverrideUrlLoading = true;

                        if (type.equals("p-")) {
                            // "/p-12" splits into ["/p", "12"], so page[1] is the product id; in
                            // "/p-12-baju" page[1] is still "12". With an empty id nothing opens,
                            // but the tap is still consumed.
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
                                String nama_kategori = "Produk";
                                i.putExtra("idkategori", page[1]);
                                i.putExtra("nama", nama_kategori);
                                startActivity(i);
                            }
                        } else if (type.equals("in")) {
                            String[] page = pages.split("-");

                            if (page.length > 1 && page[1].matches("[0-9]+")) {
                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                // Any path starting with "/in" lands here. "/info-3" opens banner
                                // 3; a non-numeric segment, as in "/info-kontak", opens nothing.
                                i.putExtra("bannerId", Integer.valueOf(page[1]));
                                startActivity(i);
                            }
                        } else if (type.equals("ak")) {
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
                            shouldOverrideUrlLoading = true;

                            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    } else {

                        if( url.startsWith("http://linkgate.example/go") ||
                                url.startsWith("https://linkgate.example/go") ||
                                url.startsWith("http://www.linkgate.example/go") ||
                                url.startsWith("https://www.linkgate.example/go")
                                ) {

                            shouldOverrideUrlLoading = true;

                            url = url.replace("http://www.linkgate.example/go?to=", "").replace("https://www.linkgate.example/go?to=", "")
                                    .replace("http://linkgate.example/go?to=", "").replace("https://linkgate.example/go?to=", "");

                            // Unlike the catch at the end of setAction, this startActivity has no
                            // ActivityNotFoundException handler.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(i);

                        } else {
                            shouldOverrideUrlLoading = true;

                            // Any other http(s) link opens inside the app's WebViewActivity, not
                            // an outside browser.
                            Intent i = new Intent(PromoActivity.this, WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    }

                } else {
                    // Schemes other than http(s), such as tel: or mailto:, are handed to the
                    // system; with no app for them, the user stays on the page.
                    shouldOverrideUrlLoading = true;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) { }
                }

                return shouldOverrideUrlLoading;
            }
        });

        webViewPromo.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(i);
            }
        });

        // Defaults to banner 1 when the activity is started without a bannerId extra, for example
        // from outside the "/in" route above.
        int bannerId = getIntent().getIntExtra("bannerId", 1);

        // Only the member name is URL-encoded; the username and banner id go into the query as
        // they are.
        url = "https://api.vendor.example/data/banner/?idtoko="+dataPref.getUsername()+"&banner="+bannerId+"&nama="+Uri.encode(dataPref.getMemberNama());

        webViewPromo.loadUrl(url);

        swipeRefreshLayoutWebViewPromo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Each swipe reloads the banner URL, and onPageFinished or onReceivedError then
                // turns the spinner off.
                webViewPromo.loadUrl(url);
            }
        });

    }

    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item is passed on to the superclass. Only home
        // (the up arrow) acts, and it closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }

        return true;
    }

    @Override
    protected void onStop() {
        // clearCache(true) also deletes the disk cache, so the banner is fetched from the network
        // again on the next load.
        webViewPromo.clearCache(true);
        super.onStop();
    }
}
