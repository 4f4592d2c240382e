/*
 * Feeds a list view with order rows, filling each one with the name, address, time and status text
 * of the PesananItem at its position. The Activity passed in is used only to get a LayoutInflater.
 * setPesanan can swap the list later, and count, item and view lookups all read whichever list is
 * current.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;

public class PesananAdapter extends BaseAdapter {
	
    private Activity activity;
    /**
     * Static, so it is shared by every instance and reassigned by each constructor call.
     */
    private static LayoutInflater inflater=null;
    private ArrayList<PesananItem> data_pesanan = new ArrayList<PesananItem>();
    
    public PesananAdapter(Activity parentActivity,ArrayList<PesananItem> list) {
    	activity = parentActivity;
    	data_pesanan = list;
    	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_pesanan.size();
    }

    public Object getItem(int position) {
        return data_pesanan.get(position);
    }

    /**
     * Row ids are just positions, so they shift whenever the list order or content changes.
     */
    public long getItemId(int position) {
        return position;
    }
     
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused when the list view offers one, so inflation runs only for new
        // rows; all four texts are overwritten below, so no old order stays visible.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_pesanan, null);
        
        TextView textViewNama 	= (TextView)    vi.findViewById(R.id.textViewNama);
        TextView textViewAlamat = (TextView) 	vi.findViewById(R.id.textViewAlamat);
        TextView textViewWaktu 	= (TextView) 	vi.findViewById(R.id.textViewWaktu);
        TextView textViewStatus = (TextView)    vi.findViewById(R.id.textViewStatus);
        LinearLayout layoutStatus = (LinearLayout) vi.findViewById(R.id.layoutStatus);
        
        PesananItem pesanan = data_pesanan.get(position);
        
        textViewNama.setText(pesanan.getNama());
        textViewAlamat.setText(pesanan.getAlamat());
        textViewWaktu.setText(pesanan.getWaktu());
        textViewStatus.setText(pesanan.getStatus());
        return vi;
    }

	/**
	 * Only the reference changes; getCount and getView read the new list from their next call.
	 */
	public void setPesanan(ArrayList<PesananItem> list) {
		data_pesanan = list;
	}
}
