/*
 * Shows the QR image for one product and lets the user download it. The Picasso load and the save
 * button build the same URL from the stored username and the "idbarang" extra. Saving hands the
 * URL to the system DownloadManager, which writes the file under a Gambar folder in the public
 * Pictures directory, using the file_name set in onCreate.
 */
package com.obbedor.onlineshop.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowQRActivity extends AppCompatActivity {
    String id_produk;
    DataPref dataPref;
    ImageView imageViewQR;
    LinearLayout layoutButtonSave;
    Button buttonSave;
    /**
     * Set once in onCreate and used as both the download title and the saved file name. For
     * example, id "15" gives QR_15.jpg.
     */
    String file_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_show_qr);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("QR Code"));

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            double factor = 0.7;
            color = Color.rgb((int)(red * factor), (int)(green * factor), (int)(blue * factor));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        // Null when the intent has no "idbarang" extra, and string concatenation then embeds
        // "null" in the URLs and the file name.
        id_produk = getIntent().getStringExtra("idbarang");

        imageViewQR = (ImageView) findViewById(R.id.imageViewQR);

        layoutButtonSave = (LinearLayout) findViewById(R.id.layoutButtonSave);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        GradientDrawable drawable = (GradientDrawable) layoutButtonSave.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        file_name = "QR_"+id_produk+".jpg";

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the same URL that Picasso displays below, so the saved file is a fresh
                // copy from the server rather than the image on screen.
                saveImage("https://shop-api.example/qr/files/new/qrlogoproduk.php?id=" + dataPref.getUsername() + "&produk=" + id_produk);
            }
        });

        // The no_image placeholder shows until the QR loads, and noFade swaps the image in without
        // a crossfade.
        Picasso.with(this)
                .load("https://shop-api.example/qr/files/new/qrlogoproduk.php?id=" + dataPref.getUsername() + "&produk=" + id_produk)
                .placeholder(R.drawable.no_image)
                .noFade()
                .into(imageViewQR);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled, and it closes the screen. The method returns true for
        // every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public void saveImage(String url) {
        // mkdir creates just this one directory under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Gambar");
        if (!folder.exists()) {
            folder.mkdir();
        }

        Uri uri = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        File destinationFile = new File(Environment.getExternalStorageDirectory() + "/Gambar/" + uri.getLastPathSegment());
        // The destination is relative to the public Pictures directory, so the file lands at
        // Pictures/Gambar/<file_name>. The completion notification stays visible after the
        // download ends.
        request.setTitle(file_name).setMimeType("image/jpeg")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                        File.separator + "Gambar" + File.separator +file_name);

        // enqueue returns at once while the system service downloads in the background, so the
        // toast appears before the file exists.
        downloadManager.enqueue(request);

        Toast.makeText(ShowQRActivity.this, "Menyimpan gambar. Gambar disimpan di folder Gambar.", Toast.LENGTH_LONG).show();
    }
}
