/*
 * ArrayAdapter for DrawerItem rows that fills each row's icon and name from the item. The row
 * layout passed to the constructor must contain drawer_item_icon and drawer_item_name.
 */
package com.melnozo.menuapp.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnozo.menuapp.R;
import com.melnozo.menuapp.models.DrawerItem;

import java.util.List;

/**
 * Drawer rows of HomeActivity: the item's icon and name.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Kept because getView inflates the rows itself instead of using ArrayAdapter's default view.
     */
    int layoutResID;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is offered.
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        DrawerItem item = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
        TextView name = (TextView) view.findViewById(R.id.drawer_item_name);
        icon.setImageResource(item.getImgResID());
        name.setText(item.getItemName());
        return view;
    }
}
