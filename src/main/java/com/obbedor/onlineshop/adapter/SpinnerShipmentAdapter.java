/*
 * Renders shipping options for a spinner as one text line per ShipmentItem, built from its name,
 * its price formatted by Rupiah and an optional description. BaseAdapter's default dropdown view
 * calls getView, so the same text appears in the closed spinner and in its dropdown.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.ShipmentItem;

import java.util.ArrayList;

public class SpinnerShipmentAdapter extends BaseAdapter{

	private ArrayList<ShipmentItem> myList;
	private LayoutInflater inflater;
	private Activity parentActivity;
	
	public SpinnerShipmentAdapter(Activity activity, ArrayList<ShipmentItem> arraylist) {
		parentActivity = activity;
		myList = arraylist;
		inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        // Reuses a recycled row when one is offered; the text is always rewritten below.
        if(convertView == null)
            vi = inflater.inflate(R.layout.layout_spinner_small, null);
        
        TextView textView = (TextView) vi.findViewById(R.id.textView);
        
        Rupiah rupiah = new Rupiah();
        String shipment_price = "";
        String shipment_desc = "";
        ShipmentItem shipment = myList.get(position);
        
        // A price of exactly the string "0" leaves out the price part, so free options show no
        // amount.
        if(!shipment.getShipment_price().equals("0")){
        	shipment_price = " - " + rupiah.toRupiah(shipment.getShipment_price());
        }
        
        // The description is appended in brackets only when it is non-null and non-empty.
        if(shipment.getShipment_description() != null && !(shipment.getShipment_description().equals(""))){
        	shipment_desc = " (" + shipment.getShipment_description() + ")";
        }
        
        String name_description = "";
        // The placeholder "- Pilih Pengiriman -" and any option whose description is "0" show the
        // bare name. Otherwise, name "JNE", price "15000" and description "REG" give "JNE - ",
        // then the Rupiah text, then " (REG)".
        if(!shipment.getShipment_name().equals("- Pilih Pengiriman -") && !("0".equals(shipment.getShipment_description()))){
        	name_description = shipment.getShipment_name() + shipment_price + shipment_desc;
        } else {
        	name_description = shipment.getShipment_name();
        }
        
        textView.setText(name_description);
        
		return vi;
	}

}
