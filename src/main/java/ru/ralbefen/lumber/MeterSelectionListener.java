/*
 * Updates price captions for the chosen unit through changePrice, then recomputes prices if a
 * positive price is entered; calculatePrice zeroes everything itself when a measure is zero.
 * Without a price, two price fields and the total are zeroed.
 */
package ru.ralbefen.lumber;

import android.view.View;
import android.widget.AdapterView;

class MeterSelectionListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    MeterSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {

        activity.changePrice(position);

        if (!activity.getText(activity.data5_text).equals("") &&
            activity.getValue(activity.data5_text) > 0) {

            activity.calculatePrice();
        } else {
            activity.price_res2.setText("0");
            activity.price_res1.setText("0");
            activity.setText(activity.res3, "0");
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {}
}
