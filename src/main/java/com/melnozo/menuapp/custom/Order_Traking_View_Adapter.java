/*
 * Turns a list of OrderTraking entries into list rows with creation time, details, a status badge
 * and a map button. getView reuses or inflates item_row_order_traking, fills the text, then
 * compares the string status with "-1" through "3" to set the label, its colour, the icon and the
 * image tint. The map button is hidden again on every bind and shown only for status "2". Its
 * click passes the order id to viewMap on the host activity, so the adapter needs a host that is a
 * MultiResturantsActivity or a HomeActivity.
 */
package com.melnozo.menuapp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnozo.menuapp.HomeActivity;
import com.melnozo.menuapp.MultiResturantsActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.OrderTraking;

import java.util.ArrayList;

public class Order_Traking_View_Adapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context because the click handler casts it to one of
     * two activity types to open the map.
     */
    Activity mcontext;
    ArrayList<OrderTraking> items;
    LayoutInflater inflater;

    public Order_Traking_View_Adapter(Activity context,
                                      ArrayList<OrderTraking> items) {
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
        // Final so that the click listener created below can capture this row's order; each bind
        // makes a new listener, so a recycled row's button refers to the order it now shows.
        final OrderTraking item = items.get(position);
        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.item_row_order_traking, null);

        TextView Date = vi.findViewById(R.id.time);
        Date.setText(item.getCreated_at());
        ImageView img = vi.findViewById(R.id.image);
        ImageView img_sts = vi.findViewById(R.id.img_sts);

        TextView statetitle = vi.findViewById(R.id.statetitle);
        TextView txtTitle = vi.findViewById(R.id.title);
        txtTitle.setText(item.getDetails());
        ImageView loction = vi.findViewById(R.id.loction);
        // Reset on every bind so that a recycled row which showed a delivering order does not keep
        // its button; INVISIBLE still keeps the button's space in the layout.
        loction.setVisibility(View.INVISIBLE);
        loction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any host that is not a MultiResturantsActivity is cast to HomeActivity; both
                // receive the activity and the order id.
                if (mcontext instanceof MultiResturantsActivity)
                    ((MultiResturantsActivity) mcontext).viewMap(mcontext, item.getId());
                else
                    ((HomeActivity) mcontext).viewMap(mcontext, item.getId());


            }
        });
        // The image background is recoloured on its own copy (mutate) to match the status colour, keeping its
        // drawable shape.
        final Drawable background = img.getBackground().mutate();

        // The status is a string compared with equals, so it must be non-null; values outside "-1"
        // through "3" leave the label, icon and tint as the recycled row had them, and the button
        // hidden.
        if (item.getStatus().equals("-1")) {
            statetitle.setText(mcontext.getString(R.string.canceld_order));
            statetitle.setTextColor(ContextCompat.getColor(mcontext, R.color.cansel));
            img_sts.setImageResource(R.drawable.casel);


            // Tinting works only for ShapeDrawable, GradientDrawable and ColorDrawable
            // backgrounds; other drawable classes keep their colour.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor((ContextCompat.getColor(mcontext, R.color.cansel)));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.cansel)));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.cansel)));
            }
        } else if (item.getStatus().equals("0")) {
            // Status "0" shows the received label with the ok_order colour and the delrverd icon.
            statetitle.setText(mcontext.getString(R.string.received));
            statetitle.setTextColor(ContextCompat.getColor(mcontext, R.color.ok_order));
            img_sts.setImageResource(R.drawable.delrverd);

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor((ContextCompat.getColor(mcontext, R.color.ok_order)));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.ok_order)));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.ok_order)));
            }
        } else if (item.getStatus().equals("1")) {

            // Status "1" is processing, with the prossing colour and icon.
            statetitle.setText(mcontext.getString(R.string.processing));
            statetitle.setTextColor(ContextCompat.getColor(mcontext, R.color.prossing));
            img_sts.setImageResource(R.drawable.prossing);

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor((ContextCompat.getColor(mcontext, R.color.prossing)));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.prossing)));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.prossing)));
            }
        } else if (item.getStatus().equals("2")) {
            // Status "2" is delivering, and it is the only branch that makes the map button
            // visible.
            statetitle.setText(mcontext.getString(R.string.delivering));
            statetitle.setTextColor(ContextCompat.getColor(mcontext, R.color.prossing_dlirvary));
            img_sts.setImageResource(R.drawable.prossing_dlirvary);

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor((ContextCompat.getColor(mcontext, R.color.prossing_dlirvary)));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.prossing_dlirvary)));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.prossing_dlirvary)));
            }
            // the map button is only offered while the order is out for delivery
            loction.setVisibility(View.VISIBLE);
        } else if (item.getStatus().equals("3")) {
            // Status "3" is finished, with the Delivered colour and the ok_ordwe icon.
            statetitle.setText(mcontext.getString(R.string.finished));
            statetitle.setTextColor(ContextCompat.getColor(mcontext, R.color.Delivered));
            img_sts.setImageResource(R.drawable.ok_ordwe);

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor((ContextCompat.getColor(mcontext, R.color.Delivered)));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.Delivered)));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.Delivered)));
            }
        }
        notifyDataSetChanged();
        return vi;
    }


}
