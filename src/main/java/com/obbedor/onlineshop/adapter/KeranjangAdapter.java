/*
 * Renders BarangItem entries as list_keranjang rows showing the name, the unit price times
 * quantity, a computed subtotal and an image loaded by Picasso. The row with the edit and delete
 * buttons is shown only for items marked editable.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KeranjangAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    private ArrayList<BarangItem> data_barang = new ArrayList<>();

    public KeranjangAdapter(Activity activity, ArrayList<BarangItem> data) {
        this.activity = activity;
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
            vi = inflater.inflate(R.layout.list_keranjang, null);

        Rupiah rupiah = new Rupiah();
        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        TextView textViewHarga = (TextView) vi.findViewById(R.id.textViewHarga);
        TextView textViewSubtotal = (TextView) vi.findViewById(R.id.textViewSubtotal);
        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);
        LinearLayout layoutButton = (LinearLayout) vi.findViewById(R.id.layoutButton);
        ImageButton imageButtonEdit = (ImageButton) vi.findViewById(R.id.imageButtonEdit);
        ImageButton imageButtonDelete = (ImageButton) vi.findViewById(R.id.imageButtonDelete);

        BarangItem barangItem = data_barang.get(position);
        textViewNama.setText(barangItem.getNama());
        // Uses the raw harga and qty, before the "0" defaults below are applied.
        textViewHarga.setText(rupiah.toRupiah(barangItem.getHarga())+" x "+barangItem.getQty());

        String harga = barangItem.getHarga();
        String qty = barangItem.getQty();
        // Null or empty harga or qty become "0", so the parse below yields a subtotal of 0 instead
        // of throwing.
        if(harga == null || harga.equals("")) harga = "0";
        if(qty == null || qty.equals("")) qty = "0";

        boolean editable = barangItem.isEditable();

        if(editable){
            layoutButton.setVisibility(View.VISIBLE);
        }else{
            layoutButton.setVisibility(View.GONE);
        }

        imageButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The subtotal is int harga times int qty, so "15000" and "3" give 45000, which is then
        // formatted by Rupiah. Non-digit text throws NumberFormatException, and a product above
        // Integer.MAX_VALUE wraps around.
        int subtotal = Integer.parseInt(harga)*Integer.parseInt(qty);
        textViewSubtotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));

        // The image name is appended to the backend image path and center-cropped to 100x100, with
        // no placeholder image.
        Picasso.with(activity)
                .load("https://os.store-backend.example/gambar/"+barangItem.getGambar())
                .resize(100,100)
                .centerCrop()
                .into(imageViewGambar);

        return vi;
    }

}
