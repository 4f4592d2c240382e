/*
 * Shows the member's chat with the shop as a paged list, loading history from the get_chat
 * endpoint and posting new messages to send_chat, optionally with a product attachment passed in
 * the launching intent. Each GetChat fetches the page named by the shared page counter and puts
 * that page ahead of the messages already held in chatItems; scrolling idle at the top asks for
 * the next page while page is at most pages. A local "chat" broadcast for the stored username
 * restarts from page 1 with refresh set, which replaces the whole list. SendChat appends the
 * message the server returns to the end of the list. All shared fields are touched only in
 * listeners and in onPreExecute and onPostExecute, which AsyncTask runs on the UI thread, apart
 * from message, idbarang and namabarang, which doInBackground reads.
 */
package com.obbedor.onlineshop.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.ChatAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.ChatItem;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatActivity extends AppCompatActivity {

    DataPref dataPref;
    NotificationPref notificationPref;

    LinearLayout layoutLoading, layoutChatEmpty;

    ListView listViewChat;

    /**
     * pages is the page total from the last successful load and stays 0 until then, so the scroll
     * check (page <= pages) cannot start a load before the first one succeeds; page is the next
     * page to request.
     */
    int pages;
    /**
     * True from a GetChat's onPreExecute until the latest load's onPostExecute, so scrolling
     * cannot start a second page load meanwhile.
     */
    boolean loadingMore = false;
    int page = 1;

    String nama;

    BroadcastReceiver mRegistrationBroadcastReceiver;

    EditText editTextMessage;
    ImageButton imageButtonSend;

    /**
     * Positions cached by onScroll, because onScrollStateChanged gets no positions but needs them
     * to tell that the top row is visible.
     */
    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentScrollState;
    int currentTotalItemCount;
    int firstVisibleItem;

    ArrayList<ChatItem> chatItems = new ArrayList<>();

    ChatAdapter chatAdapter;

    /**
     * Read on the worker thread by SendChat.doInBackground, so it must be set before execute is
     * called.
     */
    String message = null;

    /**
     * Row count of the last loaded page, reused as the list selection so the view stays on the
     * rows that were visible before the page was put above them.
     */
    int chatCount = 0;

    String chatId;

    /**
     * Set by the broadcast receiver so the next successful load throws away the held list instead
     * of adding to it.
     */
    boolean refresh = false;
    int chatLoads = 0;

    /**
     * Id and name of the attached product, empty strings when there is none; both are sent with
     * every message until one is sent successfully.
     */
    String idbarang;
    String namabarang;

    TextView textViewLampiran;
    LinearLayout layoutLampiran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set default font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_chat);

        dataPref = new DataPref(this);
        notificationPref = new NotificationPref(this);

        // Clears the chat flag in NotificationPref on opening; the receiver clears it again after
        // each chat push it handles.
        notificationPref.setPrefChat(false);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);

        getSupportActionBar().setTitle(customActionBar.setActionBar("Kirim Pesan"));

        //status bar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int col = Color.parseColor(dataPref.getColor());

            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);

            // Each channel is scaled by 0.7 and truncated to darken the status bar, e.g. 200
            // becomes 140 and 255 becomes 178.
            col = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        listViewChat = (ListView) findViewById(R.id.listViewChatDetail);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

        layoutChatEmpty = (LinearLayout) findViewById(R.id.layoutChatEmpty);
        layoutChatEmpty.setVisibility(View.GONE);

        imageButtonSend = (ImageButton) findViewById(R.id.imageButtonSend);
        editTextMessage = (EditText) findViewById(R.id.editTextMessage);

        layoutLampiran = (LinearLayout) findViewById(R.id.layoutLampiran);
        textViewLampiran = (TextView) findViewById(R.id.textViewLampiran);

        // The cast requires the label's background to be a GradientDrawable; only its fill colour
        // is changed, keeping the shape.
        GradientDrawable gradientDrawable = (GradientDrawable) textViewLampiran.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        Intent i = getIntent();
        boolean chat_attachment = i.getBooleanExtra("chat_attachment", false);

        if (chat_attachment) {
            idbarang = i.getStringExtra("idbarang");
            namabarang = i.getStringExtra("namabarang");

            layoutLampiran.setVisibility(View.VISIBLE);
            textViewLampiran.setText(namabarang);
        }
        else {
            idbarang = "";
            namabarang = "";

            layoutLampiran.setVisibility(View.GONE);
        }

        //Untuk menambah chat ketika chat page di buka dan tidak ke reload
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only pushes whose username matches the stored username are handled; any other
                // push is ignored.
                String idToko = intent.getStringExtra("username");
                int idPemberitahuan = intent.getIntExtra("idpemberitahuan", 0);

                if (idToko.equals(dataPref.getUsername())) {
                    OneSignal.cancelNotification(idPemberitahuan);

                    // Creating the new GetChat bumps chatLoads, so a page load still running drops
                    // its result and this page-1 load decides the list.
                    page = 1;
                    refresh = true;
                    new GetChat().execute(String.valueOf(page));
                    notificationPref.setPrefChat(false);
                }
            }
        };

        //Listen pada chat yg ke scroll
        listViewChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                currentScrollState = scrollState;
                //Menambah chat jika scroll top
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE && currentFirstVisibleItem == 0 && !loadingMore && page <= pages)
                    new GetChat().execute(String.valueOf(page));
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
                currentTotalItemCount = totalItemCount;

                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && page <= pages) {
                }
            }
        });

        //Klik lama pada chat agar bisa di copy chatnya
        listViewChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The long-pressed position indexes chatItems, the same list the adapter was last
                // given, so the copied text matches the row.
                copyChat(chatItems.get(i).getMessage());

                return true;
            }
        });

        //Get chat data
        new GetChat().execute(String.valueOf(page));

        imageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message = editTextMessage.getText().toString();

                //Jika isi pesan tidak kosong
                if (!message.equals(null) && !message.equals("") && !message.equals(" ")) {
                    new SendChat().execute();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void copyChat(String text) {
        // ClipData exists from Honeycomb on; older versions use the text-only clipboard service
        // under the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Pesan", text);
            clipboard.setPrimaryClip(clip);
        }
        else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        Toast.makeText(getApplicationContext(), "Pesan disalin.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume and removed on every pause, so it is
        // registered once while the activity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("chat"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the up button is handled, and true is returned for every item.
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
        }

        return true;
    }

    //Async task to get chat
    class GetChat extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        // Numbers each load as it is started; only the answer to the latest one is used.
        int load = ++chatLoads;

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;

            try {
                HashMap<String,String > params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                // args[0] is the page number as a string, taken from page when the task was
                // executed.
                params.put("p", args[0]);

                // Any exception from the request is caught, leaving json null for onPostExecute.
                json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/get_chat", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A load started before a chat push restarted from page 1 is outdated; the newer
            // load is still running and ends the loading state itself.
            if (load != chatLoads) {
                return;
            }
            loadingMore = false;
            layoutLoading.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        layoutChatEmpty.setVisibility(View.GONE);
                        pages = json.getInt("pages");

                        //Jika list chat di refresh
                        if (refresh) {
                            // Clearing the list and the adapter makes the null-adapter branch
                            // below build a fresh adapter and jump to the last row.
                            chatItems = new ArrayList<>();
                            chatAdapter = null;
                            listViewChat.setAdapter(chatAdapter);
                        }

                        ArrayList<ChatItem> chatItemsNew = new ArrayList<>();

                        JSONArray chat = json.getJSONArray("chat");

                        chatCount = chat.length();

                        // The page's array is read from its last element to its first, e.g. [x, y,
                        // z] gives z, y, x, and the held messages are appended after these, so the
                        // loaded page ends up above them.
                        for (int i = chatCount - 1; i >= 0; i--) {
                            JSONObject c = chat.getJSONObject(i);

                            ChatItem temp = new ChatItem();

                            temp.setMessage(c.getString("message"));
                            temp.setTimeSent(c.getString("time_sent"));
                            temp.setSender(c.getString("sender"));
                            temp.setNamaBarang(c.getString("namabarang"));
                            temp.setIdBarang(c.getString("idbarang"));

                            chatItemsNew.add(temp);
                        }

                        //Get data chat saat ini
                        for (int i = 0; i < chatItems.size(); i++) {
                            ChatItem temp = new ChatItem();

                            temp.setMessage(chatItems.get(i).getMessage());
                            temp.setTimeSent(chatItems.get(i).getTimeSent());
                            temp.setSender(chatItems.get(i).getSender());
                            temp.setNamaBarang(chatItems.get(i).getNamaBarang());
                            temp.setIdBarang(chatItems.get(i).getIdBarang());

                            chatItemsNew.add(temp);
                        }

                        //Simpan data chat baru
                        chatItems = chatItemsNew;

                        if (chatAdapter == null) {
                            chatAdapter = new ChatAdapter(ChatActivity.this, chatItemsNew);
                            listViewChat.setAdapter(chatAdapter);

                            // On a fresh adapter the last row is selected so the list opens at its
                            // bottom end.
                            listViewChat.setSelection(chatAdapter.getCount() - 1);
                        }
                        else {
                            chatAdapter.setChatDetil(chatItemsNew);
                            chatAdapter.notifyDataSetChanged();

                            // The previously first row now sits at index chatCount, e.g. after 20
                            // new rows at index 20, so selecting it keeps the view where it was.
                            listViewChat.setSelection(chatCount);
                        }

                        // page advances only after a successful load, so a failed request repeats
                        // the same page.
                        page = page + 1;

                        refresh = false;
                    }
                    else {
                        // A failure keeps pages unchanged and shows the empty layout alongside the
                        // server's message.
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();

                        layoutChatEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request threw. page was not advanced, so the next load
                // asks for the same page again.
                Toast.makeText(ChatActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Async task to send chat
    class SendChat extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            // Input is disabled while sending so the same text cannot be sent twice before a reply
            // arrives.
            editTextMessage.setEnabled(false);
            imageButtonSend.setEnabled(false);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;

            try {
                HashMap<String,String > params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("message", message);
                params.put("idbarang", idbarang);
                // The attachment id and name go with the text; both are empty strings when no
                // product is attached.
                params.put("nama", namabarang);

                json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/send_chat", "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            editTextMessage.setEnabled(true);
            imageButtonSend.setEnabled(true);

            try {
                // A null result re-enables input but shows nothing, and the typed text stays in
                // the field.
                if (json != null) {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        layoutChatEmpty.setVisibility(View.GONE);

                        editTextMessage.setText("");

                        // The attachment is cleared after the first successful send, so it goes
                        // with one message only.
                        idbarang = "";
                        namabarang = "";

                        layoutLampiran.setVisibility(View.GONE);

                        JSONObject chat = json.getJSONObject("chat");

                        ChatItem temp = new ChatItem();

                        temp.setMessage(chat.getString("message"));
                        temp.setTimeSent(chat.getString("time_sent"));
                        temp.setSender(chat.getString("sender"));
                        temp.setNamaBarang(chat.getString("namabarang"));
                        temp.setIdBarang(chat.getString("idbarang"));

                        // Adding at index size appends, so the sent message becomes the last row
                        // under the loaded history.
                        int position = chatItems.size();
                        chatItems.add(position, temp);

                        if (chatAdapter == null) {
                            chatAdapter = new ChatAdapter(ChatActivity.this, chatItems);
                            listViewChat.setAdapter(chatAdapter);
                        }
                        else {
                            chatAdapter.setChatDetil(chatItems);
                            chatAdapter.notifyDataSetChanged();
                        }

                        // Jumps to the last row so the sent message is visible.
                        listViewChat.setSelection(chatAdapter.getCount() - 1);
                    }
                    else {
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
