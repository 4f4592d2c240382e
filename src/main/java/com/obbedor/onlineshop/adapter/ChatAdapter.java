/*
 * Renders chat messages into layout_chat rows and places each bubble by its sender code. Sender
 * "0" goes on the left with the admin bubble and colors; sender "1" goes on the right with the
 * member bubble filled with the DataPref theme color. When a message's idbarang names a product,
 * the row also shows a product link that opens BarangActivity with that id. getColor picks the
 * color-resource lookup by API level.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.model.ChatItem;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private ArrayList<ChatItem> data_chat = new ArrayList<>();
    /**
     * Holds the row most recently returned by getView; the product link's click listener reads its
     * context at click time.
     */
    private View vi;

    public ChatAdapter(Activity activity, ArrayList<ChatItem> data) {
        this.activity = activity;
        this.data_chat = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_chat.size();
    }

    public Object getItem(int position) {
        return data_chat.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_chat, null);

        final DataPref dataPref = new DataPref(activity.getApplicationContext());
        TextView textViewMessage = (TextView) vi.findViewById(R.id.textViewMessage);
        TextView textViewTimeSent = (TextView) vi.findViewById(R.id.textViewTimeSent);
        TextView textViewNamaBarang = (TextView) vi.findViewById(R.id.textViewNamaBarang);
        LinearLayout layoutBubble = (LinearLayout)vi.findViewById(R.id.layoutBubble);
        LinearLayout layoutChat = (LinearLayout)vi.findViewById(R.id.layoutChat);
        LinearLayout layoutLampiran = (LinearLayout)vi.findViewById(R.id.layoutLampiran);

        final ChatItem chatItem = data_chat.get(position);
        // idbarang must be non-null because it is compared as text below.
        final String idbarang = chatItem.getIdBarang();
        String namabarang = chatItem.getNamaBarang();

        // Show the attached product link only when the message refers to a product
        if(idbarang.equals("") || idbarang.equals("null") || idbarang.equals("0")){
            layoutLampiran.setVisibility(View.GONE);
        }else{
            layoutLampiran.setVisibility(View.VISIBLE);
            textViewNamaBarang.setText(namabarang);

            // The listener is set again on every bind, replacing the one from the row's previous
            // item, so a recycled row opens the product it now shows.
            textViewNamaBarang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(vi.getContext(), BarangActivity.class);
                    i.putExtra("idbarang",idbarang);
                    vi.getContext().startActivity(i);
                }
            });
        }

        textViewMessage.setText(chatItem.getMessage());
        textViewTimeSent.setText(chatItem.getTimeSent());

        // Only "0" and "1" are styled; any other sender value leaves the row's existing bubble,
        // gravity and text colors.
        if(chatItem.getSender().equals("0")){
            layoutBubble.setBackgroundResource(R.drawable.bubble_admin);
            layoutChat.setGravity(Gravity.LEFT);
            textViewMessage.setTextColor(getColor(vi.getContext(), R.color.colorFontBubbleAdmin));
            textViewTimeSent.setTextColor(getColor(vi.getContext(), R.color.colorFontTimeBubbleAdmin));
        }else if(chatItem.getSender().equals("1")){
            layoutBubble.setBackgroundResource(R.drawable.bubble_member);
            // bubble_member must be a shape drawable for this cast; its fill is replaced with the
            // theme color after the resource is applied.
            GradientDrawable drawable = (GradientDrawable)layoutBubble.getBackground();
            drawable.setColor(Color.parseColor(dataPref.getColor()));
            layoutChat.setGravity(Gravity.RIGHT);
            textViewMessage.setTextColor(getColor(vi.getContext(), R.color.colorFontBubbleMember));
            textViewTimeSent.setTextColor(getColor(vi.getContext(), R.color.colorFontTimeBubbleMember));
        }

        return vi;
    }

    /**
     * Swaps in a new message list without notifying the list; the caller must call
     * notifyDataSetChanged to redraw.
     */
    public void setChatDetil(ArrayList<ChatItem> ChatItems) {
        this.data_chat = ChatItems;
    }

    /**
     * From API 23 on it uses ContextCompat.getColor; older versions use Resources.getColor(int),
     * the only form available there.
     */
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }
}
