/*
 * Binds BarangItem entries to list_barang rows. Each row shows the name, a price formatted by
 * Rupiah and tinted with the DataPref theme color, an optional struck-through old price, an
 * optional discount badge, and an image loaded by Picasso. Rows are recycled through convertView,
 * so each branch below sets both the text and the visibility, overwriting whatever a reused row
 * held.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BarangAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    private ArrayList<BarangItem> data_barang = new ArrayList<>();
    ArrayList<BarangItem> barangItems;

    public BarangAdapter(Activity activity, ArrayList<BarangItem> data) {
        this.activity = activity;
        // Stores the caller's list reference itself, not a copy.
        this.data_barang = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_barang.size();
    }

    public Object getItem(int position) {
        return data_barang.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_barang, null);

        Rupiah rupiah = new Rupiah();
        DataPref dataPref = new DataPref(activity.getApplicationContext());
        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        TextView textViewHarga = (TextView) vi.findViewById(R.id.textViewHarga);
        textViewHarga.setTextColor(Color.parseColor(dataPref.getColor()));
        TextView textViewHargaLama = (TextView) vi.findViewById(R.id.textViewHargaLama);
        // ORing the flag again is harmless when a recycled row already has strike-through.
        textViewHargaLama.setPaintFlags(textViewHargaLama.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);

        BarangItem barangItem = data_barang.get(position);
        textViewNama.setText(barangItem.getNama());
        textViewHarga.setText(rupiah.toRupiah(barangItem.getHarga()));
        // The old price is hidden only when it is exactly "0". INVISIBLE keeps its space in the
        // layout, while the discount badge below uses GONE and frees it. Both harga_lama and
        // diskon must be non-null.
        if(!barangItem.getHarga_lama().equals("0")) {
            textViewHargaLama.setText(rupiah.toRupiah(barangItem.getHarga_lama()));
            textViewHargaLama.setVisibility(View.VISIBLE);
        }else{
            textViewHargaLama.setText("");
            textViewHargaLama.setVisibility(View.INVISIBLE);
        }
        // The image name is appended to the backend image path and center-cropped to 300x300, with
        // no_image shown while it loads.
        Picasso.with(activity)
                .load("https://os.store-backend.example/gambar/"+barangItem.getGambar())
                .placeholder(R.drawable.no_image)
                .resize(300,300)
                .centerCrop()
                .into(imageViewGambar);

        TextView textViewDiskon = (TextView) vi.findViewById(R.id.textViewDiskon);
        if(!barangItem.getDiskon().equals("0")) {
            textViewDiskon.setText(barangItem.getDiskon() + "%");
            textViewDiskon.setVisibility(View.VISIBLE);
        }else{
            textViewDiskon.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Replaces the backing list without notifying the list; the caller must call
     * notifyDataSetChanged for it to redraw.
     */
    public void setProduct(ArrayList<BarangItem> barangItems) {
        this.data_barang = barangItems;
    }
}
