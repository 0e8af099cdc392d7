/*
 * Turns a list of DeliveryOrders into list rows that show creation time, details, address and a
 * status badge. getView reuses a recycled row or inflates item_row_order_delivery, fills the text
 * fields, then maps the integer status to a label, a label colour, a status icon and a tint on the
 * image's background. Statuses -1, 0, 1, 2 and 3 each get their own string, colour and icon. Any
 * other value changes none of these, so a recycled row keeps the previous order's status look.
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

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.DeliveryOrders;

import java.util.ArrayList;

public class Order_Delivery_View_Adapter extends BaseAdapter {
    Context mcontext;
    ArrayList<DeliveryOrders> items;
    /**
     * Reference to the row being bound; getView overwrites it on every call, so it only means
     * something during that call.
     */
    DeliveryOrders item;
    LayoutInflater inflater;

    public Order_Delivery_View_Adapter(Activity context, ArrayList<DeliveryOrders> items) {
        this.mcontext = context;
        this.items = items;
        // The inflater is fetched once from the activity and reused by every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count is read from the shared list on each call, so items added to that list appear once
     * the list view asks again.
     */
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

        // A new row is inflated only when none is recycled; a recycled row arrives with the texts,
        // colours and icon of the order it showed last, so every field that varies is set again
        // below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_row_order_delivery, null);

        TextView Date = vi.findViewById(R.id.time);
        // The creation time is shown exactly as the model returns it; no formatting happens here.
        Date.setText(item.getCreated_at());
        ImageView img = vi.findViewById(R.id.image);
        ImageView img_sts = vi.findViewById(R.id.img_sts);

        TextView statetitle = vi.findViewById(R.id.statetitle);
        TextView txtTitle = vi.findViewById(R.id.title);
        txtTitle.setText(item.getDetails());
        TextView location_text = vi.findViewById(R.id.location);
        location_text.setText(item.getAddress());
        // The existing background is recoloured on its own copy (mutate) rather than replaced, so its shape from
        // the layout is kept.
        final Drawable background = img.getBackground().mutate();

        // Status -1 is shown as cancelled: the label colour and the image tint both use the cansel
        // colour, with the casel icon.
        if (item.getStatus() == -1) {
            statetitle.setText(mcontext.getString(R.string.canceld_order));
            statetitle.setTextColor(ContextCompat.getColor(mcontext, R.color.cansel));
            img_sts.setImageResource(R.drawable.casel);


            // Only ShapeDrawable, GradientDrawable and ColorDrawable backgrounds can be tinted
            // here; a background of any other class keeps its colour while the label and icon
            // still change.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor((ContextCompat.getColor(mcontext, R.color.cansel)));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.cansel)));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor((ContextCompat.getColor(mcontext, R.color.cansel)));
            }
        } else if (item.getStatus() == 0) {
            // Status 0 shows the received label with the ok_order colour and the delrverd icon.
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
        } else if (item.getStatus() == 1) {
            // Status 1 is processing and status 2 delivering; each uses its own prossing colour
            // and icon.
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
        } else if (item.getStatus() == 2) {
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
        } else if (item.getStatus() == 3) {
            // Status 3, the highest value handled, is shown as finished with the Delivered colour
            // and the ok_ordwe icon.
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
