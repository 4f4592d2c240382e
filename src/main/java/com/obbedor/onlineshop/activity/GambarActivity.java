/*
 * Shows up to five product images in a swipeable ViewPager and lets the user save the current one.
 * onCreate collects the five image-name extras, keeps those that are neither empty nor the text
 * "null" in their original order, hands that compact array to GambarPagerAdapter and opens at the
 * requested index. The save button passes the current page's name to saveImage, which queues a
 * download through the system DownloadManager and reports it with a toast.
 */
package com.obbedor.onlineshop.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.GambarPagerAdapter;
import com.obbedor.onlineshop.helper.CustomActionBar;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GambarActivity extends AppCompatActivity {

    ViewPager viewPager;
    GambarPagerAdapter gambarPagerAdapter;
    ImageButton imageButtonSave;

    String[] images;

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private static final float MAX_ZOOM = 1f;
    private static final float MIN_ZOOM = 1f/MAX_ZOOM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_gambar);
        getSupportActionBar().setTitle("Foto Produk");

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Foto Produk"));
        getSupportActionBar().hide();

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        Intent i = getIntent();
        // idgambar indexes the filtered array, not the original slots; with gambar2 empty, images
        // holds gambar, gambar3, gambar4 and gambar5, so index 2 shows gambar4.
        int idgambar = i.getIntExtra("idgambar", 0);
        String gambar = i.getStringExtra("gambar");
        String gambar2 = i.getStringExtra("gambar2");
        String gambar3 = i.getStringExtra("gambar3");
        String gambar4 = i.getStringExtra("gambar4");
        String gambar5 = i.getStringExtra("gambar5");
        // Two passes: the first counts usable names to size the array, the second fills it in the
        // same order, so both conditions must stay identical. For example "a", "", "null", "d",
        // "e" give count 3 and images {"a", "d", "e"}. All five extras must be non-null, since
        // each is compared with equals.
        int count = 0;
        if (!gambar.equals("") && !gambar.equals("null")) {count++;}
        if (!gambar2.equals("") && !gambar2.equals("null")) {count++;}
        if (!gambar3.equals("") && !gambar3.equals("null")) {count++;}
        if (!gambar4.equals("") && !gambar4.equals("null")) {count++;}
        if (!gambar5.equals("") && !gambar5.equals("null")) {count++;}
        images = new String[count];
        int position = 0;
        if (!gambar.equals("") && !gambar.equals("null")) {images[position] = gambar; position++;}
        if (!gambar2.equals("") && !gambar2.equals("null")) {images[position] = gambar2; position++;}
        if (!gambar3.equals("") && !gambar3.equals("null")) {images[position] = gambar3; position++;}
        if (!gambar4.equals("") && !gambar4.equals("null")) {images[position] = gambar4; position++;}
        if (!gambar5.equals("") && !gambar5.equals("null")) {images[position] = gambar5; position = position + 1;}
        gambarPagerAdapter = new GambarPagerAdapter(GambarActivity.this, images);
        viewPager.setAdapter(gambarPagerAdapter);
        viewPager.setCurrentItem(idgambar);

        imageButtonSave = (ImageButton) findViewById(R.id.imageButtonSave);
        imageButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentItem indexes the same array the adapter was built from, so the saved
                // name is the one on the visible page.
                saveImage(images[viewPager.getCurrentItem()]);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void saveImage(String image_name) {
        // Create new folder if not exists
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Gambar");
        if (!folder.exists()) {
            folder.mkdir();
        }

        // create download manager object
        String url = "https://os.storefront.example/gambar/"+image_name;
        Uri source = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(source);

        File destinationFile = new File(Environment.getExternalStorageDirectory()
                + "/Gambar/" + source.getLastPathSegment());

        // Setting title of request
        request.setTitle(image_name);
        request.setMimeType("image/jpeg");
        // The system notification stays visible while downloading and after the download
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is written under the public Pictures directory in a Gambar subfolder, named
        // after image_name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + "Gambar" + File.separator + image_name);

        // add download request to queue
        downloadManager.enqueue(request);

        // The toast appears as soon as the request is queued, before the download has actually run
        // or finished.
        Toast.makeText(this, "Menyimpan gambar. Gambar disimpan di folder Gambar.", Toast.LENGTH_LONG).show();
    }

}
