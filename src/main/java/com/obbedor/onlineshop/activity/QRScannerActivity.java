/*
 * Scans a QR code with the back camera and, when the text is a product link for the current shop,
 * opens that product's screen. onCreate sets the title from the shop name and starts the reader
 * with autofocus and torch. The camera runs only between onResume and onPause. Each decoded text
 * turns the frame green and goes to setActionQR, which resolves the product id from either the
 * shared product-link form or the shop's own hosts. After any scan the scanner closes, whether or
 * not a product was found.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QRScannerActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    QRCodeReaderView qrCodeReaderView;
    DataPref dataPref;
    TextView textViewJudul;
    ImageView imageViewQRFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_qrscanner);

        dataPref = new DataPref(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        textViewJudul = (TextView) findViewById(R.id.textViewJudul);
        textViewJudul.setText("Scan QR Code "+dataPref.getNamaToko());

        imageViewQRFrame = (ImageView) findViewById(R.id.imageViewQRFrame);
        imageViewQRFrame.setImageResource(R.drawable.qr_scan_frame_white);

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        // Triggers autofocus every 2000 ms so codes held at different distances come into focus.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.setTorchEnabled(true);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Green frame shows the user a code was read, just before routing and closing.
        imageViewQRFrame.setImageResource(R.drawable.qr_scan_frame_green);
        setActionQR(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here and released in onPause, so it is held only while the scanner
        // is in front.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    public void setActionQR(String QRResult) {
        String username = dataPref.getUsername();
        String website = dataPref.getWebsite();

        // && binds tighter than ||, so each website test needs website longer than 5 characters.
        // This keeps an empty or very short website from matching every link.
        if( QRResult.startsWith("https://storehost.example/produk/") ||
                QRResult.startsWith("http://"+username+".storehost.example") ||
                QRResult.startsWith("http://"+username+".shopmirror.example") ||
                QRResult.startsWith("http://"+website) && website.length()>5 ||
                QRResult.startsWith("https://"+username+".storehost.example") ||
                QRResult.startsWith("https://"+username+".shopmirror.example") ||
                QRResult.startsWith("https://"+website) && website.length()>5 ||
                QRResult.startsWith("http://www."+website) && website.length()>5 ||
                QRResult.startsWith("https://www."+website) && website.length()>5) {

            if( QRResult.startsWith("https://storehost.example/produk/") ) {
                String full_address = "https://storehost.example/produk/";

                String pages = QRResult.replaceAll(full_address, "");
                String page = pages.replaceAll("." + username, "");
                Intent i = new Intent(this, BarangActivity.class);
                i.putExtra("idbarang", page);
                startActivity(i);
            } else {
                String full_address = "http://" + username + ".storehost.example";

                if (QRResult.startsWith("http://" + website) && website.length() > 5) {
                    full_address = "http://" + website;
                }
                if (QRResult.startsWith("https://" + website) && website.length() > 5) {
                    full_address = "https://" + website;
                }
                if (QRResult.startsWith("http://www." + website)) {
                    full_address = "http://www." + website;
                }
                if (QRResult.startsWith("https://www." + website)) {
                    full_address = "https://www." + website;
                }

                if (QRResult.startsWith("https://" + username + ".storehost.example")) {
                    full_address = "https://" + username + ".storehost.example";
                }
                if (QRResult.startsWith("http://" + username + ".shopmirror.example")) {
                    full_address = "http://" + username + ".shopmirror.example";
                }
                if (QRResult.startsWith("https://" + username + ".shopmirror.example")) {
                    full_address = "https://" + username + ".shopmirror.example";
                }

                String pages = QRResult.replaceAll(full_address, "");

                String type = pages.length() >= 3 ? pages.substring(1, 3) : "";

                // Only product paths ("/p-<id>") open a screen. Any other path on the shop's host,
                // such as a category, just closes the scanner.
                if (type.equals("p-")) {
                    String[] page = pages.split("-");

                    if (page.length > 1 && !page[1].equals("")) {
                        Intent i = new Intent(this, BarangActivity.class);
                        i.putExtra("idbarang", page[1]);
                        startActivity(i);
                    }
                }
            }
        }
        // Runs on every scan, matched or not, so one code ends this screen; a product screen
        // started above stays open on top.
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }

        return true;
    }

    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
