/*
 * Runs the save-report flow end to end. fillIn enters the worked board with count 10 and price 5,
 * marks external storage as mounted and creates an empty temporary file. choose presses the save
 * button, picks a type from the dialog's list and answers the storage permission request by hand.
 * save then hands the picker a uri to that file so the activity writes into it, and read decodes
 * the bytes. The tests check the picker intent for each type, the encoding and rows of the RTF,
 * CSV and TXT output, and that nothing is written when storage is removed, the picker is cancelled
 * or permission is denied.
 */
package ru.ralbefen.lumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Save report: button, type dialog, permission, document picker and the written document. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * TemporaryFolder creates its directory before each test and deletes it, with the document,
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity a;
    private File document;

    @Before
    public void fillIn() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.data1_text.setText("100");
        a.data2_text.setText("150");
        a.data3_text.setText("6000");
        a.data4_text.setText("10");
        a.data5_text.setText("5");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // newFile creates an empty file, so a length of 0 later means the activity wrote nothing.
        document = folder.newFile();
    }

    /** Clicks Save, picks the type, answers the permission request; returns what was started. */
    private ShadowActivity.IntentForResult choose(int type, int permission) {
        a.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(a.getString(R.string.saveus), title.getText().toString());
        ListView types = dialog.getListView();
        // getChildAt needs the list rows to be laid out already. The MIME types checked below show
        // that positions 0, 1 and 2 are RTF, CSV and TXT.
        types.performItemClick(types.getChildAt(type), type, type);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The system dialog is never shown here, so the activity's callback is called directly
        // with the chosen grant, echoing the request's own code and permissions.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{permission});
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Saves through the picker into the document; returns the picker's intent. */
    private ShadowActivity.IntentForResult save(int type) {
        ShadowActivity.IntentForResult picker = choose(type, PackageManager.PERMISSION_GRANTED);
        // receiveResult delivers the result to the activity under the request code the picker was
        // started with.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(document)));
        return picker;
    }

    private String read(String charset) throws Exception {
        // Decoding with a named charset checks the encoding as well as the text; a wrong charset
        // would garble the Cyrillic rows.
        return new String(Files.readAllBytes(document.toPath()), Charset.forName(charset));
    }

    @Test
    public void savesRtfReportThroughTheDocumentPicker() throws Exception {
        ShadowActivity.IntentForResult picker = save(0);

        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("application/rtf", picker.intent.getType());
        // The picker suggests a file name through EXTRA_TITLE. The request code tells the result
        // apart: 1 for RTF here, 2 for CSV and 3 for TXT below.
        assertTrue(picker.intent.getStringExtra(Intent.EXTRA_TITLE).startsWith("Pilomaterial_"));
        assertEquals(1, picker.requestCode);
        String rtf = read("Cp1251");
        // \ansicpg1251 is the RTF control word declaring code page 1251, which matches the Cp1251
        // decoding above.
        assertTrue(rtf.startsWith("{\\rtf1\\ansi\\ansicpg1251"));
        // In RTF, \~ is a non-breaking space that keeps a value beside its unit, and \b turns bold
        // on, here for the total 50.
        for (String shown : new String[]{"6000\\~мм", "Сосна", "10%", "Погонная длина",
                "60\\~м", "0.9\\~куб. м", "450\\~кг", "Цена за куб. м", "55.55556", "\\b 50\\~"}) {
            assertTrue(shown, rtf.contains(shown));
        }
        assertEquals(a.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesCsvInUtf16AndTxtInCp1251WithPricesInTheirRows() throws Exception {
        a.meter.setSelection(3); // the price 5 is per metre now
        ShadowActivity.IntentForResult picker = save(1);
        assertEquals("text/csv", picker.intent.getType());
        assertEquals(2, picker.requestCode);
        byte[] bytes = Files.readAllBytes(document.toPath());
        // FE FF is the big-endian UTF-16 byte order mark; Java's "UTF-16" encoder writes it first,
        // and the "UTF-16" decoder reads it to pick the byte order.
        assertEquals((byte) 0xFE, bytes[0]);
        assertEquals((byte) 0xFF, bytes[1]);
        String csv = read("UTF-16");
        assertTrue(csv.startsWith("Расчет пиломатериалов ,,\r\nИсходные данные,,\r\nТолщина,100,мм\r\n"));
        // At meter 3 the price 5 is per metre, so the rows hold 300 total, 30 per piece, 33.33333
        // per m² and 333.33333 per m³, the same figures as in CalculatorTest.
        for (String row : new String[]{"Материал,Сосна,\r\n", "Количество,10,шт\r\n",
                "Цена за погонный метр,5,\r\n", "Цена за куб. м,333.33333,\r\n",
                "Цена за кв. м,33.33333,\r\n", "Цена за штуку,30 \r\n", "Итоговая стоимость,300,\r\n"}) {
            assertTrue(row, csv.contains(row));
        }

        // The TXT report is written into the same file, and its expected start shows the CSV
        // content has been replaced.
        picker = save(2);
        assertEquals("text/plain", picker.intent.getType());
        assertEquals(3, picker.requestCode);
        String txt = read("Cp1251");
        assertTrue(txt.startsWith("Расчет пиломатериалов   \r\nИсходные данные  \r\nТолщина 100 мм\r\n"));
        assertTrue(txt.contains("Масса 450 кг\r\n"));
    }

    @Test
    public void nothingIsWrittenUnmountedCancelledOrDenied() {
        // The picker still returns a uri here, so the empty file shows that the removed-storage
        // check alone stops the write and raises the "Error" toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        save(0);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, document.length());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult picker = choose(1, PackageManager.PERMISSION_GRANTED);
        // A cancelled result carrying no data must leave the file untouched.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, document.length());

        // Denied: the permission request stays the last thing started, no picker follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                choose(2, PackageManager.PERMISSION_DENIED).intent.getAction());
    }
}
