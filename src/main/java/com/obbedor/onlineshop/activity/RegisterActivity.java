/*
 * Collects a new member's details in a form, checks them on the device in a fixed order, and posts
 * them to a registration endpoint from a background task. The click handler copies the six fields
 * into shared string fields, and the nested Register task later reads them on its worker thread,
 * so they are filled before execute is called. A successful JSON reply stores the returned member
 * through DataPref and starts a fresh task on either the main screen or the cart screen, chosen by
 * the "to" extra read in onCreate. All colours on the screen come from the colour string stored in
 * DataPref.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {
    EditText editTextNama, editTextEmail, editTextTelepon, editTextPassword1, editTextPassword2, editTextAlamat;
    Button buttonRegister;
    LinearLayout layoutButtonDaftar, layoutBackgroundCover;
    /**
     * Selects where a successful registrant goes: it is read from the launching intent's "to"
     * extra, where 2 opens KeranjangActivity and any other value, including the default 0, opens
     * MainFragmentActivity.
     */
    int to = 0;

    /**
     * A copy of the form taken on each click. doInBackground reads these strings instead of the
     * EditTexts, so it never touches views off the UI thread.
     */
    String textNama = "", textEmail = "", textTelepon = "", textAlamat = "", textPassword1 = "" , textPassword2 = "";

    DataPref dataPref;
    Design design;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView inflates the layout, and
        // attachBaseContext below wraps the context so inflated text views use this font path.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_register);

        dataPref = new DataPref(this);
        design = new Design();

        layoutButtonDaftar = (LinearLayout) findViewById(R.id.layoutButtonDaftar);

        // The cast assumes the layout's background is a GradientDrawable, and it throws
        // ClassCastException otherwise. Only the fill colour changes, so the shape keeps its
        // corners and stroke.
        GradientDrawable drawable = (GradientDrawable) layoutButtonDaftar.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        actionBar.setElevation(0);

        actionBar.setTitle("Pendaftaran");

        CustomActionBar customActionBar = new CustomActionBar(this);
        actionBar.setTitle(customActionBar.setActionBar("Pendaftaran"));

        // The action bar is configured but then hidden, so this screen shows none.
        getSupportActionBar().hide();

        // setStatusBarColor exists only from Lollipop. Each channel is scaled by 0.7 and
        // truncated: for example, (51, 102, 204) becomes (35, 71, 142), a darker shade of the
        // stored colour.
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

        Intent it = getIntent();
        to = it.getIntExtra("to",0);

        layoutBackgroundCover = (LinearLayout) findViewById(R.id.layoutBackgroundCover);
        // A diagonal gradient from the stored colour at the top-left to the lighter shade that
        // Design.lightenColor returns at the bottom-right.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                Color.parseColor(dataPref.getColor()),
                design.lightenColor(Color.parseColor(dataPref.getColor())),
        });

        // setBackground was added in API 16, so older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackgroundCover.setBackgroundDrawable(gd);
        } else {
            layoutBackgroundCover.setBackground(gd);
        }

        editTextNama = (EditText) findViewById(R.id.editTextNama);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
        editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
        editTextPassword1 = (EditText) findViewById(R.id.editTextPassword1);
        editTextPassword2 = (EditText) findViewById(R.id.editTextPassword2);

        buttonRegister = (Button) findViewById(R.id.buttonRegister);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textNama = editTextNama.getText().toString();
                textEmail = editTextEmail.getText().toString();
                textAlamat = editTextAlamat.getText().toString();
                textTelepon = editTextTelepon.getText().toString();
                textPassword1 = editTextPassword1.getText().toString();
                textPassword2 = editTextPassword2.getText().toString();

                // Fields are checked in the order name, address, email, phone, password length,
                // then match. Only the first failing field gets an error, and every field that
                // passed before it is cleared. The limits are strict "greater than" checks: a name
                // needs at least 4 characters, an address 10, a phone 9 and a password 4, so a
                // 9-character address fails.
                if(textNama.length() > 3){
                    editTextNama.setError(null);

                    if(textAlamat.length() > 9){
                        editTextAlamat.setError(null);

                        if(isValidEmail(textEmail)){
                            editTextEmail.setError(null);

                            if(textTelepon.length() > 8){
                                editTextTelepon.setError(null);

                                if(textPassword1.length() > 3){
                                    editTextPassword1.setError(null);
                                    // The confirmation error is cleared here and set again below
                                    // only when the two passwords differ.
                                    editTextPassword2.setError(null);

                                    if(textPassword1.equals(textPassword2)){
                                        editTextPassword2.setError(null);

                                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                                INPUT_METHOD_SERVICE);
                                        // Hides the keyboard before the progress dialog appears.
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                        // A fresh task is created on each click because one
                                        // AsyncTask instance can execute only once.
                                        new Register().execute();

                                    } else {
                                        editTextPassword2.setError("Password tidak sama");
                                    }
                                } else {
                                    editTextPassword1.setError("Password terlalu singkat");
                                }
                            } else {
                                editTextTelepon.setError("Nomor telepon tidak valid");
                            }
                        } else {
                            editTextEmail.setError("Email tidak valid");
                        }
                    } else {
                        editTextAlamat.setError("Masukkan alamat yang valid");
                    }
                } else {
                    editTextNama.setError("Tulis nama lengkap");
                }

            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns false for null or empty input. Otherwise the whole string must match Android's
     * EMAIL_ADDRESS pattern, since matches() rejects a valid address with extra text around it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Runs one registration request. onPreExecute shows a dialog on the UI thread, doInBackground
     * posts the form, and onPostExecute dismisses the dialog and handles the reply. As an inner
     * class it reads the activity's fields and DataPref directly.
     */
    class Register extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser;
        ProgressDialog progressDialog;

        Register(){
            jsonParser = new JSONParser();
        }

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("Proses pendaftaran");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it and the form
            // cannot be resubmitted meanwhile.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Sends the registration data to the server
         */
        protected JSONObject doInBackground(String... args) {
            // Building Parameters
            try {

                HashMap<String, String> params = new HashMap<String, String>();

                // The username comes from DataPref, not from the form, and is sent with the member
                // fields.
                params.put("username",dataPref.getUsername());
                params.put("email", textEmail);
                params.put("password", textPassword1);
                params.put("telepon", textTelepon);
                params.put("alamat", textAlamat);
                params.put("nama", textNama);
                // A fixed version string sent with each registration request.
                params.put("versi", "20190506");


                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest("https://shop-api.example/api/client_api_v2/member_register", "POST", params);

                // A null response and any exception both return null, which onPostExecute handles
                // by dismissing the dialog and showing that the server could not be reached.
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(JSONObject json) {
            // Dismissing only while the dialog is showing avoids acting on a dialog that is
            // already gone.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (json != null) {
                try {
                    // getInt and getString throw JSONException when a key is missing. The catch
                    // below only prints the stack trace, so such a reply ends with no toast.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();

                        String fetchNama = json.getString("nama");
                        String fetchKode = json.getString("kode");
                        String fetchEmail = json.getString("email");
                        String fetchTelepon = json.getString("telepon");

                        // The member is saved from the server's reply, not from the form, together
                        // with the literal true flag.
                        dataPref.setMember(fetchEmail, fetchNama, fetchKode, fetchTelepon, true);

                        Intent i = new Intent(RegisterActivity.this, MainFragmentActivity.class);

                        if(to == 2){
                            i = new Intent(RegisterActivity.this, KeranjangActivity.class);

                        }
                        // NEW_TASK together with CLEAR_TASK replaces the whole task, so Back
                        // cannot return to this registration screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                    } else {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when doInBackground returned null, either because no JSON came back or
                // because the request threw.
                Toast.makeText(RegisterActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
