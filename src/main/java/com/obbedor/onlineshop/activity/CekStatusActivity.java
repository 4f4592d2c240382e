/*
 * Shows one order's detail and status in a WebView. The page is loaded from a backend endpoint
 * using the order code and the member email and code stored in DataPref. onCreate colours the
 * action bar, status bar and button strip from the DataPref colour, reads intent extras that
 * decide which buttons appear and whether the page loads, then sets up the WebView clients. Page
 * starts, page finishes, errors and swipes all drive the one SwipeRefreshLayout spinner, while
 * link taps go through setAction. The order code in kodepesanan is reused by refresh, payment
 * confirmation and both print options.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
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
import android.view.LayoutInflater;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CekStatusActivity extends AppCompatActivity {

    WebView webViewStatus;
    /**
     * Order code read from the "kodepesanan" extra; getStatus on refresh, the confirmation screen
     * and both print options all read it from here.
     */
    String kodepesanan;
    SwipeRefreshLayout swipeRefreshLayoutWebViewStatus;
    /**
     * Set from the "pesanan" extra; when true, onBackPressed opens MainFragmentActivity before
     * closing this screen.
     */
    boolean fromPesanan = false;

    Button buttonKonfirmasiPembayaran;
    LinearLayout layoutLoading, layoutButton;

    ImageButton imageButtonHubungi, imageButtonChat, imageButtonPrint;

    String kode;

    TextView textViewResi;
    TextView textViewStatus;

    AlertDialog alertDialog;
    DataPref dataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView inflates the layout, and
        // attachBaseContext wraps the context for the same font library.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.font_default)).setFontAttrId(R.attr.fontPath).build());


        setContentView(R.layout.activity_cek_status);
        dataPref=new DataPref(this);
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed, and the same string is parsed again for the status bar and button strip.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar=new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Detail Pesanan"));

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // status bar uses the theme colour darkened to 70%
            int col=Color.parseColor(dataPref.getColor());
            int r=Color.red(col);
            int b=Color.blue(col);
            int g=Color.green(col);
            // Each channel is truncated after scaling, e.g. 200 becomes 140 and 255 becomes 178
            // (178.5 cut down).
            r=(int)(r*0.7);
            g=(int)(g*0.7);
            b=(int)(b*0.7);
            col=Color.rgb(r,g,b);
            Window window=getWindow();
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, so this flag must be added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        buttonKonfirmasiPembayaran = (Button) findViewById(R.id.buttonKonfirmasiPembayaran);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);
        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        layoutButton.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        webViewStatus = (WebView) findViewById(R.id.webViewStatus);
        swipeRefreshLayoutWebViewStatus = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewStatus);
        imageButtonHubungi = (ImageButton) findViewById(R.id.imageButtonHubungi);
        imageButtonChat = (ImageButton) findViewById(R.id.imageButtonChat);
        imageButtonPrint = (ImageButton) findViewById(R.id.imageButtonPrint);
        // The chat button is shown only when getMenuChat returns a non-zero value.
        if(dataPref.getMenuChat()==0){
            imageButtonChat.setVisibility(View.GONE);
        }else{
            imageButtonChat.setVisibility(View.VISIBLE);
        }

        imageButtonHubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CekStatusActivity.this, HubungiActivity.class);
                startActivity(intent);
            }
        });

        imageButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CekStatusActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });

        imageButtonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrintPopUp();
            }
        });


        Intent i = getIntent();


        // With the "pemberitahuan" flag, the page loads only if a non-empty code was passed,
        // otherwise the WebView stays blank; without the flag the code is loaded whatever its
        // value.
        boolean pemberitahuan = i.getBooleanExtra("pemberitahuan",false);
        if(pemberitahuan){
            kodepesanan=i.getStringExtra("kodepesanan");
            if(kodepesanan != null && !kodepesanan.equals("")){
                getStatus(kodepesanan);
            }
        }else{
            kodepesanan = i.getStringExtra("kodepesanan");
            getStatus(kodepesanan);
        }


        // Both extras default to false, so the confirmation and print buttons stay hidden unless
        // the caller asks for them.
        boolean needConfirmation = i.getBooleanExtra("konfirmasi", false);
        if (!needConfirmation) {
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
        } else {
            buttonKonfirmasiPembayaran.setVisibility(View.VISIBLE);
        }

        boolean canPrint = i.getBooleanExtra("print",false);
        if (!canPrint) {
            imageButtonPrint.setVisibility(View.GONE);
        } else {
            imageButtonPrint.setVisibility(View.VISIBLE);
        }

        fromPesanan = i.getBooleanExtra("pesanan", false);


        buttonKonfirmasiPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the order code and a fromStatus marker are passed; this screen stays on the
                // back stack beneath KonfirmasiActivity.
                Intent i = new Intent(CekStatusActivity.this, KonfirmasiActivity.class);
                i.putExtra("fromStatus", true);
                i.putExtra("kodepesanan", kodepesanan);
                startActivity(i);
            }
        });

        // JavaScript is enabled so the status page's scripts run; their confirm() calls are
        // answered by the chrome client set below.
        webViewStatus.getSettings().setJavaScriptEnabled(true);
        webViewStatus.getSettings().setGeolocationEnabled(true);
        webViewStatus.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewStatus.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the dialog is handled here, and the page's
                // script waits until confirm or cancel is called; setCancelable(false) forces a
                // tap on one of the two buttons, so the result is always resolved.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
                        .setMessage(message).setCancelable(false)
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
                builder.show();
                return true;
            }
        });

        webViewStatus.setHorizontalScrollBarEnabled(false);
        webViewStatus.setVerticalScrollBarEnabled(false);


        webViewStatus.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the WebView; the URL is handed to whichever app
                // answers ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        webViewStatus.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This shows the spinner for loads not started by a swipe, such as the first
                // getStatus. The check avoids restarting an animation that is already running.
                // A new load also shows the WebView again, which an earlier error hid.
                webViewStatus.setVisibility(View.VISIBLE);
                if (!swipeRefreshLayoutWebViewStatus.isRefreshing()) {
                    swipeRefreshLayoutWebViewStatus.setRefreshing(true);
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any reported error hides the WebView and shows a toast saying the server cannot
                // be reached; the next onPageStarted makes it visible again.
                webViewStatus.setVisibility(View.GONE);
                Toast.makeText(CekStatusActivity.this, "Tidak dapat terhubung ke server.", Toast.LENGTH_LONG).show();
                if (swipeRefreshLayoutWebViewStatus.isRefreshing()) {
                    swipeRefreshLayoutWebViewStatus.setRefreshing(false);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spinner at the end of every load, whether the swipe or onPageStarted
                // turned it on.
                if (swipeRefreshLayoutWebViewStatus.isRefreshing()) {
                    swipeRefreshLayoutWebViewStatus.setRefreshing(false);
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


            // "selesai" links close the screen, map/tracking links go to an external app,
            // everything else opens in WebViewActivity
            public boolean setAction(Uri uri){

                String url=uri.toString();
                boolean override=true;
                // A URL such as ".../pesanan/selesai/" matches the second test and closes this
                // screen instead of loading.
                if (url.endsWith("selesai") || url.endsWith("selesai/") || url.endsWith("/selesai/index.php")) {
                    override=true;
                    finish();
                } else if (url.startsWith("http://goto") || url.startsWith("http://maps") || url.startsWith("http://cekresi") || url.endsWith("cek=resi") || url.endsWith("resi")) {
                    override=true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }else {
                    // Every other link, including ordinary navigation within the page, opens in
                    // WebViewActivity. The status page itself never navigates away, and the
                    // loadUrl in getStatus does not pass through this method.
                    override=true;
                    Intent i = new Intent(CekStatusActivity.this, WebViewActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
                // Always true, so the WebView never loads a tapped URL itself.
                return override;
            }
        });

        swipeRefreshLayoutWebViewStatus.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads with the same code; the spinner is already running, so
                // onPageStarted leaves it alone.
                getStatus(kodepesanan);
            }
        });


    }

    public void showPrintPopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog provides the container once setView is
        // applied.
        final View dialogView = inflater.inflate(R.layout.layout_print_option, null);
        dialogBuilder.setView(dialogView);

        // Held in a final local so both button listeners can dismiss the dialog after starting
        // their target.
        final AlertDialog printDialog = dialogBuilder.create();

        Button buttonPrintPDF=(Button) dialogView.findViewById(R.id.buttonPrintPDF);
        Button buttonPrintStruk=(Button) dialogView.findViewById(R.id.buttonPrintStruk);

        buttonPrintPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Intent.ACTION_VIEW);
                // Builds the export URL with the same three query values as getStatus, each
                // percent-encoded, and opens it outside the app through ACTION_VIEW.
                i.setData(Uri.parse("https://shop-portal.example/ekspor/pesanan?kode="+Uri.encode(kodepesanan)+"&e="+Uri.encode(dataPref.getMemberEmail())+"&k="+Uri.encode(String.valueOf(dataPref.getMemberKode()))));
                startActivity(i);
                printDialog.dismiss();
            }
        });

        buttonPrintStruk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(CekStatusActivity.this, PrintActivity.class);
                // PrintActivity receives only the order code and looks up everything else on its
                // own.
                i.putExtra("kodepesanan",kodepesanan);
                startActivity(i);
                printDialog.dismiss();
            }
        });

        printDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the font library apply fonts while this activity's views
        // are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void getStatus(String kode) {
        // Each query value is percent-encoded, so a code containing a space or "&" stays one
        // parameter, e.g. "A B" becomes "A%20B"; the member code is turned into text with
        // String.valueOf first.
        webViewStatus.loadUrl("https://app-backend.example/api/client_api_v2/status2?kode="+Uri.encode(kode)+"&e="+Uri.encode(dataPref.getMemberEmail())+"&k="+Uri.encode(String.valueOf(dataPref.getMemberKode())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is acted on, but returning true marks every item as
        // consumed.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the order flow, the main screen is started before
        // finishing, so the user lands there rather than on the previous activity.
        if (fromPesanan) {
            Intent i = new Intent(CekStatusActivity.this, MainFragmentActivity.class);
            startActivity(i);
        }
        finish();

    }

    @Override
    protected void onStop() {
        // Passing true also deletes the WebView's disk cache whenever the screen stops, so the
        // next load fetches the status again instead of reusing a stored copy.
        webViewStatus.clearCache(true);
        super.onStop();
    }
}
