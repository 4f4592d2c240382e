/*
 * Builds the account tab. onAttach keeps the host Activity, and onCreateView inflates the layout
 * and builds DataPref from it. Stored menu flags and the login state decide which buttons show,
 * and each tap opens an activity. Each time the fragment resumes with a logged-in member, GetData
 * fetches the name and balance. That result updates the greeting and balance text and the saldo
 * field that the top-up button passes on. The update button runs CheckVersi, which sends
 * versionCode and then shows either a dialog with a download link or a toast.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.HistorySaldoActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.TopUpActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment whose views and click handlers are all wired in onCreateView; the two inner
 * AsyncTasks read and write the same view fields, so they must only run after that method has
 * returned.
 */
public class AccountFragment extends Fragment {

    /**
     * Root of the inflated fragment_account layout; every view field below is looked up inside it.
     */
    View v;
    DataPref dataPref;

    CircleImageView circleImageViewProfile;
    TextView textViewNama;
    TextView textViewSaldo;
    LinearLayout layoutHeader;
    Button buttonRiwayatSaldo;
    Button buttonTambahSaldo;
    Button buttonPerbaruiAplikasi;
    Button buttonTestimoni;
    Button buttonHubungi;
    Button buttonTentang;
    Button buttonKonfirmasiPembayaran;
    Button buttonPembayaran;
    Button buttonBiayaPengiriman;
    Button buttonKirimPesan;
    Button buttonProfil;
    LinearLayout layoutAccountSaldo;
    ProgressBar progressBarSaldo;

    /**
     * Set in onAttach and used as the Context for DataPref, intents, dialogs and toasts; the cast
     * there means the fragment can only be hosted by an Activity.
     */
    private Activity mActivity;

    // Sent to the server to check whether a newer version exists
    int versionCode = 139;
    String versionName = "4.52";

    /**
     * Balance string handed to TopUpActivity; it stays "0" until GetData succeeds, so a tap before
     * the fetch ends or after it fails sends "0".
     */
    String saldo = "0";
    /**
     * The greeting is HELLO_OPEN + name + HELLO_CLOSE, so a name of "Ana" is shown as "Halo,
     * Ana!".
     */
    String HELLO_OPEN = "Halo, ";
    String HELLO_CLOSE = "!";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context is not an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_account, container, false);

        // DataPref is created here, and onResume relies on it; the lifecycle calls onCreateView
        // before onResume, so it is set by then.
        dataPref = new DataPref(mActivity);

        textViewNama = (TextView) v.findViewById(R.id.textViewNama);
        textViewSaldo = (TextView) v.findViewById(R.id.textViewSaldo);
        circleImageViewProfile = (CircleImageView) v.findViewById(R.id.circleImageViewProfile);
        layoutHeader = (LinearLayout) v.findViewById(R.id.layoutHeader);
        layoutAccountSaldo = (LinearLayout) v.findViewById(R.id.layoutAccountSaldo);
        progressBarSaldo = (ProgressBar) v.findViewById(R.id.progressBarSaldo);
        progressBarSaldo.setVisibility(View.GONE);

        buttonProfil = (Button) v.findViewById(R.id.buttonAccountProfil);
        buttonKirimPesan = (Button) v.findViewById(R.id.buttonAccountKirimPesan);
        buttonBiayaPengiriman = (Button) v.findViewById(R.id.buttonAccountBiayaPengiriman);
        buttonPembayaran = (Button) v.findViewById(R.id.buttonAccountPembayaran);
        buttonKonfirmasiPembayaran = (Button) v.findViewById(R.id.buttonAccountKonfirmasiPembayaran);
        buttonTentang = (Button) v.findViewById(R.id.buttonAccountTentang);
        // Appends a space and the stored store name to the label the layout gives, for this button
        // and the next.
        buttonTentang.setText(buttonTentang.getText().toString()+" "+dataPref.getNamaToko());
        buttonHubungi = (Button) v.findViewById(R.id.buttonAccountHubungi);
        buttonHubungi.setText(buttonHubungi.getText().toString()+" "+dataPref.getNamaToko());
        buttonTestimoni = (Button) v.findViewById(R.id.buttonAccountTestimoni);
        buttonPerbaruiAplikasi = (Button) v.findViewById(R.id.buttonAccountPerbaruiAplikasi);
        buttonTambahSaldo = (Button) v.findViewById(R.id.buttonAccountTambahSaldo);
        buttonRiwayatSaldo = (Button) v.findViewById(R.id.buttonAccountRiwayatSaldo);

        // Each menu flag shows its button only when it is exactly 1; any other value hides it.
        if(dataPref.getMenuPembayaran()==1){
            buttonPembayaran.setVisibility(View.VISIBLE);
        }
        else{
            buttonPembayaran.setVisibility(View.GONE);
        }
        if(dataPref.getMenuPengiriman()==1){
            buttonBiayaPengiriman.setVisibility(View.VISIBLE);
        }
        else{
            buttonBiayaPengiriman.setVisibility(View.GONE);
        }
        if(dataPref.getMenuKonfirmasi()==1){
            buttonKonfirmasiPembayaran.setVisibility(View.VISIBLE);
        }
        else{
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would abort creating the view.
        layoutHeader.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        textViewNama.setText(HELLO_OPEN+dataPref.getMemberNama()+HELLO_CLOSE);

        // Balance views start visible only when this flag is 1; the logged-out block below can
        // still hide the layout.
        if (dataPref.getSaldo()==1) {
            layoutAccountSaldo.setVisibility(View.VISIBLE);
            textViewSaldo.setVisibility(View.VISIBLE);
        }
        else{
            layoutAccountSaldo.setVisibility(View.GONE);
            textViewSaldo.setVisibility(View.GONE);
        }

        // Runs after the flag checks so logged-out rules win: with the confirmation flag at 1 but
        // no login, that button still ends up hidden.
        if(!dataPref.isLoggedIn()) {
            textViewNama.setText("Akun");
            layoutAccountSaldo.setVisibility(View.GONE);
            buttonProfil.setText("Login");
            buttonKirimPesan.setVisibility(View.GONE);
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
            buttonRiwayatSaldo.setVisibility(View.GONE);
            buttonTambahSaldo.setVisibility(View.GONE);
        }

        // Checked after login, so chat stays hidden for a logged-in member unless its flag is 1.
        if(dataPref.getMenuChat()!=1){
            buttonKirimPesan.setVisibility(View.GONE);
        }

        // The header, the picture and the name share one rule: open AccountActivity when logged
        // in, and do nothing otherwise.
        layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        textViewNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
            }
        });

        // Passes the current saldo string under the "saldo" extra, which is the value from the
        // last successful GetData or "0".
        buttonTambahSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, TopUpActivity.class);
                i.putExtra("saldo",saldo);
                startActivity(i);
            }
        });

        buttonRiwayatSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(HistorySaldoActivity.class);
            }
        });

        // Acts as a profile link when logged in and as a login button otherwise; the login intent
        // carries the int extra "to" set to 1.
        buttonProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    openClass(AccountActivity.class);
                }
                else{
                    Intent i = new Intent(mActivity,LoginActivity.class);
                    i.putExtra("to",1);
                    startActivity(i);
                }
            }
        });

        buttonKirimPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(ChatActivity.class);
            }
        });

        buttonBiayaPengiriman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(CekOngkirActivity.class);
            }
        });

        buttonPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(PembayaranActivity.class);
            }
        });

        buttonKonfirmasiPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(KonfirmasiActivity.class);
            }
        });

        buttonTentang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(TentangActivity.class);
            }
        });

        buttonHubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(HubungiActivity.class);
            }
        });

        buttonTestimoni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClass(TestimoniActivity.class);
            }
        });

        buttonPerbaruiAplikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task per tap, because an AsyncTask instance can be executed only once.
                new CheckVersi().execute();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from another screen reloads the name and balance;
        // logged-out users get no request.
        if(dataPref.isLoggedIn()) new GetData().execute();

    }

    /**
     * Opens any activity class from mActivity with no extras; most buttons go through this.
     */
    public void openClass(Class dstClass){
        Intent i = new Intent(mActivity,dstClass);
        startActivity(i);
    }

    /**
     * Fetches member data off the UI thread; doInBackground does the POST, and onPostExecute
     * updates the views on the UI thread.
     */
    class GetData extends AsyncTask < String, String, JSONObject > {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and blanks the balance, so the old amount is not shown while the
            // request runs.
            progressBarSaldo.setVisibility(View.VISIBLE);
            textViewSaldo.setText("");
        }

        @Override
        protected JSONObject doInBackground(String...args) {

            try {

                // The request identifies the member by the stored username, email and kode.
                HashMap < String, String > params = new HashMap < String, String > ();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());

                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/member_get_data", "POST", params);
                // Any exception, or a null result from the parser, ends in a null return, which
                // onPostExecute treats as nothing to show.
                if (json!=null){
                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Hidden first so the spinner stops on every outcome, including failure.
            progressBarSaldo.setVisibility(View.GONE);

            if (json!= null){
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // Only success 1 updates the views; on any other value or a null result the
                    // balance text stays blank from onPreExecute.
                    if (success == 1) {
                        String nama = json.getString("nama");
                        textViewNama.setText(HELLO_OPEN + nama + HELLO_CLOSE);
                        // Saving the name lets the next onCreateView greet with it before this
                        // fetch finishes.
                        dataPref.setMemberNama(nama);

                        String saldo_member = json.getString("saldo");
                        // Kept raw for the top-up extra, while the label shows the
                        // Rupiah-formatted form.
                        saldo = saldo_member;
                        Rupiah rupiah = new Rupiah();
                        textViewSaldo.setText(rupiah.toRupiah(saldo_member));

                        String profile_picture = json.getString("profile_picture");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks the server whether a newer build than versionCode exists, holding a blocking progress
     * dialog for the whole request.
     */
    class CheckVersi extends AsyncTask < String, String, JSONObject > {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String...args) {

            try {

                HashMap < String, String > params = new HashMap < String, String > ();
                params.put("username", dataPref.getUsername());
                // versionCode is sent as text, so 139 goes out as "139".
                params.put("versi", String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/check_version", "POST", params);
                if (json!=null){
                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Dismissed before any result handling, so the dialog closes whether the check
            // succeeds, fails or throws a JSONException.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json!= null){
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // success 1 means an update is offered, so the server message and a "link" are
                    // shown in a dialog; other values only toast the message.
                    if (success == 1) {
                        final String link = json.getString("link");

                        // Not cancellable, so it closes only through one of its two buttons.
                        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Pembaruan Aplikasi");
                        alertDialog.setMessage(message);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Hands the link to whichever app can view that URI; with no such
                                // app, startActivity throws ActivityNotFoundException.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(link));
                                startActivity(i);

                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    }
                    else {
                        // The server's message explains why no update dialog is shown.
                        Toast.makeText(mActivity,message,Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    // A missing key, for example "link" when success is 1, lands here, and neither
                    // a dialog nor a toast appears.
                    e.printStackTrace();
                }
            }
            else {
                // A null result means the request failed or threw, so the user gets a fixed
                // connection-failure toast instead.
                Toast.makeText(mActivity, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }

    }

}
