/*
 * Feeds a list of available meals into a RecyclerView using the custom_wajbat_available_layout
 * card. Each card shows the meal name, price, the currency from the "currency" preference, and a
 * Glide-loaded image. Tapping the image starts MealActivity with the Meal under "meal" and the
 * string "0" under "type". Apart from the layout and that extra, binding works the same way as
 * ViewPagerAdapter. The list is held by reference, so the owner must notify the adapter after
 * changing it.
 */
package com.melnozo.menuapp.custom;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnozo.menuapp.App;
import com.melnozo.menuapp.MealActivity;
import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.Meal;
import com.melnozo.menuapp.utils.Utility;

import java.util.ArrayList;

public class ViewPagerAdapterMealsAvailable extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Meal> males;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * The context is used for the currency preference lookup and for starting MealActivity.
     */
    public ViewPagerAdapterMealsAvailable(Context context, ArrayList<Meal> males) {
        this.context=context;
        this.males = males;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.custom_wajbat_available_layout, parent, false);

        // All view types share this holder, so getItemViewType is not needed.
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Declared final so that the click listener opens the meal bound at this position.
        final Meal item=males.get(position);
        myViewHolder.product_name.setText(item.getName());
        myViewHolder.product_price.setText(item.getPrice());
        myViewHolder.currency_tv.setText(Utility.getStringFromPref(context,"currency"));
        // The listener is reset on every bind, so recycled holders never keep a previous meal.
        myViewHolder.image_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,MealActivity.class);
                intent.putExtra("meal",item);
                // "type" is always the string "0" from this adapter; MealActivity receives it
                // alongside the meal.
                intent.putExtra("type","0");
                context.startActivity(intent);

            }
        });
        // The load is tied to the application instance, so it is not cancelled with an activity.
        // The image URL is the uploads base plus the featured image name, a placeholder shows
        // until the image arrives, and both source and resized images are cached on disk.
        Glide.with(App.getInstance()).load("https://delivery-api.example/delivery/uploads/meals/"+item.getFeatured_image()).placeholder(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(myViewHolder.image_View);
    }






    @Override
    public int getItemCount() {
        // A null list would throw here; an empty list shows nothing.
        return males.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image_View;
        TextView product_name;
        TextView product_price;
        TextView currency_tv;

        public MyViewHolder(View view) {
            super(view);
            image_View = (ImageView) view.findViewById(R.id.cat_elm_iv);
            product_name = (TextView)view.findViewById(R.id.product_item_name_tv);
            product_price = (TextView)view.findViewById(R.id.product_item_price_tv);
            currency_tv = (TextView) view.findViewById(R.id.currency_tv);

        }
    }
}
