/*
 * Feeds a list view with review rows built from a list of PesananItem. Each row shows the reviewer
 * name, review text, review time and status, plus an icon chosen from the rating string.
 * setTestimoni swaps the list, and count, item and view lookups all read whichever list is
 * current.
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
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;

public class TestimoniAdapter extends BaseAdapter {
	
    private Activity activity;
    private LayoutInflater inflater=null;
    private ArrayList<PesananItem> data_pesanan = new ArrayList<PesananItem>();
    
    public TestimoniAdapter(Activity parentActivity,ArrayList<PesananItem> list) {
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
     * Row ids are positions, not item keys, so they change when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }
     
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused, so every field below, including the image, is reset for each
        // position.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_testimoni, null);
        
        TextView textViewNama 	= (TextView)    vi.findViewById(R.id.textViewNama);
        TextView textViewReview  = (TextView)    vi.findViewById(R.id.textViewReview);
        TextView textViewWaktu 	= (TextView) 	vi.findViewById(R.id.textViewWaktu);
        TextView textViewStatus = (TextView)    vi.findViewById(R.id.textViewStatus);
        ImageView imageViewRating = (ImageView) vi.findViewById(R.id.imageViewRating);
        
        PesananItem testimoni = data_pesanan.get(position);
        
        textViewNama.setText(testimoni.getNama());
        textViewReview.setText(testimoni.getReview());
        // The time shown is the review time, not the order time.
        textViewWaktu.setText(testimoni.getReview_waktu());
        textViewStatus.setText(testimoni.getStatus());
        
        // A rating of "1" shows the like icon and "2" the dislike icon. Any other value clears the
        // image, so a recycled row does not keep the previous row's icon.
        String rating = testimoni.getRating();
        if(rating.equals("1")){
        	imageViewRating.setImageResource(R.drawable.like);
        } else if(rating.equals("2")){
        	imageViewRating.setImageResource(R.drawable.dislike);
        } else {
        	imageViewRating.setImageDrawable(null);
        }
        
        return vi;
    }

	/**
	 * Only the reference changes; getCount and getView use the new list from their next call.
	 */
	public void setTestimoni(ArrayList<PesananItem> list) {
		data_pesanan = list;
	}
}
