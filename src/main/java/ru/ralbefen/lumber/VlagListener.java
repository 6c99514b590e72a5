/*
 * Recomputes only the mass when this spinner changes, because its position picks the density entry
 * calculateMass uses. The checks mirror dataWatcher, with empty strings tested first so getValue
 * never parses "". Otherwise the mass shows 0, and prices are left unchanged.
 */
package ru.ralbefen.lumber;

import android.view.View;
import android.widget.AdapterView;

class VlagListener implements AdapterView.OnItemSelectedListener{

    final MainActivity activity;

    VlagListener(MainActivity activity){
        this.activity=activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {

        if (!activity.getText(activity.data1_text).equals("") && !activity.getText(activity.data2_text).equals("") &&
                !activity.getText(activity.data3_text).equals("") && !activity.getText(activity.data4_text).equals("") &&
                activity.getValue(activity.data1_text) > 0 && activity.getValue(activity.data2_text) > 0 &&
                activity.getValue(activity.data3_text) > 0 && activity.getValue(activity.data4_text) > 0) {
            activity.calculateMass();
        } else {

            activity.setText(activity.res2, "0");
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {}
}
