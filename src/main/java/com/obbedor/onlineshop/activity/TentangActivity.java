/*
 * Shows the shop's about text, read from DataPref, under an action bar and status bar coloured
 * with the stored shop colour; Up closes the screen.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * About screen: the shop's "tentang" text, stored by HomeFragment.
 */
public class TentangActivity extends AppCompatActivity {

    DataPref dataPref;
    TextView textViewTentang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout inflated there gets the default font through
        // the wrapper installed in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_tentang);

        dataPref = new DataPref(this);
        // Color.parseColor throws IllegalArgumentException when the stored colour string is not a
        // form it accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Tentang Kami"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            // Worked example: #3F51B5 gives 63, 81 and 181, which become 44, 56 and 126 after the
            // truncating casts below.
            int r = Color.red(col); int b = Color.blue(col); int g = Color.green(col);
            // Status bar uses the shop colour darkened to 70% per channel.
            col = Color.rgb((int) (r*0.7), (int) (g*0.7), (int) (b*0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        textViewTentang = (TextView) findViewById(R.id.textViewTentang);
        // The stored text is shown as-is, as plain text.
        textViewTentang.setText(dataPref.getTentang());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply fonts as views are inflated.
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
