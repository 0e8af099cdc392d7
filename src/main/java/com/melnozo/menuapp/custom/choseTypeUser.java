/*
 * Shows a dialog with three selectable tiles (delivery, user, admin) and reports the chosen role
 * to callers. Tapping a tile restyles all three so only that one looks selected, stores a role
 * code and an endpoint name in fields, and passes the role code to every registered listener in
 * the order they were added. It then closes the dialog, so one tap both selects and dismisses.
 * Listeners are added through setOnItemSelectedListener and read only at tap time, so a listener
 * registered any time before the tap is notified.
 */
package com.melnozo.menuapp.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnozo.menuapp.R;

import java.util.ArrayList;

public class choseTypeUser extends DialogFragment {

    /**
     * Listeners are only ever appended, never removed; adding the same listener twice makes it
     * fire twice per tap.
     */
    ArrayList<choseTypeUser.OnItemSelectedListener> listener = new ArrayList<choseTypeUser.OnItemSelectedListener>();

    private String loginEndpoint = "login";

    /**
     * Role code sent to listeners: "1" from the delivery tile, "0" from the user tile, "-1" from
     * the admin tile, which matches this starting value.
     */
    String is_admin = "-1";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root and attachToRoot false because builder.setView attaches it to
        // the dialog.
        final View view = mInflater.inflate(R.layout.dilog_type_user, null, false);


        // All three tiles share one highlight scheme: the selected tile gets border_type_login1,
        // its "2" icon and white text, while the others get border_type_login2, their "1" icons
        // and black text.
        final RelativeLayout delivery_lay = (RelativeLayout) view.findViewById(R.id.delivery_lay);
        final RelativeLayout user_lay = (RelativeLayout) view.findViewById(R.id.user_lay);
        final RelativeLayout admin_lay = (RelativeLayout) view.findViewById(R.id.admin_lay);

        final ImageView delivery = (ImageView)view.findViewById(R.id.delivery);
        final TextView text_delivery = (TextView)view.findViewById(R.id.text_delivery);

        final ImageView user = (ImageView)view.findViewById(R.id.user);
        final TextView text_user = (TextView)view.findViewById(R.id.text_user);

        final ImageView rust = (ImageView)view.findViewById(R.id.rust);
        final TextView text_rust = (TextView)view.findViewById(R.id.text_rust);


        delivery_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginEndpoint = "login";
                is_admin = "1";
                // Every handler resets all three tiles, so the final look depends only on the tile
                // just tapped, not on any earlier choice.
                delivery_lay.setBackgroundResource(R.drawable.border_type_login1);
                admin_lay.setBackgroundResource(R.drawable.border_type_login2);
                user_lay.setBackgroundResource(R.drawable.border_type_login2);


                delivery.setImageResource(R.drawable.delivery2);
                user.setImageResource(R.drawable.user1);
                rust.setImageResource(R.drawable.admin1);

                text_delivery.setTextColor(getResources().getColor(R.color.white));
                text_user.setTextColor(getResources().getColor(R.color.black));
                text_rust.setTextColor(getResources().getColor(R.color.black));

                // is_admin is assigned above before this loop, so each listener receives this
                // tile's code ("1" here).
                if(listener != null){
                    for(choseTypeUser.OnItemSelectedListener l : listener) {
                        l.onItemSelected(is_admin);
                    }
                }


                // Called after the listeners run, so they are notified before the dialog goes
                // away.
                dismiss();
            }
        });


        user_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loginEndpoint = "login";
                // The user tile reports "0" and keeps the "login" endpoint, like the delivery
                // tile.
                is_admin = "0";
                user_lay.setBackgroundResource(R.drawable.border_type_login1);
                admin_lay.setBackgroundResource(R.drawable.border_type_login2);
                delivery_lay.setBackgroundResource(R.drawable.border_type_login2);

                delivery.setImageResource(R.drawable.delivery1);
                user.setImageResource(R.drawable.user2);
                rust.setImageResource(R.drawable.admin1);


                text_delivery.setTextColor(getResources().getColor(R.color.black));
                text_user.setTextColor(getResources().getColor(R.color.white));
                text_rust.setTextColor(getResources().getColor(R.color.black));


                if(listener != null){
                    for(choseTypeUser.OnItemSelectedListener l : listener) {
                        // Same notification order as the other tiles: all listeners first, then
                        // dismiss.
                        l.onItemSelected(is_admin);
                    }
                }


                dismiss();
            }
        });

        admin_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_admin = "-1";
                // Only the admin tile sets loginEndpoint to "login_restaurant". Delivery and user set it
                // to "login".
                loginEndpoint = "login_restaurant";
                admin_lay.setBackgroundResource(R.drawable.border_type_login1);

                delivery_lay.setBackgroundResource(R.drawable.border_type_login2);
                user_lay.setBackgroundResource(R.drawable.border_type_login2);



                delivery.setImageResource(R.drawable.delivery1);
                user.setImageResource(R.drawable.user1);
                rust.setImageResource(R.drawable.admin2);


                text_delivery.setTextColor(getResources().getColor(R.color.black));
                text_user.setTextColor(getResources().getColor(R.color.black));
                text_rust.setTextColor(getResources().getColor(R.color.white));


                if(listener != null){
                    for(choseTypeUser.OnItemSelectedListener l : listener) {
                        // Listeners receive "-1", the admin code.
                        l.onItemSelected(is_admin);
                    }
                }


                dismiss();
            }
        });


        builder.setView(view);

        Dialog dialog = builder.create();
        // A transparent window background hides the default dialog frame, so only the inflated
        // layout's own backgrounds are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }



    /**
     * The single String argument is the role code held in is_admin at the moment of the tap.
     */
    public  interface OnItemSelectedListener {
        void onItemSelected(String item);
    }



    /**
     * Adds to the list rather than replacing, so several callers can all observe the same
     * selection.
     */
    public void setOnItemSelectedListener(choseTypeUser.OnItemSelectedListener listener){
        this.listener.add(listener);
    }
}
