/*
 * Lets a member send a payment confirmation for an order and closes once the server accepts it.
 * onCreate colours the bars and the button background from the stored colour, and may prefill the
 * order code. The send button hides the keyboard, then isReady validates the form and copies the
 * trimmed fields into kode, bank, nama and jumlah. Konfirmasi then posts those copies. isReady
 * therefore has to run before execute, because doInBackground reads only those copies and never
 * the views. A progress dialog that cannot be cancelled covers the screen during the request.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Payment confirmation: order code, bank, sender name and amount, posted to payment_confirmation.
 * From CekStatusActivity (fromStatus true) the code comes filled in from "kodepesanan"; from
 * FinishActivity and AccountFragment the form starts empty.
 */
public class KonfirmasiActivity extends AppCompatActivity {

    /**
     * Gives the theme colour and the member identity (username, email, member kode) that go with
     * each confirmation.
     */
    DataPref dataPref;
    EditText editTextKode, editTextBank, editTextNama, editTextJumlah;
    Button buttonKirim;
    LinearLayout layoutButton;
    /**
     * Written on the UI thread by isReady and read on the worker thread by Konfirmasi, so they
     * must be set before execute.
     */
    String kode, bank, nama, jumlah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set custom font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_konfirmasi);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Konfirmasi Pembayaran"));

        // Status bar uses the theme color darkened to 70% per channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        // The cast needs layoutButton's background to be a GradientDrawable (a shape); any other
        // drawable throws ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        editTextKode = (EditText) findViewById(R.id.editTextKode);
        editTextBank = (EditText) findViewById(R.id.editTextBank);
        editTextNama = (EditText) findViewById(R.id.editTextNama);
        editTextJumlah = (EditText) findViewById(R.id.editTextJumlah);
        buttonKirim = (Button) findViewById(R.id.buttonKirim);

        Intent i = getIntent();
        // Only the status path prefills. Without the flag the field starts empty, and a missing
        // kodepesanan also leaves it empty, since setText(null) shows nothing.
        if (i.getBooleanExtra("fromStatus", false)) {
            editTextKode.setText(i.getStringExtra("kodepesanan"));
        }

        buttonKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so it closes whether or not the form
                // is sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // A failed check sends nothing. The setError marks stay on the fields until they
                // are edited.
                if (isReady()) {
                    new Konfirmasi().execute();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads the fields and marks each empty one, and an amount that is not a number above 0. Only a
     * form with no mark is sent.
     */
    public boolean isReady() {
        // Each field is checked rather than stopping at the first failure, so all problems are
        // marked in one tap.
        kode = editTextKode.getText().toString().trim();
        bank = editTextBank.getText().toString().trim();
        nama = editTextNama.getText().toString().trim();
        jumlah = editTextJumlah.getText().toString().trim();

        boolean ready = true;
        // The value is trimmed first, so a field holding only spaces counts as empty.
        if (kode.equals("")) {
            editTextKode.setError("Mohon isi kode pesanan.");
            ready = false;
        }
        if (bank.equals("")) {
            editTextBank.setError("Mohon isi bank tujuan transfer.");
            ready = false;
        }
        if (nama.equals("")) {
            editTextNama.setError("Mohon isi nama pengirim.");
            ready = false;
        }
        // Digits only, as the number keyboard types them, e.g. "150000"; "0" is refused.
        if (!jumlah.matches("[1-9][0-9]*")) {
            // The pattern must match the whole string, so "0150", "1.500" and "-5" all fail, while
            // "150000" passes.
            editTextJumlah.setError("Mohon isi jumlah transfer.");
            ready = false;
        }
        return ready;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen. Other items return true with no effect.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Posts username, email, kode (the member) with kodepesanan, bank, nama and jumlah from the
     * form. Success: Toast(message) and close; otherwise Toast(message) and the form stays.
     */
    class Konfirmasi extends AsyncTask<String, String, JSONObject> {

        /**
         * Created in onPreExecute on the UI thread, so onPostExecute always finds it set.
         */
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KonfirmasiActivity.this);
            // Back cannot dismiss it, so the send button cannot be tapped again until the answer
            // arrives.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // Here kode is the member's stored code; the order code the user typed goes
                // separately as kodepesanan.
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("kodepesanan", kode);
                params.put("bank", bank);
                params.put("nama", nama);
                params.put("jumlah", jumlah);

                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/payment_confirmation", "POST", params);

                // A null answer from the parser and a thrown exception both return null, which
                // onPostExecute reports as a connection failure.
                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // On a rejection the activity stays open with the typed values kept, so the
                    // user can correct them and send again.
                    Toast.makeText(KonfirmasiActivity.this, message, Toast.LENGTH_LONG).show();
                    if (success == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A missing success or message key lands here: no toast is shown and the form
                    // stays open.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(KonfirmasiActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
