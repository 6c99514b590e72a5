/*
 * Checks the info dialog reached from the action bar. Before each test, openInfo starts an
 * activity and clicks the info item; clickInfo finds that item by its info1 text and stores the
 * newest dialog in dialog, and click presses one of its buttons and idles the looper. The tests
 * compare title, message and button labels with the string resources, then check which view intent
 * the positive button starts and that the negative one dismisses the dialog.
 */
package ru.ralbefen.lumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Info: the action bar's item opens the dialog; its buttons open the store page or close it. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private MainActivity a;
    private AlertDialog dialog;

    @Before
    public void openInfo() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickInfo();
    }

    /** Clicks the info item where the action bar shows it. */
    private void clickInfo() {
        // findViewsWithText matches views by their shown text, so this needs the item to appear in
        // the bar with its title visible. item.get(0) throws if no view matched.
        ArrayList<View> item = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(item, a.getString(R.string.info1),
                View.FIND_VIEWS_WITH_TEXT);
        item.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, so a second call to clickInfo
        // replaces the field with the freshly opened one.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoItemShowsDialogWhoseButtonOpensTheStorePage() {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.info1), title.getText().toString());
        assertEquals(a.getString(R.string.info2), message.getText().toString());
        assertEquals(a.getString(R.string.info3), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        click(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent from Robolectric's queue of started
        // activities, so each check sees only what was started since the previous check.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
    }

    @Test
    public void httpLinkWhenNothingHandlesMarketAndNegativeCloses() {
        // Only this web intent is given a resolving activity, and checkActivities(true) makes
        // starting an intent that nothing resolves throw. The market intent therefore cannot
        // start, and the assertion below requires the started data to be the web address.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.example.lumberplus"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(a.getApplication()).checkActivities(true);

        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());

        // Pressing a dialog button dismisses it by default, so the info item is clicked again to
        // get a dialog for the negative-button check.
        clickInfo();
        assertEquals(a.getString(R.string.info4), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }
}
