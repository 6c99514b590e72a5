/*
 * Checks that the screen survives being stopped and relaunched. filledIn sets spinners and fields
 * on a running activity, and assertKept idles the looper and compares spinner positions, captions,
 * inputs and recomputed results with the worked example. The first test restarts the same
 * activity, then builds a new one after destroying it, so that second launch can rely only on
 * stored data. The second test shows that a saved instance state bundle takes precedence over the
 * stored prefs.
 */
package ru.ralbefen.lumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Kept fields: onStop writes the screen to prefs "savedata", onStart brings it back. */
@RunWith(RobolectricTestRunner.class)
public class KeptFieldsTest {

    private static ActivityController<MainActivity> filledIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Spinners are set and the looper idled before any text is typed, because a mode switch
        // empties data4 (see CalculatorTest); typing first would lose the 0.9.
        a.calcType.setSelection(1); // data4 is the volume
        a.material.setSelection(2);
        a.vlag.setSelection(5);
        a.meter.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        a.data1_text.setText("100");
        a.data2_text.setText("150");
        a.data3_text.setText("6000");
        a.data4_text.setText("0.9");
        a.data5_text.setText("5");
        return controller;
    }

    /**
     * Expected values are derived as follows: in volume mode 0.9 / 0.09 = 10 boards; at meter 3
     * the price 5 is per metre, so the total is 60 × 5 = 300 and per m³ it is 300 / 0.9 =
     * 333.33333. data_cap5 on data4 and price3 on price_cap1 are the captions for those two
     * selections.
     */
    private static void assertKept(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.calcType.getSelectedItemPosition());
        assertEquals(2, a.material.getSelectedItemPosition());
        assertEquals(5, a.vlag.getSelectedItemPosition());
        assertEquals(3, a.meter.getSelectedItemPosition());
        assertEquals(a.getString(R.string.data_cap5), a.getText(a.data4));
        assertEquals(a.getString(R.string.price3), a.getText(a.price_cap1));
        assertEquals("6000", a.getText(a.data3_text));
        assertEquals("0.9", a.getText(a.data4_text));
        assertEquals("5", a.getText(a.data5_text));
        assertEquals("10", a.getText(a.res1_text));
        assertEquals("657", a.getText(a.res2)); // larch at 30%: 0.9 × 730
        assertEquals("300", a.getText(a.res3));
        assertEquals("333.33333", a.getText(a.price_res3));
    }

    @Test
    public void stopAndStartOrANewLaunchBringBackInputsSpinnersAndResults() {
        ActivityController<MainActivity> controller = filledIn();
        assertKept(controller.pause().stop().restart().start().resume().get());
        controller.pause().stop().destroy();
        assertKept(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void recreationTakesFieldsFromSavedStateNotPrefs() {
        ActivityController<MainActivity> first = filledIn();
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        // The prefs are changed only after the first activity is destroyed. If the new activity
        // took data1 from them, it would show 999 instead of 100.
        first.get().getSharedPreferences("savedata", 0).edit().putString("data1", "999").commit();

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create(state).start();
        // After create and start, but before restoreInstanceState, data1 is still empty. So the
        // 100 seen afterwards comes from the bundle.
        assertEquals("", again.get().getText(again.get().data1_text));
        again.restoreInstanceState(state).postCreate(state).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100", again.get().getText(again.get().data1_text));
        assertEquals("10", again.get().getText(again.get().res1_text));
    }
}
