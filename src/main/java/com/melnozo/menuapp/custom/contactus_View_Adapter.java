/*
 * Displays contact-us messages in a RecyclerView, drawing each ContactUs item as either an admin
 * message or a user message. getItemViewType maps an is_admin value of "1" to type 1 and any other
 * value to type 0. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts by that same type. Admin rows use a fixed logo and the label "Admin".
 * User rows take the name and picture path from stored preferences, so every user row shows the
 * same name and picture.
 */
package com.melnozo.menuapp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.ContactUs;
import com.melnozo.menuapp.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class contactus_View_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    Context mcontext;
    ArrayList<ContactUs> items ;
    /**
     * Overwritten on every bind, so it only holds the item for the row most recently bound.
     */
    ContactUs item;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder ;
        // Type 1 comes from getItemViewType for admin messages; every other type gets the user
        // layout.
        if (viewType == 1 ) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contactus_admin, parent, false);
            holder = new AdminViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contactus_user, parent, false);
            holder = new MyViewHolder(itemView);

        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        item = items.get(position);

        // The holder's type equals the viewType used when it was created, so the cast below
        // matches the holder class.
        if(holder.getItemViewType() == 1){

            AdminViewHolder admin = (AdminViewHolder) holder;
            admin.imageView.setImageResource(R.drawable.logo);
            admin.namec.setText("Admin");
            admin.msg.setText(item.getDetails());
            admin.time.setText(item.getCreated_at());

        }else{

            MyViewHolder client = (MyViewHolder) holder;

            // Stored file path of the profile picture; an empty string means none has been chosen,
            // so the default drawable is shown.
            String uriimage=Utility.getStringFromPref(mcontext,"UriImagePrfile");

            if(uriimage.length() > 0){
                File imgFile  = new File(uriimage);

                // A bitmap is set only when the stored path points to an existing file.
                if(imgFile.exists()){

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    client.imageView.setImageBitmap(myBitmap);

                }


            }else{

                client.imageView.setImageResource(R.drawable.prfff);
            }



            client.namec.setText(Utility.getStringFromPref(mcontext,"username"));
            client.msg.setText(item.getDetails());
            client.time.setText(item.getCreated_at());

        }



    }


    @Override
    public int getItemViewType(int position) {
        // For example, is_admin "1" gives 1 and "0" gives 0; the comparison is exact, so any value
        // other than "1" counts as a user row.
        return (items.get(position).getIs_admin().equals("1")) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The context is kept for the preference reads in onBindViewHolder.
     */
    public contactus_View_Adapter(Activity context, ArrayList<ContactUs> items) {

        this.mcontext = context;
        this.items = items;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }



    public class MyViewHolder  extends RecyclerView.ViewHolder {

        public TextView namec, msg , time;
        /**
         * The user layout's imageprff view is a CircleImageView, while the admin layout's view
         * with the same id is read as a plain ImageView.
         */
        CircleImageView imageView;



        public MyViewHolder(View view) {
            super(view);

            namec = (TextView) view.findViewById(R.id.namec);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            imageView = (CircleImageView) view.findViewById(R.id.imageprff);

        }
    }



    public class AdminViewHolder  extends RecyclerView.ViewHolder {

        public TextView namec, msg , time;
        ImageView imageView;



        public AdminViewHolder(View view) {
            super(view);

            namec = (TextView) view.findViewById(R.id.namec);
            msg = (TextView) view.findViewById(R.id.msg);
            time = (TextView) view.findViewById(R.id.time);
            imageView = (ImageView) view.findViewById(R.id.imageprff);

        }
    }


}
