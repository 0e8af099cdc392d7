/*
 * Binds the MealOrder lines of an order into item_row_ditials_order rows showing name, price,
 * quantity, contents and notes. getView reuses or inflates the row and hides the contents and
 * notes fields when their text is null or empty, so rows without them take less space.
 */
package com.melnozo.menuapp.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.MealOrder;

import java.util.ArrayList;

public class Order_cart_ditalis_View_Adapter extends BaseAdapter {

	Activity mcontext;
	ArrayList<MealOrder> items;
	LayoutInflater inflater;

	public Order_cart_ditalis_View_Adapter(Activity context, ArrayList<MealOrder> items) {
		this.mcontext = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final MealOrder item = items.get(position);
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.item_row_ditials_order, null);

		TextView name =  vi.findViewById(R.id.name);
		TextView contentx =  vi.findViewById(R.id.contentx);
		TextView note =  vi.findViewById(R.id.note);

		// Visibility is set in both directions on each bind, so a recycled row that showed notes
		// hides them for an item without any; GONE also removes the field's space.
		if(item.getNotes()!= null && !item.getNotes().equals("") )
			note.setVisibility(View.VISIBLE);
		else
			note.setVisibility(View.GONE);
		note.setText(item.getNotes());

		if(item.getContents()!= null && !item.getContents().equals(""))
			contentx.setVisibility(View.VISIBLE);
		else
			contentx.setVisibility(View.GONE);
		contentx.setText(item.getContents());
		// Name, price and quantity are shown for every item without any check.
		name.setText(item.getName());
		TextView price =  vi.findViewById(R.id.price);
		price.setText(item.getPrice());

		TextView quntity =  vi.findViewById(R.id.quntity);
		quntity.setText(item.getQuantity());


		return vi;
	}


}
