/*
 * Shows the sign-in screen and first decides whether it is needed at all. onCreate loads the
 * shop's user name and theme colour from bundled assets into DataPref and tints the bars and
 * backgrounds with that colour. It then either shows the form at once or runs CheckStore, whose
 * server answer picks between opening MainFragmentActivity and revealing the form. A login press
 * validates the fields into textEmail and textPassword, which the Login task then posts; on
 * success it stores the member in DataPref and opens the page chosen by the to extra. Both tasks
 * share DataPref and the layout fields, touching views only in their UI-thread steps.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    DataPref dataPref;
    Design design;

    RelativeLayout layoutLoading, layoutBackground;
    LinearLayout layoutLogin, layoutBackgroundCover, layoutButtonlogin;

    Button buttonDaftar, buttonLogin, buttonSkip, buttonResetPassword;
    EditText editTextEmail, editTextPassword;
    /**
     * Page to continue to after signing in, taken from the launching intent's to extra, and 0 when
     * absent. Only 2 gets its own target, sending a successful login to KeranjangActivity. When
     * the stored login check fails, any non-zero value makes onCreate show the form without
     * contacting the server.
     */
    int to = 0;

    /**
     * Filled from the fields on each login press and read by Login.doInBackground, so the task
     * sends what was typed when the button was pressed.
     */
    String textEmail = "", textPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_login);

        // DataPref must exist before getUsername and getColor run, because both store what they
        // read into it and everything below reads it back.
        dataPref = new DataPref(this);
        design = new Design();

        //get username from local file
        getUsername();

        //get warna utama from local file
        getColor();

        //action bar color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().hide();

        //status bar color
        //status bar warna lebih gelap
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //convert hex to rgb

            int col = Color.parseColor(dataPref.getColor());
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);

            double color_var = 0.7;

            // Each channel is scaled by 0.7 and truncated to give a darker shade for the status
            // bar: red 200 becomes 140, green 100 becomes 70, and blue 51 becomes 35 (35.7
            // truncated).
            int newcol = Color.rgb((int) (r * color_var), (int) (g * color_var), (int) (b * color_var));

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(newcol);
        }

        //kode untuk melanjutkan halaman sebelumnya
        //nama halaman disimpan dalam to
        //keranjang
        to = getIntent().getIntExtra("to", 0);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);

        layoutButtonlogin = (LinearLayout) findViewById(R.id.layoutButtonLogin);
        // The layout's background must already be a GradientDrawable from its resource or this
        // cast throws; setColor recolours that shape to the theme colour.
        GradientDrawable drawable = (GradientDrawable) layoutButtonlogin.getBackground();
        drawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);

        layoutBackgroundCover = (LinearLayout) findViewById(R.id.layoutBackgroundCover);
        // Diagonal gradient from the theme colour to the version returned by Design.lightenColor,
        // used by both the form and the loading layout.
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[] {Color.parseColor(dataPref.getColor()), design.lightenColor(Color.parseColor(dataPref.getColor()))});
        // setBackground exists only from API 16, so older devices go through the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutLogin.setBackgroundDrawable(gradientDrawable);
            layoutLoading.setBackgroundDrawable(gradientDrawable);
        } else {
            layoutLogin.setBackground(gradientDrawable);
            layoutLoading.setBackground(gradientDrawable);
        }

        buttonDaftar = (Button) findViewById(R.id.buttonDaftar);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonSkip = (Button) findViewById(R.id.buttonSkip);

        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping opens the main screen without a login, and finish keeps back navigation
                // from returning here.
                startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                finish();
            }
        });

        buttonResetPassword = (Button) findViewById(R.id.buttonResetPassword);
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the reset page in an external viewer with the DataPref user name as the i
                // query value; the typed email is not sent.
                intent.setData(Uri.parse("https://shopsite.example/reset/?i=" + dataPref.getUsername()));
                startActivity(intent);
            }
        });

        buttonDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The continuation page is passed on so registration can resume at the same place.
                intent.putExtra("to", to);
                startActivity(intent);
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textEmail = editTextEmail.getText().toString();
                textPassword = editTextPassword.getText().toString();

                if (textEmail.length() > 5 && isValidEmail(textEmail)) {
                    editTextEmail.setError(null);

                    // Any non-empty password passes here; the server decides whether it is
                    // correct.
                    if (textPassword.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        editTextPassword.setError(null);

                        // A new task object on each press, since an AsyncTask can be executed only
                        // once; its non-cancelable dialog blocks further presses while it runs.
                        new Login().execute();
                    } else {
                        editTextPassword.setError("Mohon tuliskan password");
                    }


                } else {
                    editTextEmail.setError("Mohon tuliskan email dengan benar");
                }
            }
        });

        // When the stored login check fails and a continuation page was given, the form appears at
        // once with no store check and no skip button. Every other case runs CheckStore, which
        // decides where to go.
        if (!(dataPref.isLoggedIn() && !dataPref.getMemberEmail().equals(null) && !dataPref.getMemberNama().equals(null) && !dataPref.getMemberKode().equals(null))) {
            if (to != 0) {
                buttonSkip.setVisibility(View.GONE);
                layoutLogin.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);
            } else {
                //jika belum pernah login dan ingin ke halaman login
                new CheckStore().execute();
            }


        } else {
            new CheckStore().execute();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in onCreate
        // to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public final static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty is true for both null and the empty string, so the matcher never
        // receives null.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Posts the typed credentials and, on success, saves the member and leaves this screen for the
     * page chosen by to.
     */
    class Login extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Memproses data");
            // Not cancelable, so the user cannot dismiss it and send a second login while the
            // request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any exception from the request is logged and leaves json null, which onPostExecute
            // reports as a connection failure.
            JSONObject json = null;

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email", textEmail);
                params.put("password", textPassword);
                // The same fixed version value is sent by CheckStore.
                params.put("versi", "20190506");

                json = jsonParser.makeHttpRequest("https://api.appmaker.example/api/client_api_v2/member_login", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is closed before any outcome is handled, including a reply that later
            // fails to parse.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // message is read before success is tested, so a reply without it throws
                    // JSONException and is only logged, showing no toast.
                    String message = json.getString("message");

                    if (success == 1) {
                        //get member
                        String nama = json.getString("nama");
                        String kode = json.getString("kode");
                        String email = json.getString("email");
                        String telepon = json.getString("telepon");

                        // Member details are saved in DataPref before the next screen opens, so
                        // that screen can read them.
                        dataPref.setMember(email, nama, kode, telepon, true);

                        Intent intent;
                        // A to of 2 resumes at KeranjangActivity; LokasiActivity sends that value
                        // when it finds no login.
                        if (to == 2) {
                            intent = new Intent(LoginActivity.this, KeranjangActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                        }
                        // NEW_TASK with CLEAR_TASK makes the target the root of a fresh task and
                        // removes this screen from the back stack, so no finish call is needed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(LoginActivity.this, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }

        }
    }



    /**
     * Asks the server whether the store can be used and whether it requires login, then routes the
     * user. A logged-in member, or any user of a store without forced login, goes to
     * MainFragmentActivity; a forced login reveals the form.
     */
    class CheckStore extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Only the loading layout is visible while the request runs.
            layoutLoading.setVisibility(View.VISIBLE);
            layoutLogin.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("versi", "20190506");

                json = jsonParser.makeHttpRequest("https://api.appmaker.example/api/client_api_v2/check_store", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    // force_login arrives as a string and is parsed to an int. Like message, it is
                    // read before success is checked, so every reply must carry both.
                    int force_login = Integer.parseInt(json.getString("force_login"));

                    if (success == 1) {
                        if (dataPref.isLoggedIn() && !dataPref.getMemberEmail().equals(null) && !dataPref.getMemberNama().equals(null) && !dataPref.getMemberKode().equals(null)) {
                            startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                            finish();
                        } else {
                            layoutLoading.setVisibility(View.GONE);

                            if (force_login == 1) {
                                layoutLogin.setVisibility(View.VISIBLE);
                                buttonSkip.setVisibility(View.GONE);
                            } else {
                                buttonSkip.setVisibility(View.VISIBLE);

                                startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                                finish();
                            }

                        }
                    } else {
                        // A refused store check shows the server's message and closes this screen.
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // With no reply the loading layout stays on screen and nothing here starts another
                // attempt.
                Toast.makeText(LoginActivity.this, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() with a single read call and stores
     * the text in DataPref as the theme colour. Every Color.parseColor(dataPref.getColor()) call
     * in onCreate depends on it. An IOException is only logged, and DataPref is not written.
     */
    public void getColor() {
        String colorVar = null;

        try {
            InputStream is = getAssets().open("co");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decoded with the platform default charset and stored as is, with no trimming, so the
            // asset text reaches parseColor unchanged.
            colorVar = new String(buffer);
            dataPref.setColor(colorVar);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reading pattern as getColor, storing the text as the user name that every request and
     * the reset link send.
     */
    public void getUsername() {
        String username = null;

        try {
            InputStream is = getAssets().open("un");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            username = new String(buffer);
            dataPref.setUsername(username);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
