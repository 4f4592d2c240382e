/*
 * Fills layout_kategori cells with each KategoriItem's name and an image that Picasso loads from
 * the backend image path using the item's gambar value.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.KategoriItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainKategoriAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;
    /**
     * Set once in the constructor; this adapter has no method to replace it.
     */
    private ArrayList<KategoriItem> data_kategori = new ArrayList<>();

    public MainKategoriAdapter(Activity activity, ArrayList<KategoriItem> data) {
        this.activity = activity;
        this.data_kategori = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_kategori.size();
    }

    public Object getItem(int position) {
        return data_kategori.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Inflated only when no recycled view is supplied, so every bind sets both the text and
        // the image.
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_kategori, null);

        TextView textViewNama = (TextView) vi.findViewById(R.id.textViewNama);
        ImageView imageViewGambar = (ImageView) vi.findViewById(R.id.imageViewGambar);

        KategoriItem kategoriItem = data_kategori.get(position);
        textViewNama.setText(kategoriItem.getNama());

        // Center-cropped to 300x170, with the blank drawable shown while the image loads.
        Picasso.with(activity)
                .load("https://os.store-backend.example/gambar/" + kategoriItem.getGambar())
                .placeholder(R.drawable.blank)
                .resize(300,170)
                .centerCrop()
                .into(imageViewGambar);

        return vi;
    }
}
