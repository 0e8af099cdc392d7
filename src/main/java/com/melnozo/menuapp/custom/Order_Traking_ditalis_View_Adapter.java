/*
 * Binds a list of TrackingOrder steps into a vertical timeline of item_row_order_traking_details
 * rows. Each row shows the step's date and text, a status icon and a connector line to the next
 * row. The done flag chooses between the "_yet" icon and the plain icon for each status, and
 * between two connector colours.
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
import com.melnozo.menuapp.models.TrackingOrder;

import java.util.ArrayList;

public class Order_Traking_ditalis_View_Adapter extends BaseAdapter {
	Activity mcontext;
	ArrayList<TrackingOrder> items;
	LayoutInflater inflater;
	public Order_Traking_ditalis_View_Adapter(Activity context,
			ArrayList<TrackingOrder> items) {
		this.mcontext = context;
		this.items = items;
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
		final TrackingOrder item = items.get(position);
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.item_row_order_traking_details, null);

		TextView Date =  vi.findViewById(R.id.time);
			Date.setText(item.getDate());

		ImageView img_sts = vi.findViewById(R.id.img_sts);


		TextView statetitle =  vi.findViewById(R.id.statetitle);


		// connector line to the next step; hidden on the last row
		View colm =vi.findViewById(R.id.colm);
		// Visibility is reset first because a recycled row may have been the last row, whose
		// connector was hidden.
		colm.setVisibility(View.VISIBLE);
		// Example: with 4 steps, position 3 gives 3+1 == 4 and hides the connector, while
		// positions 0 to 2 keep it.
		if(position+1== getCount())
			colm.setVisibility(View.GONE);
		// Done "0" marks a step not yet reached and uses colll; any other value, such as "1", uses
		// colorPrimary.
		if(item.getDone().equals("0"))
			colm.setBackgroundColor(mcontext.getResources().getColor(R.color.colll));
		else
			colm.setBackgroundColor(mcontext.getResources().getColor(R.color.colorPrimary));




		statetitle.setText(item.getText());
		// Status values other than "-1" through "3" set no icon, so a recycled row keeps its
		// previous one.
		if (item.getStatus().equals("-1")) {
			if(item.getDone().equals("0")) {
				img_sts.setImageResource(R.drawable.casel_yet);
			}else
			{
				img_sts.setImageResource(R.drawable.casel);
			}

		} else if (item.getStatus().equals("0")) {

			if(item.getDone().equals("0")) {
				img_sts.setImageResource(R.drawable.delrverd_yet);
			}else
				{
					img_sts.setImageResource(R.drawable.delrverd);
				}
		} else if (item.getStatus().equals("1")) {

			if(item.getDone().equals("0")) {
				img_sts.setImageResource(R.drawable.prossing_yet);
			}else
				{
					img_sts.setImageResource(R.drawable.prossing);
				}
		} else if (item.getStatus().equals("2")) {
			if(item.getDone().equals("0")) {
				img_sts.setImageResource(R.drawable.prossing_dlirvary_yet);
			}else
				{
					img_sts.setImageResource(R.drawable.prossing_dlirvary);
				}
		} else if (item.getStatus().equals("3")) {
			if(item.getDone().equals("0")) {
				img_sts.setImageResource(R.drawable.ok_ordwe_yet);
			}else
				{
					img_sts.setImageResource(R.drawable.ok_ordwe);
				}
		}
		notifyDataSetChanged();
		return vi;
	}




}
