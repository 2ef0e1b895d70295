/*
 * Each string is both the menu item and the text of its list_item_top_menu row. A recycled row is
 * reused and its text replaced. The list is held by reference, so changes to it show once the
 * adapter is notified.
 */
package com.zalvadex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvadex.activity.R;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;

import java.util.ArrayList;

/**
 * Lists the labels of the top drop-down menu; each item is its label.
 */
public class TopMenuItemAdapter extends BaseAdapter {
    private ArrayList<String> menuItems;

    public TopMenuItemAdapter(ArrayList<String> items) {
        menuItems = items;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public String getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is passed in; the label lookup below runs on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_menu, parent, false);
        }
        GothamHTFCondensedBoldTextView tvMenuItem = (GothamHTFCondensedBoldTextView) convertView.findViewById(R.id.tvMenuItem);
        tvMenuItem.setText(menuItems.get(position));
        return convertView;
    }
}
