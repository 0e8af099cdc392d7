/*
 * Fills rows of a list view from a list of Notifications: getCount reports the list size, and
 * getView inflates item_notfication or reuses a recycled row, then writes the title, details and
 * creation time into it. The Type string given at construction picks one icon for every row.
 */
package com.melnozo.menuapp.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.Notifications;

import java.util.ArrayList;

public class Nofication_View_Adapter extends BaseAdapter {

	Context mcontext;
	ArrayList<Notifications> items;
	/**
	 * Holds the row most recently bound by getView and is overwritten on each call.
	 */
	Notifications item;
	String Type;
	LayoutInflater inflater;

	public Nofication_View_Adapter(Activity context,
			ArrayList<Notifications> items, String Type) {
		this.mcontext = context;
		this.items = items;
		this.Type = Type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		View vi = convertView;
		item = items.get(position);

		if (convertView == null)
			vi = inflater.inflate(R.layout.item_notfication, null);

		ImageView imageView = (ImageView) vi.findViewById(R.id.imageprff);

		// A Type other than "notfi" or "jobd" sets no image, so the row keeps whatever icon the
		// layout or a recycled row already shows.
		if (Type.equals("notfi"))
			imageView.setImageResource(R.drawable.notfication);
		else if (Type.equals("jobd"))
			imageView.setImageResource(R.drawable.jobs);

		TextView namec = (TextView) vi.findViewById(R.id.namec);
		namec.setText(item.getTitle());

		TextView msg = (TextView) vi.findViewById(R.id.msg);
		msg.setText(item.getDetails());
		TextView time = (TextView) vi.findViewById(R.id.time);
		time.setText(item.getCreated_at());

		return vi;
	}
}
