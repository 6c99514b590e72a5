/*
 * Launches MainActivity once and checks its opening state: the item count of each of the four
 * spinners, the first material shown, the default captions of the data, result and price views,
 * and that every result reads "0".
 */
package ru.ralbefen.lumber;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void screenOpensWithItsSpinnersCaptionsAndZeroResults() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        // These counts come from the spinners' adapters: 3 calculation modes, 4 price units, 8
        // material maps and 10 entries in vlag.
        assertEquals(3, a.calcType.getCount());
        assertEquals(4, a.meter.getCount());
        assertEquals(8, a.material.getCount());
        assertEquals(10, a.vlag.getCount());
        // The selected view is the closed view built by adapterMaterial.getView, so this checks
        // the first map's "name" text.
        assertEquals("Сосна", ((TextView) a.material.getSelectedView()).getText().toString());

        assertEquals(a.getString(R.string.data_cap4), a.getText(a.data4));
        assertEquals(a.getString(R.string.data_cap5), a.getText(a.res1));
        assertEquals(a.getString(R.string.data_cap7), a.getText(a.res4));
        assertEquals(a.getString(R.string.price1), a.getText(a.price_cap1));
        assertEquals(a.getString(R.string.price2), a.getText(a.price_cap2));
        assertEquals(a.getString(R.string.price4), a.getText(a.price_cap3));

        for (TextView result : new TextView[]{a.res1_text, a.res2,
                a.res3, a.res4_text, a.res5, a.price_res1, a.price_res2, a.price_res3}) {
            assertEquals("0", a.getText(result));
        }
    }
}
