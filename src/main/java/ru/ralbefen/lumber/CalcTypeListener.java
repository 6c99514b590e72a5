/*
 * Reacts to a new calculation type by clearing the quantity field, zeroing all results and
 * relabelling captions through changeView, so no old number stays under a new label.
 */
package ru.ralbefen.lumber;

import android.view.View;
import android.widget.AdapterView;

class CalcTypeListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;
    CalcTypeListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {

        activity.data4_text.setText("");
        activity.resetResult();
        activity.changeView(position);
    }

    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
