/*
 * Shows PesananItem history in list_pesanan rows with name, time and status. It hides the address
 * field that the layout also holds, and colors the status text by the item's pembayaran value.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;

public class HistorySaldoAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    /**
     * Read directly by getCount, getItem and getView. setHistorySaldo swaps it, after which the
     * caller must notify the adapter for the list to redraw.
     */
    private ArrayList<PesananItem> data_pesanan = new ArrayList<>();

    public HistorySaldoAdapter(Activity activity, ArrayList<PesananItem> data) {
        this.activity = activity;
        this.data_pesanan = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_pesanan.size();
    }

    public Object getItem(int position) {
        return data_pesanan.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_pesanan, null);

        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        TextView textViewAlamat = (TextView) vi.findViewById(R.id.textViewAlamat);
        TextView textViewWaktu = (TextView) vi.findViewById(R.id.textViewWaktu);
        TextView textViewStatus = (TextView) vi.findViewById(R.id.textViewStatus);
        LinearLayout layout = (LinearLayout) vi.findViewById(R.id.layoutStatus);

        PesananItem pesananItem = data_pesanan.get(position);
        textViewNama.setText(pesananItem.getNama());
        // Hidden on every bind because this list never fills the address field.
        textViewAlamat.setVisibility(View.GONE);
        textViewWaktu.setText(pesananItem.getWaktu());
        textViewStatus.setText(pesananItem.getStatus());
        // Uses one color when pembayaran is exactly "1" and the other for every other value, so
        // pembayaran must be non-null. Both branches set a color, so a recycled row never keeps
        // the previous item's color.
        if(pesananItem.getPembayaran().equals("1")){
            textViewStatus.setTextColor(Color.parseColor("#d8190f"));
        }else{
            textViewStatus.setTextColor(Color.parseColor("#0ed826"));
        }

        return vi;
    }

    public void setHistorySaldo(ArrayList<PesananItem> pesananItems) {
        this.data_pesanan = pesananItems;
    }
}
