/*
 * Shows the shop's contact screen: a WebView with the shop's contact page and up to four contact
 * buttons. Every link the page follows goes through setAction, which sends the shop's own links to
 * native screens, opens the target of redirect links in an outside app, shows other web links in
 * WebViewActivity and gives other schemes to whatever app handles them. Each button shows only
 * when its stored value in DataPref is not empty; it either opens an outside app or copies the
 * value through copyData. onStop clears the WebView cache every time the screen stops.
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
import android.widget.Button;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HubungiActivity extends AppCompatActivity {

    DataPref dataPref;

    WebView webViewHubungi;
    /**
     * Each button's text is its stored contact value.
     */
    Button buttonBBM, buttonSMS, buttonWA, buttonLINE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_hubungi);

        dataPref = new DataPref(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Hubungi Kami");
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Hubungi"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col); int b = Color.blue(col); int g = Color.green(col);
            col = Color.rgb((int) (r*0.7), (int) (g*0.7), (int) (b*0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        buttonBBM=(Button) findViewById(R.id.buttonBBM);
        buttonSMS=(Button) findViewById(R.id.buttonSMS);
        buttonWA=(Button) findViewById(R.id.buttonWA);
        buttonLINE=(Button) findViewById(R.id.buttonLINE);

        webViewHubungi =(WebView) findViewById(R.id.webViewHubungi);
        // JavaScript, geolocation and script-opened windows are on for the contact page; pinch
        // zoom works without the on-screen zoom buttons.
        webViewHubungi.getSettings().setJavaScriptEnabled(true);
        webViewHubungi.getSettings().setGeolocationEnabled(true);
        webViewHubungi.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewHubungi.getSettings().setBuiltInZoomControls(true);
        webViewHubungi.getSettings().setDisplayZoomControls(false);
        webViewHubungi.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                // Shows the page's confirm() as a native dialog that cannot be dismissed, so the
                // page always gets result.confirm or result.cancel back. Returning true tells the
                // WebView the dialog is handled here.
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
                return true;
            }
        });

        webViewHubungi.setHorizontalScrollBarEnabled(false);
        webViewHubungi.setVerticalScrollBarEnabled(false);

        webViewHubungi.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download is not saved inside the WebView; its URL is handed to an outside app.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewHubungi.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) { }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) { }

            @Override
            public void onPageFinished(WebView view, String url) { }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return setAction(uri); // to get current page url
            }

            // Shop links open native screens, redirect links and other schemes go to external apps, anything else opens in WebViewActivity
            public boolean setAction(Uri uri) {
                String url = uri.toString();
                // The custom domain and the store username from preferences decide which URLs
                // count as the shop's own.
                String host = dataPref.getWebsite();
                String username = dataPref.getUsername();
                if ( url.startsWith("http://") || url.startsWith("https://") ) {
                    String full_address = "http://"+ username +".shopsite.example";
                    // The custom host counts only when it is longer than five characters, here and
                    // in the shop-link test below.
                    if(url.startsWith("http://"+ host) && host.length() > 5) {
                        full_address = "http://"+ host;
                    }
                    if(url.startsWith("https://"+ host) && host.length() > 5) {
                        full_address = "https://"+ host;
                    }
                    if(url.startsWith("https://"+ username +".shopsite.example")) {
                        full_address = "https://"+ username +".shopsite.example";
                    }
                    if(url.startsWith("http://"+ username +".storefront.example")) {
                        full_address = "http://"+ username +".storefront.example";
                    }
                    if(url.startsWith("https://"+ username +".storefront.example")) {
                        full_address = "https://"+ username +".storefront.example";
                    }

                    // The same prefixes as above, combined, decide whether the link is a shop link
                    // and is routed to a native screen.
                    if (url.startsWith("http://"+ username +".shopsite.example") || url.startsWith("http://"+ username +".storefront.example") || ((url.startsWith("http://"+ host)) && host.length() > 5)  || url.startsWith("https://"+ username +".shopsite.example")  || url.startsWith("https://"+ username +".storefront.example")  || ((url.startsWith("https://"+ host)) && host.length() > 5)) {
                        // Takes the prefix away to leave the path, e.g. "/p-12".
                        String pages = url.replaceAll(full_address,"");
                        // The two characters after the leading slash, e.g. "/p-123" gives "p-";
                        // a shorter path such as the home page gives "".
                        String type = pages.length() >= 3 ? pages.substring(1,3) : "";
                        if (type.equals("p-")) {
                            // Splits on hyphens, so "/p-12" gives "/p" and "12", and "/p-12-nama"
                            // still gives "12" as the id. A link with nothing after the hyphen
                            // opens nothing.
                            String[] page = pages.split("-");
                            if(page.length > 1 && !page[1].equals("")){
                                Intent i = new Intent(getApplicationContext(), BarangActivity.class);
                                i.putExtra("idbarang", page[1]);
                                startActivity(i);
                            }
                        }else if (type.equals("k-")) {
                            String[] page = pages.split("-");
                            if(page.length > 1 && !page[1].equals("")){
                                Intent i = new Intent(getApplicationContext(), KategoriActivity.class);
                                // The URL carries only the category id, so the screen gets a fixed
                                // title.
                                String nama_kategori = "Produk";
                                i.putExtra("idkategori", page[1]);
                                i.putExtra("nama", nama_kategori);
                                startActivity(i);
                            }
                        }else if (type.equals("in")) {
                            String[] page = pages.split("-");
                            // Only a numeric id opens a banner; "/info" or "/info-kontak" is
                            // left alone.
                            if(page.length > 1 && page[1].matches("[0-9]+")){
                                Intent i = new Intent(getApplicationContext(), PromoActivity.class);
                                i.putExtra("bannerId", Integer.valueOf(page[1]));
                                startActivity(i);
                            }
                        }else if (type.equals("ak")) {
                            Intent i = new Intent(getApplicationContext(), AccountActivity.class);
                            startActivity(i);
                        }else if (pages.equals("/tentang")) {
                            Intent i = new Intent(getApplicationContext(), TentangActivity.class);
                            startActivity(i);
                        }else if (pages.equals("/pembayaran")) {
                            Intent i = new Intent(getApplicationContext(), PembayaranActivity.class);
                            startActivity(i);
                        }else if (pages.equals("/pengiriman")) {
                            Intent i = new Intent(getApplicationContext(), CekOngkirActivity.class);
                            startActivity(i);
                        }else if (pages.equals("/testimoni")) {
                            Intent i = new Intent(getApplicationContext(), TestimoniActivity.class);
                            startActivity(i);
                        }else if (pages.equals("/hubungi")) {
                            Intent i = new Intent(getApplicationContext(), HubungiActivity.class);
                            startActivity(i);
                        }else {
                            // A shop path with no native screen opens in WebViewActivity with the
                            // full URL.
                            Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("url", url);
                            startActivity(i);
                        }
                    }else if (url.startsWith("http://applink.example/go") || url.startsWith("https://applink.example/go") || url.startsWith("http://www.applink.example/go") || url.startsWith("https://www.applink.example/go")) {
                        // Cuts the redirect prefix up to "to=", so what follows is opened as the
                        // target by an outside app.
                        url = url.replace("http://www.applink.example/go?to=","").replace("https://www.applink.example/go?to=","").replace("http://applink.example/go?to=","").replace("https://applink.example/go?to=","");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }else {
                        // Web links to other hosts stay in the app's own web screen.
                        Intent i = new Intent(HubungiActivity.this, WebViewActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    }
                } else {
                    // Non-http schemes go to whatever app handles them; with none, the user
                    // stays on the page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) { }
                }

                // Always true, so the WebView never navigates by itself.
                return true;

            }

        });

        webViewHubungi.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // The store username goes in as the store id, and the member name is passed through
        // Uri.encode so spaces and symbols stay inside the query value.
        String urlHubungi = "https://os.shopbuilder.example/data/hubungi/?idtoko="+dataPref.getUsername()+"&nama="+Uri.encode(dataPref.getMemberNama());
        webViewHubungi.loadUrl(urlHubungi);

        // An empty stored value hides the button and attaches no listener.
        if(dataPref.getBbm().equals("")){ buttonBBM.setVisibility(View.GONE); }else{
            buttonBBM.setVisibility(View.VISIBLE);
            buttonBBM.setText(dataPref.getBbm());
            buttonBBM.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The PIN is copied before the bbmi: link is opened, so it is already on the
                    // clipboard whatever the link does, also when no app opens the link.
                    copyData("PIN BBM", dataPref.getBbm());
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("bbmi://"+dataPref.getBbm()));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) { }
                }
            });
        }

        if(dataPref.getSms().equals("")){ buttonSMS.setVisibility(View.GONE); }else{
            buttonSMS.setVisibility(View.VISIBLE);
            buttonSMS.setText(dataPref.getSms());
            buttonSMS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Spaces are removed before building the sms: URI, so "12 34" becomes "1234".
                    String phone = dataPref.getSms().replace(" ", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null)));
                }
            });
        }

        if(dataPref.getWa().equals("")){ buttonWA.setVisibility(View.GONE); }else{
            buttonWA.setVisibility(View.VISIBLE);
            buttonWA.setText(dataPref.getWa());
            buttonWA.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The stored number is put into the phone query parameter as it is.
                    i.setData(Uri.parse("https://api.whatsapp.com/send?phone="+dataPref.getWa()));
                    startActivity(i);
                }
            });
        }

        if(dataPref.getLine().equals("")){ buttonLINE.setVisibility(View.GONE); }else{
            buttonLINE.setVisibility(View.VISIBLE);
            buttonLINE.setText(dataPref.getLine());
            buttonLINE.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This button only copies the id and opens no app.
                    copyData("ID LINE", dataPref.getLine());
                }
            });
        }
    }

    /**
     * Puts id on the clipboard and confirms with a toast naming title. From Honeycomb on, the
     * content clipboard takes a clip labelled with title; older versions set plain text on the
     * text clipboard, where the label is not used.
     */
    public void copyData(String title, String id){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(title, id);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(id);
        }
        Toast.makeText(getApplicationContext(), title + " telah disalin.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated later get the font set by initDefault in
        // onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Passing true drops the disk cache as well as memory, each time the screen stops.
        webViewHubungi.clearCache(true);
        super.onStop();
    }
}
