/*
 * An in-app browser: onCreate themes the bars, sets up a WebView with JavaScript, geolocation and
 * script-opened windows, and loads getUrl(). Subclasses change the title and address by overriding
 * getJudul and getUrl, which onCreate calls; PembayaranActivity does this. A WebViewClient shows
 * the loading layout from page start to page finish and hides both the loader and the page on a
 * load error. A WebChromeClient answers the page's confirm() dialogs, and downloads go to another
 * app through ACTION_VIEW.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * In-app browser for ordinary pages: loads the "url" extra, and links stay in this WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    DataPref dataPref;
    WebView webViewHalaman;
    LinearLayout layoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_web_view);

        // Must be assigned before getUrl() runs below, because subclasses such as
        // PembayaranActivity read dataPref inside getUrl.
        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        // getJudul is overridable, so a subclass's title is shown here.
        getSupportActionBar().setTitle(customActionBar.setActionBar(getJudul()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col); int b = Color.blue(col); int g = Color.green(col);
            // Status bar uses the shop colour darkened to 70% per channel.
            col = Color.rgb((int) (r*0.7), (int) (g*0.7), (int) (b*0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

        webViewHalaman = (WebView) findViewById(R.id.webViewHalaman);
        WebSettings webSettingHalaman = webViewHalaman.getSettings();
        webSettingHalaman.setJavaScriptEnabled(true);
        webSettingHalaman.setGeolocationEnabled(true);
        webSettingHalaman.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewHalaman.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The page's confirm() gets its answer from this non-cancelable dialog.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.show();
                // Returning true tells the WebView that the app shows the dialog itself; the
                // script waits until confirm or cancel is called.
                return true;
            }
        });
        webViewHalaman.setHorizontalScrollBarEnabled(false);
        webViewHalaman.setVerticalScrollBarEnabled(false);
        // Downloads are handed to an external app.
        webViewHalaman.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download URL is opened by whichever app handles it; with no such app,
                // startActivity throws ActivityNotFoundException.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewHalaman.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                // Fires for each page load, links followed inside the WebView included, so the
                // loader reappears for every navigation.
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                webViewHalaman.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                layoutLoading.setVisibility(View.GONE);
            }
        });
        // getUrl is resolved here, after the settings and clients are in place, so the first page
        // load is already tracked by the loader.
        webViewHalaman.loadUrl(getUrl());
    }

    /**
     * Default title; subclasses override it.
     */
    protected String getJudul() {
        return "Halaman";
    }

    protected String getUrl() {
        // The "url" intent extra; null when the extra is absent.
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
