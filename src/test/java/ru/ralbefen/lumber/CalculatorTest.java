/*
 * Drives MainActivity's calculator through its widgets under Robolectric and checks the text each
 * result view shows. Each test starts a fresh activity in launch. The type and pick helpers change
 * one input and then let the main looper run, so the activity's reactions have finished before a
 * result is read. Most tests build on board, a 100 × 150 × 6000 mm board, and check the numbers it
 * gives in count, volume and area modes, and under price, material, moisture and unit changes.
 */
package ru.ralbefen.lumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Calculate, mass and price, typed and picked on the screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private MainActivity a;

    @Before
    public void launch() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper lets any work queued there by the change run before the test reads a
     * result; without it a result could still show its old value.
     */
    private void type(EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Worked example: 0.1 m × 0.15 m × 6 m gives 0.09 m³ per board. A count of 10 then gives 0.9
     * m³, 10 × 6 m = 60 m of length and 0.15 m × 6 m × 10 = 9 m². Passing "" leaves data4 empty.
     */
    private void board(String count) {
        type(a.data1_text, "100");
        type(a.data2_text, "150");
        type(a.data3_text, "6000");
        type(a.data4_text, count);
    }

    private static void assertShows(String expected, TextView view) {
        assertEquals(expected, view.getText().toString());
    }

    @Test
    public void countGivesVolumeAreaAndLength() {
        board("10");
        assertShows("0.9", a.res1_text);
        assertShows("9", a.res4_text);
        assertShows("60", a.res5);
    }

    /**
     * calcType position 1 reads data4 as a volume and position 2 reads it as an area. Both lead
     * back to 10 boards: 0.9 / 0.09 = 10 and 9 / (0.15 × 6) = 10. With 5 per piece the total is 50
     * and 50 / 0.9 gives 55.55556 per m³, shown to five decimals.
     */
    @Test
    public void volumeAndAreaModesGiveTheCountMassAndPrices() {
        board("10");
        type(a.data5_text, "5");
        pick(a.calcType, 1);
        type(a.data4_text, "0.9");
        assertShows("9", a.res4_text);
        assertCountLengthMassAndPrices();

        pick(a.calcType, 2);
        type(a.data4_text, "9");
        assertShows("0.9", a.res4_text);
        assertCountLengthMassAndPrices();
    }

    /** The example's count, length, mass, total and price per m³, whichever field gave them. */
    private void assertCountLengthMassAndPrices() {
        assertShows("10", a.res1_text);
        assertShows("60", a.res5);
        assertShows("450", a.res2);
        assertShows("50", a.res3);
        assertShows("55.55556", a.price_res1);
    }

    /**
     * A mode switch empties data4 and resets every result to "0". It also moves the data_cap4,
     * data_cap5 and data_cap7 captions among data4, res1 and res4, so each view names the quantity
     * it now holds.
     */
    @Test
    public void switchingModeClearsData4ZeroesResultsAndRelabels() {
        board("10");
        type(a.data5_text, "5");
        pick(a.calcType, 1);
        assertShows("", a.data4_text);
        for (TextView result : new TextView[]{a.res1_text, a.res2, a.res3, a.res4_text, a.res5,
                a.price_res1, a.price_res2, a.price_res3}) {
            assertShows("0", result);
        }
        assertShows(a.getString(R.string.data_cap5), a.data4);
        assertShows(a.getString(R.string.data_cap4), a.res1);
        assertShows(a.getString(R.string.data_cap7), a.res4);

        pick(a.calcType, 2);
        assertShows(a.getString(R.string.data_cap7), a.data4);
        assertShows(a.getString(R.string.data_cap4), a.res1);
        assertShows(a.getString(R.string.data_cap5), a.res4);
    }

    @Test
    public void massIsVolumeTimesDensityOfMaterialAtMoisture() {
        board("10");
        assertShows("450", a.res2); // pine at 10%: 0.9 × 500
        pick(a.material, 2);
        assertShows("585", a.res2); // larch at 10%: 0.9 × 650
        pick(a.vlag, 5);
        assertShows("657", a.res2); // larch at 30%: 0.9 × 730
    }

    /**
     * With 5 per piece and 10 boards the total is 50. From it, 50 / 0.9 m³ = 55.55556, 50 / 9 m² =
     * 5.55556 and 50 / 60 m = 0.83333.
     */
    @Test
    public void pricePerPieceGivesTotalAndTheOtherPrices() {
        board("10");
        type(a.data5_text, "5");
        assertShows("50", a.res3);
        assertShows("55.55556", a.price_res1);
        assertShows("5.55556", a.price_res2);
        assertShows("0.83333", a.price_res3);
    }

    /**
     * From these numbers, the price1 caption stands for per m³, price2 for per m², price3 for per
     * piece and price4 for per metre. At meter 3 the total is 60 × 5 = 300, giving 30 per piece,
     * 300 / 9 = 33.33333 and 300 / 0.9 = 333.33333. At meter 1 the total is 4.5, giving 4.5 / 9 =
     * 0.5, 4.5 / 10 = 0.45 and 4.5 / 60 = 0.075.
     */
    @Test
    public void changingUnitRelabelsAndRecomputesPrices() {
        board("10");
        type(a.data5_text, "5");
        pick(a.meter, 3); // per metre: 60 m × 5
        assertShows(a.getString(R.string.price3), a.price_cap1);
        assertShows(a.getString(R.string.price2), a.price_cap2);
        assertShows(a.getString(R.string.price1), a.price_cap3);
        assertShows("300", a.res3);
        assertShows("30", a.price_res1);
        assertShows("33.33333", a.price_res2);
        assertShows("333.33333", a.price_res3);

        pick(a.meter, 1); // per m³: 0.9 m³ × 5
        assertShows(a.getString(R.string.price2), a.price_cap1);
        assertShows(a.getString(R.string.price3), a.price_cap2);
        assertShows(a.getString(R.string.price4), a.price_cap3);
        assertShows("4.5", a.res3);
        assertShows("0.5", a.price_res1);
        assertShows("0.45", a.price_res2);
        assertShows("0.075", a.price_res3);
    }

    /**
     * An empty, zero or lone-dot count must leave results at "0" rather than dividing by it; a
     * lone "." in the field is rewritten as "0.". With no count, the typed price gives a total of
     * 0, and the prices stay 0 after a unit change and after the price is cleared.
     */
    @Test
    public void emptyZeroOrLoneDotLeaveZeros() {
        board("");
        assertShows("0", a.res1_text);
        type(a.data4_text, "0");
        assertShows("0", a.res1_text);
        type(a.data4_text, ".");
        assertShows("0.", a.data4_text);
        assertShows("0", a.res1_text);
        type(a.data5_text, "5");
        assertShows("0", a.res3);
        pick(a.meter, 2);
        assertShows("0", a.price_res1);
        type(a.data5_text, "");
        assertShows("0", a.price_res3);
    }

    /**
     * The length is 0.001 m × 0.4 = 0.0004 m, which rounds to 0 for display. The total and the
     * per-metre price are still asserted to show 0 even though a price is typed.
     */
    @Test
    public void lengthRoundedToZeroLeavesZeroPrices() {
        type(a.data1_text, "100");
        type(a.data2_text, "150");
        type(a.data3_text, "1");
        type(a.data4_text, "0.4"); // length 0.0004 m shows as 0
        type(a.data5_text, "5");
        assertShows("0", a.res5);
        assertShows("0", a.res3);
        assertShows("0", a.price_res3);
    }
}
