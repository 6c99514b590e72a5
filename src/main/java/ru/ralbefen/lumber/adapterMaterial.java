/*
 * Feeds a spinner whose items are string maps: ArrayAdapter inflates the closed view from
 * spinner_first_item and each drop-down row from spinner_item, then setName replaces that row's
 * text with the map's "name" value, so no other key of the map is ever shown.
 */
package ru.ralbefen.lumber;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter of the material spinner. Each entry is one map read from res/xml/mark, shown by its
 * "name".
 */
class adapterMaterial extends ArrayAdapter<HashMap<String, String>> {

    adapterMaterial(MainActivity activity, ArrayList<HashMap<String, String>> list) {
        super(activity, R.layout.spinner_first_item, list);
        setDropDownViewResource(R.layout.spinner_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both layouts must have a TextView as their root view, because the inflated view is cast to
     * one here; getItem must also return a non-null map for this position.
     */
    private View setName(View view, int position) {
        ((TextView) view).setText(getItem(position).get("name"));
        return view;
    }
}
