/*
 * Shows the member's current saldo taken from the launching intent, reads an amount the user
 * types, and posts it on a background task along with the username, email and kode stored in
 * DataPref. The action bar, the status bar and the button background are all tinted from the color
 * string in DataPref, so that value must parse with Color.parseColor. A reply with success 1 opens
 * CekStatusActivity with the returned kodepesanan and konfirmasi flag and closes this screen. Any
 * other success value only shows the server message. No reply at all shows an error and closes the
 * screen.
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
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TopUpActivity extends AppCompatActivity{

    DataPref dataPref;
    EditText editTextSaldo;
    TextView textViewSaldo;
    Button buttonTambah;
    /**
     * Set on the UI thread in the click handler before the task starts, then read by
     * TopUp.doInBackground on the worker thread.
     */
    String saldo;
    LinearLayout layoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font before the layout is inflated; the font itself reaches the views
        // through the context wrapped in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_top_up);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tambah Saldo");

        CustomActionBar customActionBar = new CustomActionBar(TopUpActivity.this);
        // Replaces the plain title set just above with the one CustomActionBar builds from the
        // same text.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Tambah Saldo"));

        // Status bar uses a darker shade of the theme color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each channel is scaled by 0.7 and truncated, so 255, 128, 64 become 178, 89, 44.
            // They are passed to Color.rgb as r, g, b even though they are computed in a different
            // order.
            int color = Color.parseColor(dataPref.getColor());
            int r = (int)(Color.red(color)*0.7);
            int b = (int)(Color.blue(color)*0.7);
            int g = (int)(Color.green(color)*.7);
            color = Color.rgb(r,g,b);
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        layoutButton = (LinearLayout)findViewById(R.id.layoutButton);
        // The layout's background must be a GradientDrawable (a shape drawable) or this cast
        // throws; its fill is then set to the theme color.
        GradientDrawable drawable = (GradientDrawable)layoutButton.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        textViewSaldo = (TextView)findViewById(R.id.textViewSaldo);
        editTextSaldo = (EditText)findViewById(R.id.editTextSaldo);
        buttonTambah = (Button)findViewById(R.id.buttonTambah);

        Intent i = getIntent();
        Rupiah rupiah = new Rupiah();
        // The saldo extra is only formatted and shown; the request sends the typed amount, not
        // this value.
        textViewSaldo.setText(rupiah.toRupiah(i.getStringExtra("saldo")));

        buttonTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                saldo = editTextSaldo.getText().toString();

                // Only the character count is checked, so "10000" (five characters) starts the
                // request while "9999" shows the Snackbar. The text is sent as typed, never parsed
                // as a number.
                if(saldo.length()>4){
                    new TopUp().execute();
                }else{
                    Snackbar.make(layoutButton, "Masukkan nominal dengan benar", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Each click that passes the check starts a new task. The blocking dialog opens on the UI
     * thread, the HTTP call runs in the background, and the reply is handled back on the UI
     * thread.
     */
    class TopUp extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TopUpActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("saldo", saldo);

                JSONObject json = jsonParser.makeHttpRequest("https://os.store-backend.example/api/client_api_v2/topup","POST",params);

                // Any exception while building params or during the request is printed and becomes
                // a null result, which onPostExecute treats as a connection failure.
                if(json != null)
                    return json;
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before the reply is inspected, so the dialog closes on every path,
            // including a JSON parse error.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if(json != null){
                try {
                    // If success or message is missing, the JSONException skips every toast and
                    // the screen stays open.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if(success == 1){
                        Toast.makeText(TopUpActivity.this, message, Toast.LENGTH_LONG).show();
                        // kodepesanan and konfirmasi are read only on success; konfirmasi is true
                        // only when its string value is exactly "1".
                        String kodepesanan = json.getString("kodepesanan");
                        boolean konfirmasi;
                        if(json.getString("konfirmasi").equals("1")){
                            konfirmasi = true;
                        }else{
                            konfirmasi = false;
                        }
                        Intent i = new Intent(TopUpActivity.this, CekStatusActivity.class);
                        i.putExtra("konfirmasi",konfirmasi);
                        i.putExtra("kodepesanan",kodepesanan);
                        startActivity(i);
                        finish();
                    }else{
                        Toast.makeText(TopUpActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }else{
                // A null reply closes the screen, unlike a reply whose success is not 1, which
                // leaves the form open.
                Toast.makeText(TopUpActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; every item, handled or not, is reported as consumed by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
