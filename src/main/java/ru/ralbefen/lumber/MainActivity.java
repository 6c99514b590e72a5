/*
 * Computes figures for a batch of rectangular pieces. Three dimensions and one quantity go to
 * calculate, which derives count, volume, area and length, then calculateMass applies a density
 * chosen by the material and vlag spinners, and calculatePrice spreads an entered price over the
 * other measures. Text watchers and the spinner listeners re-run these steps on each edit, and
 * resetResult zeroes the outputs when an input is empty or not positive. The result TextViews are
 * shared state: later steps parse numbers that earlier steps wrote there. Inputs persist in
 * preferences across onStop and onStart, and a save flow exports RTF, CSV or text.
 */
package ru.ralbefen.lumber;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends AppCompatActivity {

    /**
     * Its position indexes arrayList, so the spinner order must stay equal to the parse order of
     * res/xml/mark.
     */
    Spinner material;
    /**
     * Its position picks one entry of the selected material's comma-separated density string, and
     * its item text is printed in exports.
     */
    Spinner vlag;
    EditText data1_text;
    EditText data2_text;
    EditText data3_text;
    TextView data4;
    /**
     * Holds a count, a volume or an area, depending on the calcType position (0, 1 or anything
     * else).
     */
    EditText data4_text;
    /**
     * Price per unit chosen by the meter spinner; only priceWatcher listens to it, so editing it
     * never redoes the geometry.
     */
    EditText data5_text;
    /**
     * Caption above res1_text; changeView rewrites it.
     */
    TextView res1;
    /**
     * Mass output written by calculateMass and read back by calculatePrice's zero check.
     */
    TextView res2;
    /**
     * Total cost output written by calculatePrice.
     */
    TextView res3;
    TextView res4;
    TextWatcher dataWatcher;
    TextWatcher priceWatcher;
    /**
     * Holds volume when calcType is 0 and count otherwise, matching the captions changeView sets
     * on res1.
     */
    TextView res1_text;
    /**
     * Holds area when calcType is 0 or 1 and volume when it is 2.
     */
    TextView res4_text;
    /**
     * Total length output; calculatePrice divides by it, so it must be written before any price
     * step.
     */
    TextView res5;
    TextView price_res1;
    TextView price_res2;
    TextView price_res3;
    TextView price_cap1;
    TextView price_cap2;
    TextView price_cap3;
    Spinner calcType;
    Spinner meter;
    Button download;
    /**
     * Scratch map filled while parsing in onCreate; each elem gets a fresh instance, so entries in
     * arrayList never share one map.
     */
    HashMap<String, String> map;
    /**
     * Holds one map per <elem> in res/xml/mark, with keys "name", "density" and "id". The list
     * index equals the material spinner position, and calculateMass and WriteTextFile look entries
     * up by that position.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Set when onCreate receives a saved state; onStart then leaves the text fields alone instead
     * of loading them from prefs. Nothing sets it back to false.
     */
    Boolean restored = false;
    SharedPreferences prefs;
    private AdView mAdView; // Объект рекламного банера AdView

    /**
     * The code 1..3 travels as the permission request code, so onRequestPermissionsResult can
     * continue with the same format; when permission is already held the flow goes straight to
     * downloadList.
     */
    private void checkWritePermission(int myper) {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteStoragePermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    myper);

        } else {
            downloadList(myper);
        }
    }


    public void showSaveDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        adb.setTitle(getString(R.string.saveus));

        // Item index 0, 1 and 2 become codes 1, 2 and 3, which downloadList maps to RTF, CSV and
        // plain text, so R.array.savetype must list the formats in that order.
        adb.setItems(getResources().getStringArray(R.array.savetype), (dialog, which) -> {

            switch (which) {
                case 0:
                    checkWritePermission(1);
                    break;
                case 1:
                    checkWritePermission(2);
                    break;
                case 2:
                    checkWritePermission(3);
                    break;
            }

        });
        adb.create().show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Codes 1..3 come only from checkWritePermission. A denied request, or an empty
        // grantResults, saves nothing.
        if (requestCode > 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadList(requestCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdView is assigned in onCreate, which always runs before these lifecycle callbacks.
        mAdView.resume();
    }//onResume

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }//onPause

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }//onDestroy



    @Override
    public void onStop() {
        super.onStop();
        // Each value goes through its own editor and apply. Keys result5 and result6 store
        // price_res1 and price_res2, and price_res3 has no key.
        prefs.edit().putInt("calc", calcType.getSelectedItemPosition()).apply();
        prefs.edit().putInt("material", material.getSelectedItemPosition()).apply();
        prefs.edit().putInt("vlag", vlag.getSelectedItemPosition()).apply();

        prefs.edit().putString("data1", getText(data1_text)).apply();
        prefs.edit().putString("data2", getText(data2_text)).apply();
        prefs.edit().putString("data3", getText(data3_text)).apply();
        prefs.edit().putString("data4", getText(data4_text)).apply();
        prefs.edit().putString("data5", getText(data5_text)).apply();
        prefs.edit().putString("result1", getText(res1_text)).apply();
        prefs.edit().putString("result2", getText(res2)).apply();
        prefs.edit().putString("result3", getText(res3)).apply();
        prefs.edit().putString("result4", getText(res4_text)).apply();
        prefs.edit().putString("result5", getText(price_res1)).apply();
        prefs.edit().putString("result6", getText(price_res2)).apply();
        prefs.edit().putInt("meter", meter.getSelectedItemPosition()).apply();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Meter and calcType captions are set here by direct calls because their listeners are
        // attached through post and are not relied on for the restored positions.
        int val = prefs.getInt("meter", 0);
        changePrice(val);
        meter.setSelection(val);
        int val2 = prefs.getInt("calc", 0);
        changeView(val2);
        calcType.setSelection(val2);
        material.setSelection(prefs.getInt("material", 0));
        vlag.setSelection(prefs.getInt("vlag", 0));

        // Setting the data fields fires the watchers, which recompute results; the stored result
        // strings then overwrite them. The "0" defaults keep later getValue and BigDecimal parses
        // valid.
        if (!restored) {
            data1_text.setText(prefs.getString("data1", ""));
            data2_text.setText(prefs.getString("data2", ""));
            data3_text.setText(prefs.getString("data3", ""));
            data4_text.setText(prefs.getString("data4", ""));
            data5_text.setText(prefs.getString("data5", ""));
            res1_text.setText(prefs.getString("result1", "0"));
            res2.setText(prefs.getString("result2", "0"));
            res3.setText(prefs.getString("result3", "0"));
            res4_text.setText(prefs.getString("result4", "0"));
            price_res1.setText(prefs.getString("result5", "0"));
            price_res2.setText(prefs.getString("result6", "0"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // The document picker returns no Intent when the user backs out, and then nothing is
        // written.
        if (resultData == null) {
            return;
        }

        // Only the codes set by downloadList reach WriteTextFile; the same number chooses both the
        // document type and the encoding.
        if (requestCode >= 1 && requestCode <= 3) { // код типа файла

            WriteTextFile(resultData.getData(), requestCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            final AlertDialog infoDialog =
                    new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();

            infoDialog.setTitle(getString(R.string.info1));
            infoDialog.setMessage(getString(R.string.info2));

            infoDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.info3),
                    (dialog, which) -> {
                        try {
                            // Tries the market: scheme first; if no app handles it,
                            // ActivityNotFoundException leads to the http address of the same
                            // listing.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.lumberplus")));
                        } catch (ActivityNotFoundException e) {

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.lumberplus")));
                        }
                    });

            infoDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.info4),
                    (dialog, which) -> {
                    });

            infoDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) { restored = true;}

        // Same preferences file that onStop writes and onStart reads.
        prefs = getSharedPreferences("savedata", MODE_PRIVATE);

        MobileAds.initialize(this, initializationStatus -> {
        });

        // loadAd is called right after the initialize call and does not wait for its empty
        // callback.
        mAdView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        price_cap1 = findViewById(R.id.price1_cap);
        price_cap2 = findViewById(R.id.price2_cap);
        price_cap3 = findViewById(R.id.price3_cap);
        price_res1 = findViewById(R.id.price1_res);
        price_res2 = findViewById(R.id.price2_res);
        price_res3 = findViewById(R.id.price3_res);

        data1_text = findViewById(R.id.data1);
        data2_text = findViewById(R.id.data2);
        data3_text = findViewById(R.id.data3);
        data4 = findViewById(R.id.data_cap4);
        data4_text = findViewById(R.id.data4);
        data5_text = findViewById(R.id.data5);

        res1 = findViewById(R.id.res_cap1);
        res2 = findViewById(R.id.result2);
        res1_text = findViewById(R.id.result1);
        res3 = findViewById(R.id.result3);
        res4 = findViewById(R.id.res_cap4);
        res5 = findViewById(R.id.result5);
        res4_text = findViewById(R.id.result4);

        vlag = findViewById(R.id.gostCalcProfile);
        material = findViewById(R.id.gostCalcProfile2);

        download = findViewById(R.id.button);
        download.setOnClickListener(v -> showSaveDialog());

        meter = findViewById(R.id.spinner);
        // Unit spinner from R.array.edinica; positions 0..3 select the branches of calculatePrice,
        // changePrice and WriteTextFile.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.edinica, R.layout.spinner_first_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        meter.setAdapter(adapter);
        // The listener is attached after the queued work of the spinner, not during setup.
        meter.post(() -> meter.setOnItemSelectedListener(new MeterSelectionListener(MainActivity.this)));

        dataWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The empty checks come first so that, by short-circuit, getValue never runs
                // Double.parseDouble on an empty string, which would throw NumberFormatException.
                // data5 is not required here; calculate decides on price itself.
                if (!getText(data1_text).equals("") && !getText(data2_text).equals("") &&
                        !getText(data3_text).equals("") && !getText(data4_text).equals("") &&
                        getValue(data1_text) > 0 && getValue(data2_text) > 0 &&
                        getValue(data3_text) > 0 && getValue(data4_text) > 0) {
                    calculate();

                } else {
                    resetResult();
                }
            }
        };//TextWatcher

        priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Needs all five inputs; otherwise only the price outputs and the total are
                // zeroed, and volume, area, length and mass stay.
                if (!getText(data1_text).equals("") && !getText(data2_text).equals("") &&
                        !getText(data3_text).equals("") && !getText(data4_text).equals("") &&
                        !getText(data5_text).equals("")
                        && getValue(data1_text) > 0 && getValue(data2_text) > 0 &&
                        getValue(data3_text) > 0 && getValue(data4_text) > 0 && getValue(data5_text) > 0) {
                    calculatePrice();

                } else {
                    price_res1.setText("0");
                    price_res2.setText("0");
                    price_res3.setText("0");
                    res3.setText("0");

                }
            }
        };//TextWatcher

        // data1..data4 feed the geometry watcher and data5 only the price watcher.
        data1_text.addTextChangedListener(dataWatcher);
        data2_text.addTextChangedListener(dataWatcher);
        data3_text.addTextChangedListener(dataWatcher);
        data4_text.addTextChangedListener(dataWatcher);
        data5_text.addTextChangedListener(priceWatcher);

        // Calculation type spinner from R.array.catlist; positions 0, 1 and 2 mean count, volume
        // and area input in calculate, calculateMass and WriteTextFile.
        calcType = findViewById(R.id.gostCalcProfile3);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.catlist, R.layout.spinner_first_item);
        adapter2.setDropDownViewResource(R.layout.spinner_item);
        calcType.setAdapter(adapter2);
        calcType.post(() -> calcType.setOnItemSelectedListener(new CalcTypeListener(MainActivity.this)));

        String name;

        // Walks the parser events and turns each elem start tag into one map. Attributes other
        // than title, density and id are ignored, and a missing one leaves its key absent, so
        // calculateMass or WriteTextFile would get null for it. Any failure is only logged, and
        // arrayList keeps the entries read so far.
        try {                               //считываем список материалов из res/xml/mark
            XmlResourceParser parser = getResources().getXml(R.xml.mark);

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    if (name.equals("elem")) {
                        map = new HashMap<>();

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            switch (parser.getAttributeName(i)) {
                                case "title":
                                    map.put("name", parser.getAttributeValue(i));
                                    break;
                                case "density":
                                    map.put("density", parser.getAttributeValue(i));
                                    break;
                                case "id":
                                    map.put("id", parser.getAttributeValue(i));
                                    break;
                            }
                        }
                        arrayList.add(map);
                    }
                }
                // next() must run on every pass, including non-elem events, or the loop never
                // reaches END_DOCUMENT.
                parser.next();
            }
            parser.close();
        } catch (Throwable t) {
            Log.d("error", t.toString());
        }

        // The adapter receives the same list, so the spinner positions match the arrayList
        // indexes.
        adapterMaterial adapterM = new adapterMaterial(MainActivity.this, arrayList);
        material.setAdapter(adapterM);

        material.post(() -> material.setOnItemSelectedListener(new MaterialListener(MainActivity.this)));

        // Spinner items come from R.array.dens; each density string needs at least as many
        // comma-separated entries as this array has items.
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
                R.array.dens, R.layout.spinner_first_item);

        adapter4.setDropDownViewResource(R.layout.spinner_item);
        vlag.setAdapter(adapter4);
        vlag.post(() -> vlag.setOnItemSelectedListener(new VlagListener(MainActivity.this)));

    } //onCreate

    /*
     *
     *
     *
     * расчеты
     *
     *
     *
     *
     * */


    //расчет объема, площади и длины по введенному значению
    public void calculate() {

        BigDecimal dvs;
        BigDecimal dvs2;
        BigDecimal g;
        // Volume of one piece: the product of the three dimensions divided by 1,000,000,000.
        // Example: 50 × 100 × 6000 gives 0.03.
        double v = getValue(data1_text) * getValue(data2_text) * getValue(data3_text) / 1000000000;


        // new BigDecimal(double) keeps the exact binary value, so 0.03 becomes a long expansion;
        // results are rounded to five places, so it does not show.
        dvs = new BigDecimal(v);
        // Parsed from the typed text, so the quantity stays exact; the callers' positive checks
        // ensure it parses.
        dvs2 = new BigDecimal(getText(data4_text));
        // Area of one piece from data2 and data3 divided by 1,000,000; with 100 and 6000 that is
        // 0.6.
        double s = getValue(data2_text) * getValue(data3_text) / 1000000;
        // Count input. With 10 pieces and the numbers above: area 10 × 0.6 = 6, volume 0.03 × 10 =
        // 0.3, length 6000 × 10 / 1000 = 60.
        if (calcType.getSelectedItemPosition() == 0) {
            g = dvs2.multiply(new BigDecimal(s));
            res4_text.setText(g.setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                    .toPlainString());

            g = dvs.multiply(dvs2);
            res1_text.setText(g.setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                    .toPlainString());

            g = new BigDecimal(getText(data3_text)).multiply(dvs2).divide(new BigDecimal(1000),
                    3, BigDecimal.ROUND_HALF_UP);
            res5.setText(g.stripTrailingZeros().toPlainString());

        } else {
            // Volume input: count = volume / piece volume, so 0.3 / 0.03 = 10; a volume of 0.31
            // gives a fractional count of 10.33333, which then drives area and length.
            if (calcType.getSelectedItemPosition() == 1) {
                g = dvs2.divide(dvs, 5, BigDecimal.ROUND_HALF_UP);
                res1_text.setText(g.stripTrailingZeros().toPlainString());

                res4_text.setText(g.multiply(new BigDecimal(s)).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                        .toPlainString());

                g = new BigDecimal(getText(data3_text)).multiply(g).divide(new BigDecimal(1000),
                        3, BigDecimal.ROUND_HALF_UP);
                res5.setText(g.stripTrailingZeros().toPlainString());
            } else {
                // Area input: count = area / piece area, so 6 / 0.6 = 10, and volume = 0.03 × 10 =
                // 0.3.
                g = dvs2.divide(new BigDecimal(s), 5, BigDecimal.ROUND_HALF_UP);
                res1_text.setText(g.stripTrailingZeros().toPlainString());

                res4_text.setText(dvs.multiply(g).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                        .toPlainString());

                g = new BigDecimal(getText(data3_text)).multiply(g).divide(new BigDecimal(1000),
                        3, BigDecimal.ROUND_HALF_UP);
                res5.setText(g.stripTrailingZeros().toPlainString());
            }
        }

        // Must run after the results above are written, since it reads them, and before
        // calculatePrice, whose zero check reads the mass in res2.
        calculateMass();

        // Without a positive price only the total is zeroed here; the per-unit price fields keep
        // whatever they held.
        if (!getText(data5_text).equals("") && getValue(data5_text) > 0) {

            calculatePrice();
        } else {
            res3.setText("0");
        }
    }//calculate

    /**
     * Relabels data4, res1 and res4 so that their captions follow the role each field plays in
     * calculate: 0 is count input, 1 is volume input, and anything else is area input.
     */
    public void changeView(int id) {

        if (id == 0) {
            data4.setText(getString(R.string.data_cap4));
            res1.setText(getString(R.string.data_cap5));
            res4.setText(getString(R.string.data_cap7));

        } else {
            if (id == 1) {

                data4.setText(getString(R.string.data_cap5));
                res1.setText(getString(R.string.data_cap4));
                res4.setText(getString(R.string.data_cap7));
            } else {

                data4.setText(getString(R.string.data_cap7));
                res1.setText(getString(R.string.data_cap4));
                res4.setText(getString(R.string.data_cap5));
            }
        }
    }

    /**
     * Caption order for the three derived prices. For each unit position, it must match the
     * divisor order of o, p and q in calculatePrice; for example, position 0 is volume, area,
     * length. Positions above 2 all fall into the last branch.
     */
    public void changePrice(int id) {

        if (id == 0) {
            price_cap1.setText(getString(R.string.price1));
            price_cap2.setText(getString(R.string.price2));
            price_cap3.setText(getString(R.string.price4));
        } else {
            if (id == 1) {
                price_cap1.setText(getString(R.string.price2));
                price_cap2.setText(getString(R.string.price3));
                price_cap3.setText(getString(R.string.price4));

            } else {
                if (id == 2) {
                    price_cap1.setText(getString(R.string.price1));
                    price_cap2.setText(getString(R.string.price3));
                    price_cap3.setText(getString(R.string.price4));

                } else {
                    price_cap1.setText(getString(R.string.price3));
                    price_cap2.setText(getString(R.string.price2));
                    price_cap3.setText(getString(R.string.price1));
                }
            }
        }
    }

    public String getText(EditText edt) {
        return (edt.getText().toString());
    }

    public String getText(TextView edt) {
        return (edt.getText().toString());
    }

    public void setText(TextView tv, String str) {
        tv.setText(str);
    }

    public double getValue(EditText edt) {
        String s = edt.getText().toString();

        // A lone "." becomes "0." with the cursor after it, so parseDouble gets a valid number
        // (0.0) and the positive checks fail. setText fires this field's watchers again before the
        // method returns.
        if ((s.length() == 1) && (s.equals("."))) {
            edt.setText("0.");
            edt.setSelection(2);
        }

        return Double.parseDouble(edt.getText().toString());
    }

    public double getValue(TextView edt) {

        // Only used on result fields, which hold "0" or toPlainString output, so they parse.
        return Double.parseDouble((edt.getText().toString()));
    }

    /**
     * Writes "0" and not an empty string, so that later reads through getValue and new BigDecimal
     * stay valid.
     */
    public void resetResult() {
        res1_text.setText("0");
        res4_text.setText("0");
        res5.setText("0");
        res3.setText("0");
        res2.setText("0");
        price_res1.setText("0");
        price_res2.setText("0");
        price_res3.setText("0");
    }

    public void calculateMass() {

        BigDecimal dvs3 = new BigDecimal("0"); //переменная результата расчета
        // Picks the volume wherever the current type keeps it: res1_text for type 0, the input for
        // type 1, res4_text for type 2. Any other position leaves 0, giving mass 0.
        switch (calcType.getSelectedItemPosition()) {

            case 0:
                dvs3 = new BigDecimal(res1_text.getText().toString());
                break;

            case 1:
                dvs3 = new BigDecimal(getText(data4_text));
                break;

            case 2:
                dvs3 = new BigDecimal(res4_text.getText().toString());
                break;
        }

        // The density string is split on commas and the vlag position picks the entry. Example:
        // "450,500,550" with vlag at 1 gives 500, and a volume of 0.3 gives a mass of 150. Too few
        // entries throw ArrayIndexOutOfBoundsException.
        String[] list = arrayList.get(material.getSelectedItemPosition()).get("density").split(",");
        BigDecimal dvs2 = new BigDecimal(list[vlag.getSelectedItemPosition()]);

        dvs3 = dvs3.multiply(dvs2); //результат расчета выводим в окно вывода
        res2.setText(dvs3.setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                .toPlainString());
    }

    public void calculatePrice() { //расчет стоимости

        // A zero count, area, mass or length shows zeros. Count, area and length are also divisors
        // below, and BigDecimal.divide throws on zero.
        if (getValue(res1_text) == 0 || getValue(res4_text) == 0 || getValue(res2) == 0
                || getValue(res5) == 0) {

            price_res1.setText("0");
            price_res2.setText("0");
            price_res3.setText("0");
            res3.setText("0");

        } else {
            // Price for one unit of whatever the meter spinner selects.
            BigDecimal dvs = new BigDecimal(getText(data5_text)); //цена за выбранную единицу

            BigDecimal e = new BigDecimal("0"); // количество
            BigDecimal ve = new BigDecimal("0"); // площадь
            BigDecimal vz = new BigDecimal("0"); // объем

            BigDecimal length = new BigDecimal(getText(res5)); // длина

            BigDecimal u = new BigDecimal("0"); //итоговая стоимость
            BigDecimal o = new BigDecimal("0"); //цена в первом поле
            BigDecimal p = new BigDecimal("0"); //цена во втором поле
            BigDecimal q = new BigDecimal("0"); //цена в третьем поле


            //значения в зависимости от типа расчета
            switch (calcType.getSelectedItemPosition()) {
                case 0:
                    e = new BigDecimal(getText(data4_text));
                    ve = new BigDecimal(getText(res4_text));
                    vz = new BigDecimal(getText(res1_text));
                    break;

                case 1:
                    e = new BigDecimal(getText(res1_text));
                    ve = new BigDecimal(getText(res4_text));
                    vz = new BigDecimal(getText(data4_text));
                    break;

                case 2:
                    e = new BigDecimal(getText(res1_text));
                    ve = new BigDecimal(getText(data4_text));
                    vz = new BigDecimal(getText(res4_text));
                    break;

            }

            //пересчет цены в зависимости от единицы измерения

            switch (meter.getSelectedItemPosition()) {
                case 0:
                    // Per-piece price. Example: count 10 at price 25 gives u = 250; o = 250 / 0.3
                    // = 833.33333, p = 250 / 6 = 41.66667, q = 250 / 60 = 4.16667.
                    u = e.multiply(dvs).setScale(5, BigDecimal.ROUND_HALF_UP);
                    o = u.divide(vz, 5, BigDecimal.ROUND_HALF_UP);
                    p = u.divide(ve, 5, BigDecimal.ROUND_HALF_UP);
                    q = u.divide(length, 5, BigDecimal.ROUND_HALF_UP);
                    break;
                case 1:
                    // Price per volume: the total is volume × price, then it is divided by area,
                    // count and length.
                    u = vz.multiply(dvs).setScale(5, BigDecimal.ROUND_HALF_UP);
                    o = u.divide(ve, 5, BigDecimal.ROUND_HALF_UP);
                    p = u.divide(e, 5, BigDecimal.ROUND_HALF_UP);
                    q = u.divide(length, 5, BigDecimal.ROUND_HALF_UP);
                    break;

                case 2:
                    // Price per area: the total is area × price, then it is divided by volume,
                    // count and length.
                    u = ve.multiply(dvs).setScale(5, BigDecimal.ROUND_HALF_UP);
                    o = u.divide(vz, 5, BigDecimal.ROUND_HALF_UP);
                    p = u.divide(e, 5, BigDecimal.ROUND_HALF_UP);
                    q = u.divide(length, 5, BigDecimal.ROUND_HALF_UP);
                    break;

                case 3:
                    // Price per length: the total is length × price, then it is divided by count,
                    // area and volume, the reverse of the case 0 layout.
                    u = length.multiply(dvs).setScale(5, BigDecimal.ROUND_HALF_UP);
                    o = u.divide(e, 5, BigDecimal.ROUND_HALF_UP);
                    p = u.divide(ve, 5, BigDecimal.ROUND_HALF_UP);
                    q = u.divide(vz, 5, BigDecimal.ROUND_HALF_UP);
                    break;
            }

            res3.setText(u.stripTrailingZeros().toPlainString());

            price_res1.setText(o.stripTrailingZeros().toPlainString());
            price_res2.setText(p.stripTrailingZeros().toPlainString());
            price_res3.setText(q.stripTrailingZeros().toPlainString());
        }
    }

    public String iconv(String str) {
        // Encodes to Cp1251 and decodes with the same charset, so characters Cp1251 can represent
        // come back unchanged and the rest become the replacement character; this keeps RTF text
        // within what the Cp1251 writer can store.
        return new String(str.getBytes(Charset.forName("Cp1251")), Charset.forName("Cp1251"));
    }

    public String setCaption(String str) {
        // One RTF table row of two cells with right edges at 6200 and 8400 twips and a bottom
        // border. The first cell holds the bold caption and the second is empty.
        return "\\trowd\\trgaph108\\clvertalc\\clbrdrb\\brdrw10\\brdrs \\cellx6200"
                + "\\clvertalc\\clbrdrb\\brdrw10\\brdrs \\cellx8400 "
                + "\\pard\\intbl\\widctlpar\\sl252\\slmult1 \\f0\\fs28\\b " + iconv(str)
                + " \\f0\\fs36\\lang1033\\~ \\b0 \\cell\\pard\\intbl\\widctlpar\\sl252\\slmult1 \\cell\\row";
    }

    /**
     * One bordered two-cell RTF row: label on the left, and value, non-breaking space and unit
     * right-aligned on the right. ct == 1 sets both cells in bold for the total line. str1 is
     * inserted without iconv.
     */
    public String setText(String str, String str1, String str2, int ct) {
        String str3;
        if (ct == 1) { // если итоговая сумма по валюте
            str3 = "\\trowd\\trgaph108 \\clvertalc\\clbrdrt\\brdrw10\\brdrs"
                    + "\\clbrdrb\\brdrw10\\brdrs \\cellx6200"
                    + "\\clvertalc\\clbrdrt\\brdrw10\\brdrs"
                    + "\\clbrdrb\\brdrw10\\brdrs \\cellx8400"
                    + "\\pard\\intbl\\widctlpar\\sl252\\slmult1 \\f1\\fs24\\b "
                    + iconv(str) + " \\b0" + "\\cell\\pard\\intbl\\widctlpar\\sl252\\slmult1"
                    + " \\qr\\f1\\fs24\\lang1033\\b " + str1 + "\\~" + iconv(str2)
                    + " \\b0" + "\\cell\\row";
        } else {
            str3 = "\\trowd\\trgaph108 \\clvertalc\\clbrdrt\\brdrw10\\brdrs"
                    + "\\clbrdrb\\brdrw10\\brdrs \\cellx6200"
                    + "\\clvertalc\\clbrdrt\\brdrw10\\brdrs"
                    + "\\clbrdrb\\brdrw10\\brdrs \\cellx8400"
                    + "\\pard\\intbl\\widctlpar\\sl252\\slmult1 \\f1\\fs24"
                    + iconv(str) + " "
                    + "\\cell\\pard\\intbl\\widctlpar\\sl252\\slmult1"
                    + " \\qr\\f1\\fs24\\lang1033 " + str1 + "\\~" + iconv(str2) + "\\cell\\row";
        }
        return str3;
    }
    /*
     *
     *
     *
     * блок сохранения файлов в виде текстовика
     *
     *
     *
     * */

    private void createFile(String mimeType, String fileName, int CODE) {

        // The system picker lets the user choose where to create the document, suggesting
        // fileName; the chosen Uri comes back in onActivityResult under the same code.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        startActivityForResult(intent, CODE);
    }

    public void downloadList(int what) {//метод принимает код типа файла

        // The name is a timestamp from the default locale, formatted
        // year.month.day_hour.minute.second; the picker adds no extension, so none is given here.
        String fileName = "Pilomaterial_" + new SimpleDateFormat("yyyy.MM.dd'_'HH.mm.ss",
                Locale.getDefault()).format(new Date());

        // Codes outside 1..3 open no picker.
        switch (what) {
            case 1:
                createFile("application/rtf", fileName, 1);
                break;
            case 2:
                createFile("text/csv", fileName, 2);
                break;
            case 3:
                createFile("text/plain", fileName, 3);

        }
    }



    public void WriteTextFile(Uri sdFile, int codeWr) {

        String p;
        String p2;
        String p3;
        String pr1;
        String pr2;
        String pr3;
        String pr4;
        String length = getText(res5);


        // p is count, p2 area and p3 volume, the same mapping calculatePrice uses; a position
        // outside 0..2 exports empty strings.
        switch (calcType.getSelectedItemPosition()) {
            case 0:
                p = getText(data4_text);
                p2 = getText(res4_text);
                p3 = getText(res1_text);
                break;

            case 1:
                p = getText(res1_text);
                p2 = getText(res4_text);
                p3 = getText(data4_text);
                break;

            case 2:
                p = getText(res1_text);
                p2 = getText(data4_text);
                p3 = getText(res4_text);
                break;

            default:
                p = "";
                p2 = "";
                p3 = "";

        }

        // Reorders the four prices so that each labelled row always shows the same measure
        // whatever the unit: pr1 per volume, pr2 per area, pr3 per piece, pr4 per length. With
        // meter 1, for example, the typed price is per volume and lands in pr1.
        switch (meter.getSelectedItemPosition()) {
            case 0:
                pr3 = getText(data5_text);
                pr2 = getText(price_res2);
                pr1 = getText(price_res1);
                pr4 = getText(price_res3);
                break;
            case 1:
                pr3 = getText(price_res2);
                pr2 = getText(price_res1);
                pr1 = getText(data5_text);
                pr4 = getText(price_res3);
                break;
            case 2:
                pr3 = getText(price_res2);
                pr2 = getText(data5_text);
                pr1 = getText(price_res1);
                pr4 = getText(price_res3);
                break;
            case 3:
                pr3 = getText(price_res1);
                pr2 = getText(price_res2);
                pr1 = getText(price_res3);
                pr4 = getText(data5_text);
                break;
            default:
                pr3 = "";
                pr2 = "";
                pr1 = "";
                pr4 = "";
        }


        String textToSave;
        // Writes nothing when external storage is not mounted, even though the target is a
        // document Uri.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        } else {

            try {

                // Mode "rwt" truncates, so writing over an existing document leaves none of its
                // old tail bytes.
                ParcelFileDescriptor pfd = this.getContentResolver().
                        openFileDescriptor(sdFile, "rwt");

                BufferedWriter osw;
                // RTF and text use Cp1251, matching the ansicpg1251 declared in the RTF header;
                // CSV uses UTF_16, which Java writes with a byte order mark.
                if (codeWr == 1 || codeWr == 3) {//тип файла rtf и txt

                    osw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pfd.getFileDescriptor()), "Cp1251"));
                } else {
                    osw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pfd.getFileDescriptor()), StandardCharsets.UTF_16));
                }
                String delter;
                switch (codeWr) {
                    case 1: //rtf
                        // Header, inputs section, a spacer row, a results section (length, count,
                        // volume, area, mass), another spacer and a price section ending in the
                        // bold total row.
                        textToSave = "{\\rtf1\\ansi\\ansicpg1251\\deff0\\nouicompat\\deflang1049\\deflangfe1049{\\fonttbl{\\f0\\fswiss\\fprq2\\fcharset204 Calibri;}{\\f1\\fswiss\\fprq2\\fcharset204 Calibri;}{\\f2\\fnil\\fcharset204 Calibri;}}"
                                + "{\\*\\generator LumberCalc}"
                                + "\\pard\\f0\\fs28\\lang1033 " + iconv(getString(R.string.savecap)) + " \\par\\par"
                                + setCaption(getString(R.string.caption1))
                                + setText(getString(R.string.cap4), getText(data1_text), getString(R.string.ed1), 0)
                                + setText(getString(R.string.cap5), getText(data2_text), getString(R.string.ed1), 0)
                                + setText(getString(R.string.cap6), getText(data3_text), getString(R.string.ed1), 0)
                                + setText(getString(R.string.cap2), arrayList.get(material.getSelectedItemPosition()).get("name"), "", 0)
                                + setText(getString(R.string.cap3), vlag.getSelectedItem().toString(), "", 0)
                                + "\\trowd\\trgaph108\\clvertalc\\clbrdrt\\brdrw10\\brdrs"
                                + "\\cellx6200\\clvertalc\\clbrdrt\\brdrw10\\brdrs\\cellx8400"
                                + "\\pard\\intbl\\widctlpar\\sl252\\slmult1\\f0\\fs36\\lang1033\\~"
                                + "\\cell\\pard\\intbl\\widctlpar\\sl252\\slmult1\\cell\\row"
                                + setCaption(getString(R.string.caption2))
                                + setText(getString(R.string.cap11), length, getString(R.string.ed6), 0)
                                + setText(getString(R.string.cap7), p, getString(R.string.ed2), 0)
                                + setText(getString(R.string.cap8), p3, getString(R.string.ed4), 0)
                                + setText(getString(R.string.cap9), p2, getString(R.string.ed3), 0)
                                + setText(getString(R.string.cap10), getText(res2), getString(R.string.ed5), 0)
                                + "\\trowd\\trgaph108\\clvertalc\\clbrdrt\\brdrw10\\brdrs"
                                + "\\cellx6200\\clvertalc\\clbrdrt\\brdrw10\\brdrs\\cellx8400"
                                + "\\pard\\intbl\\widctlpar\\sl252\\slmult1\\f0\\fs36\\lang1033\\~"
                                + "\\cell\\pard\\intbl\\widctlpar\\sl252\\slmult1\\cell\\row"
                                + setCaption(getString(R.string.caption3))
                                + setText(getString(R.string.price4), pr4, "", 0)
                                + setText(getString(R.string.price1), pr1, "", 0)
                                + setText(getString(R.string.price2), pr2, "", 0)
                                + setText(getString(R.string.price3), pr3, "", 0)
                                + setText(getString(R.string.res_cap3), getText(res3), "", 1)
                                + "\\pard\\f0\\fs28\\lang1033  \\~ \\par"//пустая строка
                                + "\\pard\\f0\\fs22\\lang1033 " + iconv(getString(R.string.copyright))

                                ;

                        break;
                    case 2: //csv

                        // Three columns per line (label, value, unit) joined by commas, with CRLF
                        // line ends; values are written unquoted.
                        delter = ",";

                        textToSave = getString(R.string.savecap) + " " + delter + delter + "\r\n";
                        textToSave += getString(R.string.caption1) + delter + delter + "\r\n";
                        textToSave += getString(R.string.cap4) + delter + getText(data1_text) + delter + getString(R.string.ed1) + "\r\n";
                        textToSave += getString(R.string.cap5) + delter + getText(data2_text) + delter + getString(R.string.ed1) + "\r\n";
                        textToSave += getString(R.string.cap6) + delter + getText(data3_text) + delter + getString(R.string.ed1) + "\r\n";
                        textToSave += getString(R.string.cap2) + delter +
                                arrayList.get(material.getSelectedItemPosition()).get("name") + delter + "\r\n";
                        textToSave += getString(R.string.cap3) + delter + vlag.getSelectedItem().toString() + delter + "\r\n";
                        textToSave += delter + delter + delter + "\r\n";
                        textToSave += getString(R.string.caption2) + delter + delter + "\r\n";
                        textToSave += getString(R.string.cap11) + delter + length + delter + getString(R.string.ed6) + "\r\n";
                        textToSave += getString(R.string.cap7) + delter + p + delter + getString(R.string.ed2) + "\r\n";
                        textToSave += getString(R.string.cap8) + delter + p3 + delter + getString(R.string.ed4) + "\r\n";
                        textToSave += getString(R.string.cap9) + delter + p2 + delter + getString(R.string.ed3) + "\r\n";
                        textToSave += getString(R.string.cap10) + delter + getText(res2) + delter + getString(R.string.ed5) + "\r\n";
                        textToSave += delter + delter + delter + "\r\n";
                        textToSave += getString(R.string.caption3) + delter + delter + "\r\n";
                        textToSave += getString(R.string.price4) + delter + pr4 + delter + "\r\n";
                        textToSave += getString(R.string.price1) + delter + pr1 + delter + "\r\n";
                        textToSave += getString(R.string.price2) + delter + pr2 + delter + "\r\n";
                        textToSave += getString(R.string.price3) + delter + pr3 + " \r\n";
                        textToSave += getString(R.string.res_cap3) + delter + getText(res3) + delter + "\r\n";
                        textToSave += "\r\n" + getString(R.string.copyright);
                        break;

                    default:
                        // Code 3 uses the CSV layout with spaces in place of commas.
                        delter = " ";
                        textToSave = getString(R.string.savecap) + " " + delter + delter + "\r\n";
                        textToSave += getString(R.string.caption1) + delter + delter + "\r\n";
                        textToSave += getString(R.string.cap4) + delter + getText(data1_text) + delter + getString(R.string.ed1) + "\r\n";
                        textToSave += getString(R.string.cap5) + delter + getText(data2_text) + delter + getString(R.string.ed1) + "\r\n";
                        textToSave += getString(R.string.cap6) + delter + getText(data3_text) + delter + getString(R.string.ed1) + "\r\n";
                        textToSave += getString(R.string.cap2) + delter +
                                arrayList.get(material.getSelectedItemPosition()).get("name") + delter + "\r\n";
                        textToSave += getString(R.string.cap3) + delter + vlag.getSelectedItem().toString() + delter + "\r\n";
                        textToSave += delter + delter + delter + "\r\n";
                        textToSave += getString(R.string.caption2) + delter + delter + "\r\n";
                        textToSave += getString(R.string.cap11) + delter + length + delter + getString(R.string.ed6) + "\r\n";
                        textToSave += getString(R.string.cap7) + delter + p + delter + getString(R.string.ed2) + "\r\n";
                        textToSave += getString(R.string.cap8) + delter + p3 + delter + getString(R.string.ed4) + "\r\n";
                        textToSave += getString(R.string.cap9) + delter + p2 + delter + getString(R.string.ed3) + "\r\n";
                        textToSave += getString(R.string.cap10) + delter + getText(res2) + delter + getString(R.string.ed5) + "\r\n";
                        textToSave += delter + delter + delter + "\r\n";
                        textToSave += getString(R.string.caption3) + delter + delter + "\r\n";
                        textToSave += getString(R.string.price4) + delter + pr4 + delter + "\r\n";
                        textToSave += getString(R.string.price1) + delter + pr1 + delter + "\r\n";
                        textToSave += getString(R.string.price2) + delter + pr2 + delter + "\r\n";
                        textToSave += getString(R.string.price3) + delter + pr3 + " \r\n";
                        textToSave += getString(R.string.res_cap3) + delter + getText(res3) + delter + "\r\n";
                        textToSave += "\r\n" + getString(R.string.copyright);


                }

                osw.write(textToSave);

                // Closing the writer flushes the buffered text before the descriptor is closed; in
                // reverse order the text would be lost.
                osw.close();

                pfd.close();
                Toast.makeText(this, getString(R.string.ok), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // An I/O failure only prints the stack trace, and no message reaches the user.
                e.printStackTrace();
            }
        }

    }
}
