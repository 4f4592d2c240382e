/*
 * Shows the order-completion screen. onCreate reads the order details from the launching Intent's
 * extras, fills the text views with them, and wires tap handlers that either copy a value through
 * copyData or open a messaging app. Two WebViews load store-specific pages built from the username
 * saved in DataPref, and both share one loading overlay: a page start shows it, and a page finish
 * or error hides it. The action bar, status bar and confirmation-button colours all come from the
 * DataPref color string. Leaving by back or by the home arrow starts MainFragmentActivity and
 * finishes this activity rather than returning to the previous screen.
 */
package com.obbedor.onlineshop.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.text.Html;
import android.text.Spanned;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.Rupiah;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FinishActivity extends AppCompatActivity {

    LinearLayout layoutKonfirmasi, layoutPembayaran, layoutButtonKonfirmasi, layoutLoading;
    Button buttonKonfirmasi, buttonBBM, buttonSMS, buttonWA, buttonLINE;
    TextView textViewKode, textViewMessage, textViewContactMessage, textViewPembayaran, textViewTotalBayar;
    /**
     * Filled from Intent extras in onCreate; the anonymous click listeners read these fields when
     * tapped, so they always see the values from the launching Intent.
     */
    String message, contactMessage, kode, sms, bbm, wa, line, pembayaran, totalbayar, kurir;
    WebView webViewPembayaran, webViewHubungi;
    DataPref dataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the process-wide default Calligraphy font before setContentView, so views inflated
        // from the layout get it through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_finish);

        dataPref = new DataPref(FinishActivity.this);
        // The color preference must be a string Color.parseColor accepts, such as "#RRGGBB"; any
        // other value throws IllegalArgumentException here and again at each later parse.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pemesanan Berhasil"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status-bar colouring exists only from API 21, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Darkens each channel to 70%, and the int cast truncates toward zero; for example
            // #FF8040 (255, 128, 64) becomes (178, 89, 44).
            col = Color.rgb((int)(r * 0.7), (int)(g * 0.7), (int)(b * 0.7));
            Window window = getWindow();
            // setStatusBarColor has no visible effect unless the window draws the system bar
            // backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutKonfirmasi = (LinearLayout) findViewById(R.id.layoutKonfirmasi);
        layoutPembayaran = (LinearLayout) findViewById(R.id.layoutPembayaran);
        layoutButtonKonfirmasi = (LinearLayout) findViewById(R.id.layoutButtonKonfirmasi);
        layoutButtonKonfirmasi.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        // kurir, pembayaran, bbm, sms, wa and line are dereferenced below with equals, toUpperCase
        // or replace, so the launching code must supply each of them.
        final Intent i = getIntent();
        message = i.getStringExtra("messagepesanan");
        contactMessage = i.getStringExtra("message");
        kode = i.getStringExtra("kodepesanan");
        sms = i.getStringExtra("sms");
        bbm = i.getStringExtra("bbm");
        wa = i.getStringExtra("wa");
        line = i.getStringExtra("line");
        totalbayar = i.getStringExtra("totalbayar");
        pembayaran = i.getStringExtra("pembayaran");
        kurir = i.getStringExtra("kurir");

        buttonBBM = (Button) findViewById(R.id.buttonBBM);
        buttonSMS = (Button) findViewById(R.id.buttonSMS);
        buttonWA = (Button) findViewById(R.id.buttonWA);
        buttonLINE = (Button) findViewById(R.id.buttonLINE);
        buttonKonfirmasi = (Button) findViewById(R.id.buttonKonfirmasi);
        textViewPembayaran = (TextView) findViewById(R.id.textViewPembayaran);
        textViewTotalBayar = (TextView) findViewById(R.id.textViewTotalBayar);
        textViewKode = (TextView) findViewById(R.id.textViewKode);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        textViewContactMessage = (TextView) findViewById(R.id.textViewContactMessage);

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

        webViewPembayaran = (WebView) findViewById(R.id.webViewPembayaran);
        WebSettings webSettingPembayaran = webViewPembayaran.getSettings();
        webSettingPembayaran.setJavaScriptEnabled(true);
        webSettingPembayaran.setGeolocationEnabled(true);
        webSettingPembayaran.setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the page's JavaScript confirm() with a non-cancellable native dialog. Returning
        // true tells the WebView the answer will come later through result.confirm or
        // result.cancel, and the page's script waits until one of them is called.
        webViewPembayaran.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // We do the action when user click the button
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(
                                android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.cancel();
                                    }
                                });
                b.show();

                return true;
            }
        });
        webViewPembayaran.setHorizontalScrollBarEnabled(false);
        webViewPembayaran.setVerticalScrollBarEnabled(false);
        // Downloads are not handled inside the WebView; the URL is handed to whichever app handles
        // ACTION_VIEW for it.
        webViewPembayaran.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewPembayaran.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                // The overlay is shared with the second WebView, so whichever page finishes or
                // fails last decides whether it ends up visible.
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                webViewPembayaran.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                layoutLoading.setVisibility(View.GONE);
            }
        });
        // The store is identified by the username saved in DataPref, appended as the idtoko query
        // value.
        String urlPembayaran = "https://os.storefront.example/data/pembayaran/?idtoko=" + dataPref.getUsername();
        webViewPembayaran.loadUrl(urlPembayaran);

        // Set up the same way as the payment WebView, except that an error hides only this view.
        webViewHubungi = (WebView) findViewById(R.id.webViewHubungi);
        WebSettings webSettingHubungi = webViewHubungi.getSettings();
        webSettingHubungi.setJavaScriptEnabled(true);
        webSettingHubungi.setGeolocationEnabled(true);
        webSettingHubungi.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewHubungi.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // We do the action when user click the button
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(false)
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(
                                android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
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
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        webViewHubungi.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                webViewHubungi.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                layoutLoading.setVisibility(View.GONE);
            }
        });
        // Same store identifier as the payment page, with a different path.
        String urlHubungi = "https://os.storefront.example/data/hubungi/?idtoko=" + dataPref.getUsername();
        webViewHubungi.loadUrl(urlHubungi);

        // Cash-on-delivery orders, matched on the courier extra in any letter case, hide both the
        // confirmation and the payment sections.
        if (kurir.toUpperCase().equals("COD")) {
            layoutKonfirmasi.setVisibility(View.GONE);
            layoutPembayaran.setVisibility(View.GONE);
        }

        Rupiah rupiah = new Rupiah();
        // Newlines become an escaped break tag so they survive the first fromHtml as literal text.
        // The second pass turns that text into real breaks. For example, "Bank A\nBank B" becomes
        // "Bank A&lt;br/&gt;Bank B", then the text "Bank A<br/>Bank B", then two lines.
        pembayaran = pembayaran.replace("\n", "&lt;br/&gt;");
        Spanned html = Html.fromHtml(pembayaran);
        textViewPembayaran.setText(Html.fromHtml(html.toString()));
        // Formatting is done by Rupiah; the tap handler copies the raw totalbayar extra, not the
        // formatted text shown.
        textViewTotalBayar.setText(rupiah.toRupiah(totalbayar));
        textViewTotalBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyData("Total pembayaran", totalbayar);
            }
        });
        // Tapping the order code copies it, so the user can paste it into a message or a
        // confirmation form.
        textViewKode.setText(kode);
        textViewKode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyData("Kode Pesanan", kode);
            }
        });
        textViewContactMessage.setText(contactMessage);
        textViewMessage.setText(message);

        // The confirmation screen is started without extras and on top of this one, so returning
        // from it comes back here.
        buttonKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FinishActivity.this, KonfirmasiActivity.class));
            }
        });

        // Each contact extra follows the same rule: an empty string hides its button, and any
        // other value becomes the button's label and gets a handler.
        if (bbm.equals("")) {
            buttonBBM.setVisibility(View.GONE);
        } else {
            buttonBBM.setVisibility(View.VISIBLE);
            buttonBBM.setText(bbm);
            buttonBBM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the PIN first, then opens a bbmi URI built from the DataPref value,
                    // not from the bbm extra shown on the button.
                    copyData("PIN BBM", bbm);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("bbmi://" + dataPref.getBbm()));
                    startActivity(i);
                }
            });
        }
        if (sms.equals("")) {
            buttonSMS.setVisibility(View.GONE);
        } else {
            buttonSMS.setVisibility(View.VISIBLE);
            buttonSMS.setText(sms);
            buttonSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spaces are stripped so that "0812 3456" becomes "08123456" before it is
                    // built into an sms: URI and opened with ACTION_VIEW.
                    String phone = sms.replace(" ", "");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null)));
                }
            });
        }

        if (wa.equals("")) {
            buttonWA.setVisibility(View.GONE);
        } else {
            buttonWA.setVisibility(View.VISIBLE);
            buttonWA.setText(wa);
            buttonWA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The WhatsApp link uses the number from DataPref rather than the wa extra
                    // shown on the button.
                    i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + dataPref.getWa()));
                    startActivity(i);
                }
            });
        }

        if (line.equals("")) {
            buttonLINE.setVisibility(View.GONE);
        } else {
            buttonLINE.setVisibility(View.VISIBLE);
            buttonLINE.setText(line);
            buttonLINE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LINE gets no app link; the ID is only copied to the clipboard.
                    copyData("ID LINE", line);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply the configured font to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Puts id on the clipboard as plain text and shows a short toast naming what was copied. title
     * is used only as the clip label and in the toast text, never as clipboard content.
     */
    public void copyData(String title, String id) {
        // From API 11 the content clipboard takes a labelled ClipData; older devices only have the
        // text clipboard, which has no label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(title, id);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(id);
        }

        Toast.makeText(getApplicationContext(), title + " disalin.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Goes to the main screen instead of back through the checkout screens; finish removes
        // this activity so it is not shown again from the back stack.
        Intent i = new Intent(FinishActivity.this, MainFragmentActivity.class);
        startActivity(i);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(FinishActivity.this, MainFragmentActivity.class);
                startActivity(i);
                this.finish();
                break;
            default:
                break;
        }

        // Returns true for every item, so every menu selection is treated as consumed, including
        // ones not matched above.
        return true;
    }

}
