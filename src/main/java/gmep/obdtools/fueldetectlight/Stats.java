/*
 * Shows fuel and trip figures read from MainActivity's static fields as a screen of labelled text
 * views. Its menu can share them as text, delete or export the log file, open a store page, or
 * open an info screen. onCreate styles the action bar and loads a banner and an interstitial ad.
 * It then fills each view with a value wrapped in a green HTML font tag and a unit label chosen by
 * MainActivity.showGallons. onOptionsItemSelected builds the same figures again as plain text for
 * sharing, and the delete action calls recreate() so onCreate reads the values again. The
 * interstitial is shown, if ready, when the info screen opens and when the activity is destroyed.
 */
package gmep.obdtools.fueldetectlight;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Reads MainActivity's statistics but never computes or writes them, so those fields must already
 * hold values when this screen opens. Every figure is formatted at the moment it is read.
 */
public class Stats extends Activity {

    /**
     * Reused for every view lookup in onCreate, so after onCreate it refers to the last view
     * filled, editText22. Because it is static, that reference outlives this activity instance.
     */
    public static TextView txtOneForAll;
    /**
     * Reassigned from the assets on each onCreate and public static so other classes can read it.
     * onCreate itself styles its labels through a local variable of the same name, loaded from the
     * same font file.
     */
    public static  Typeface myFont;
    public static  Typeface myFont2;
    /**
     * Loaded once in onCreate. Any later show() call is guarded by isLoaded(), from the info
     * action and from onDestroy.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme and the action-bar window feature must both be set before setContentView. The
        // platform rejects requestFeature once content has been added, so moving these lines below
        // the layout call would throw.
        setTheme(android.R.style.Theme);
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // getActionBar() is used without a null check. It relies on the action-bar feature
        // requested just above.
        final ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Only the first letter is wrapped in a green font tag, so the title reads Statistics with
        // a coloured initial. The span below then covers every character, from index 0 to the full
        // length.
        SpannableString s = new SpannableString(Html.fromHtml("<html><font color=#00FF00>S</font></html>tatistics"));
        // Both typefaces are loaded into the static fields each time this screen is created, even
        // when an earlier instance already set them.
        myFont = Typeface.createFromAsset(getAssets(), "fonts/Furore.otf");
        myFont2 = Typeface.createFromAsset(getAssets(), "fonts/auto_digital.ttf");
        // The custom span is built from this context and the font file name and applied to the
        // whole title before it is handed to the action bar.
        s.setSpan(new TypefaceSpan(this, "Furore.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_stats);

        // The banner view comes from the layout and starts loading at once with a default request
        // that has no extra targeting.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id has to be set before loadAd is called on the interstitial.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Create ad request.

        AdRequest adRequest3 = new AdRequest.Builder().build();
        // Loading runs in the background. This is why every later show() is guarded by isLoaded()
        // rather than assuming the ad is ready.
        mInterstitialAd.loadAd(adRequest3);

        // This local shadows the static myFont for the rest of onCreate. Every heading and value
        // view below is styled with it.
        final Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Furore.otf");
        // Section headings come first. Their text has no tags, so fromHtml gives back the plain
        // words.
        txtOneForAll = (TextView) findViewById(R.id.editTextGeneral);
        txtOneForAll.setTypeface(myFont);
        txtOneForAll.setText(Html.fromHtml("General"));
        txtOneForAll = (TextView) findViewById(R.id.editTextToday);
        txtOneForAll.setTypeface(myFont);
        txtOneForAll.setText(Html.fromHtml("Today"));
        txtOneForAll = (TextView) findViewById(R.id.editTextYesterday);
        txtOneForAll.setTypeface(myFont);
        txtOneForAll.setText(Html.fromHtml("Yesterday"));
        txtOneForAll = (TextView) findViewById(R.id.editTextLast7Days);
        txtOneForAll.setTypeface(myFont);
        txtOneForAll.setText(Html.fromHtml("Last 7 Days"));
        txtOneForAll = (TextView) findViewById(R.id.editTextLast30Days);
        txtOneForAll.setTypeface(myFont);
        txtOneForAll.setText(Html.fromHtml("Last 30 Days"));
        txtOneForAll = (TextView) findViewById(R.id.editTextAverage);
        txtOneForAll.setTypeface(myFont);
        txtOneForAll.setText(Html.fromHtml("Average"));

        // Both branches fill the same view ids from the same fields in the same order. Only the
        // unit suffixes differ: km, l, l/100km and km/h here, against m, g, g/100m and m/h below.
        // No value is converted, so a number is shown as stored whichever units are chosen.
        if (! MainActivity.showGallons) {

            txtOneForAll = (TextView) findViewById(R.id.editText1);
            txtOneForAll.setTypeface(myFont);
            // Each value row follows one pattern: a tab, the label, the value inside a green font
            // tag, then the unit. The value is joined by string concatenation, so it shows
            // whatever digits its field's string form has.
            txtOneForAll.setText(Html.fromHtml("\tOdometer: <html><font color=#00FF00>" + MainActivity.totalMileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText2);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tFuel Level: <html><font color=#00FF00>" + MainActivity.currentFuelLevel + "</font></html> l"));
            txtOneForAll = (TextView) findViewById(R.id.editText3);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Consumption: <html><font color=#00FF00>" + MainActivity.averageConsumption + "</font></html> l/100km"));
            txtOneForAll = (TextView) findViewById(R.id.editText4);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Daily Mileage: <html><font color=#00FF00>" + MainActivity.dailyMileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText5);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tRange: <html><font color=#00FF00>" + MainActivity.availableMileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText6);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Daily Consumption: <html><font color=#00FF00>" + MainActivity.dailyConsum + "</font></html> l"));
            txtOneForAll = (TextView) findViewById(R.id.editText7);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.todaysMileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText8);
            txtOneForAll.setTypeface(myFont);
            // editText8 carries yesterday's mileage and editText10 follows it. Neither branch
            // writes to editText9 or editText16.
            txtOneForAll.setText(Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.yesterdaysMileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText10);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.todaysConsum + "</font></html> l"));
            txtOneForAll = (TextView) findViewById(R.id.editText11);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.yesterdaysConsum + "</font></html> l"));
            txtOneForAll = (TextView) findViewById(R.id.editText12);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMilage: <html><font color=#00FF00>" + MainActivity.last7Mileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText13);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last7Consum + "</font></html> l"));
            txtOneForAll = (TextView) findViewById(R.id.editText14);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMilage: <html><font color=#00FF00>" + MainActivity.last30Mileage + "</font></html> km"));
            txtOneForAll = (TextView) findViewById(R.id.editText15);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last30Consum + "</font></html> l"));
            txtOneForAll  = (TextView) findViewById(R.id.editText17);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.todaysAvrSpeed + "</font></html> km/h"));
            txtOneForAll = (TextView) findViewById(R.id.editText18);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.yesterdaysAvrSpeed + "</font></html> km/h"));

            // The cast applies to the field before the division, so any fractional part is dropped
            // first. The value is then split into whole hours and leftover minutes: 135 gives 2 h
            // 15 min, and 59 gives 0 h 59 min. A negative value would give negative parts, because
            // Java's remainder keeps the sign.
            int hours = (int) MainActivity .todaysDrivingTime / 60;
            int minutes = (int) MainActivity .todaysDrivingTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText19);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
            // The same hours and minutes variables are reused for each period. They are recomputed
            // just before the matching view is filled, so the order of these pairs matters.
            hours = (int) MainActivity .yesterdaysDrivingTime / 60;
            minutes = (int) MainActivity .yesterdaysDrivingTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText20);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
            hours = (int) MainActivity .last7DrivenTime / 60;
            minutes = (int) MainActivity .last7DrivenTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText21);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
            hours = (int) MainActivity .last30DrivenTime / 60;
            minutes = (int) MainActivity .last30DrivenTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText22);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
        }
        else { // MainActivity.showGallons == true

            // This branch mirrors the one above view for view. Any row added or removed must
            // change in both branches to keep the two unit modes in step.
            txtOneForAll = (TextView) findViewById(R.id.editText1);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tOdometer: <html><font color=#00FF00>" + MainActivity.totalMileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText2);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tFuel Level: <html><font color=#00FF00>" + MainActivity.currentFuelLevel + "</font></html> g"));
            txtOneForAll = (TextView) findViewById(R.id.editText3);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Consumption: <html><font color=#00FF00>" + MainActivity.averageConsumption + "</font></html> g/100m"));
            txtOneForAll = (TextView) findViewById(R.id.editText4);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Daily Mileage: <html><font color=#00FF00>" + MainActivity.dailyMileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText5);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tRange: <html><font color=#00FF00>" + MainActivity.availableMileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText6);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Daily Consumption: <html><font color=#00FF00>" + MainActivity.dailyConsum + "</font></html> g"));
            txtOneForAll = (TextView) findViewById(R.id.editText7);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.todaysMileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText8);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.yesterdaysMileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText10);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.todaysConsum + "</font></html> g"));
            txtOneForAll = (TextView) findViewById(R.id.editText11);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.yesterdaysConsum + "</font></html> g"));
            txtOneForAll = (TextView) findViewById(R.id.editText12);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMilage: <html><font color=#00FF00>" + MainActivity.last7Mileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText13);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last7Consum + "</font></html> g"));
            txtOneForAll = (TextView) findViewById(R.id.editText14);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tMilage: <html><font color=#00FF00>" + MainActivity.last30Mileage + "</font></html> m"));
            txtOneForAll = (TextView) findViewById(R.id.editText15);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last30Consum + "</font></html> g"));
            txtOneForAll  = (TextView) findViewById(R.id.editText17);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.todaysAvrSpeed + "</font></html> m/h"));
            txtOneForAll = (TextView) findViewById(R.id.editText18);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.yesterdaysAvrSpeed + "</font></html> m/h"));

            // The same truncating split as the metric branch: 135 becomes 2 h and 15 min.
            int hours = (int) MainActivity .todaysDrivingTime / 60;
            int minutes = (int) MainActivity .todaysDrivingTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText19);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
            hours = (int) MainActivity .yesterdaysDrivingTime / 60;
            minutes = (int) MainActivity .yesterdaysDrivingTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText20);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
            hours = (int) MainActivity .last7DrivenTime / 60;
            minutes = (int) MainActivity .last7DrivenTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText21);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
            hours = (int) MainActivity .last30DrivenTime / 60;
            minutes = (int) MainActivity .last30DrivenTime % 60;
            txtOneForAll = (TextView) findViewById(R.id.editText22);
            txtOneForAll.setTypeface(myFont);
            txtOneForAll.setText(Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h <html><font color=#00FF00>" + minutes + "</font></html> min"));
        }



    }

    /**
     * The menu items and their ids come from R.menu.stats. Returning true makes the menu show in
     * the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stats, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to mark the click as consumed. Anything not matched falls
        // through to the superclass at the end.
        int id = item.getItemId();

        // All four driving-time splits are worked out before the id checks, using the same
        // truncating division as onCreate. The share text uses them; 135 minutes becomes 2 and 15.
        int hours = (int) MainActivity .todaysDrivingTime / 60;
        int minutes = (int) MainActivity .todaysDrivingTime % 60;

        int hours2 = (int) MainActivity .yesterdaysDrivingTime / 60;
        int minutes2 = (int) MainActivity .yesterdaysDrivingTime % 60;

        int hours3 = (int) MainActivity .last7DrivenTime / 60;
        int minutes3 = (int) MainActivity .last7DrivenTime % 60;

        int hours4 = (int) MainActivity .last30DrivenTime / 60;
        int minutes4 = (int) MainActivity .last30DrivenTime % 60;

        // Sharing sends plain text through a send intent. The unit labels again follow
        // showGallons.
        if(id == R.id.action_share){

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            if (! MainActivity.showGallons) {
                // Each fromHtml result is a Spanned, and joining it into a String calls
                // toString(). That drops the colour markup, so recipients get plain text. Sections
                // run General, Today, Yesterday, Last 7 Days, Last 30 Days, Average. The 7- and
                // 30-day blocks have no speed row, as on screen.
                String shareBody = "OBD FUEL DETECT PRO: \n\n" +
                        Html.fromHtml("General") + "\n\n" +
                        Html.fromHtml("\tFuel Level: <html><font color=#00FF00>" + MainActivity.currentFuelLevel + "</font></html> l") + "\n" +
                        Html.fromHtml("\t\u00F8 Consumption: <html><font color=#00FF00>" + MainActivity.averageConsumption + "</font></html> l/100km") + "\n" +
                        Html.fromHtml("\tRange: <html><font color=#00FF00>" + MainActivity.availableMileage + "</font></html> km") + "\n" +
                        Html.fromHtml("\tOdometer: <html><font color=#00FF00>" + MainActivity.totalMileage + "</font></html> km") + "\n\n" +
                        Html.fromHtml("Today") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.todaysConsum + "</font></html> l") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.todaysMileage + "</font></html> km") + "\n" +
                        Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.todaysAvrSpeed + "</font></html> km/h") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Yesterday") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.yesterdaysConsum + "</font></html> l") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.yesterdaysMileage + "</font></html> km") + "\n" +
                        Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.yesterdaysAvrSpeed + "</font></html> km/h") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours2 + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes2 + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Last 7 Days") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last7Consum + "</font></html> l") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.last7Mileage + "</font></html> km") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours3 + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes3 + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Last 30 Days") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last30Consum + "</font></html> l") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.last30Mileage + "</font></html> km") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours4 + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes4 + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Average") + "\n\n" +
                        Html.fromHtml("\t\u00F8 Daily Consumption: <html><font color=#00FF00>" + MainActivity.dailyConsum + "</font></html> l") + "\n" +
                        Html.fromHtml("\t\u00F8 Daily Mileage: <html><font color=#00FF00>" + MainActivity.dailyMileage + "</font></html> km");

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "OBD FUEL DETECT PRO statistics");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                // createChooser makes the system ask for a target app every time, even if the user
                // chose a default sender before.
                startActivity(Intent.createChooser(sharingIntent, "Share your fuel statistics!"));
            }

            else { // MainActivity.showGallons == true

                // Same body and section order as the metric branch, with gallon-mode unit labels
                // and unconverted numbers.
                String shareBody = "OBD FUEL DETECT PRO: \n\n" +
                        Html.fromHtml("General") + "\n\n" +
                        Html.fromHtml("\tFuel Level: <html><font color=#00FF00>" + MainActivity.currentFuelLevel + "</font></html> g") + "\n" +
                        Html.fromHtml("\t\u00F8 Consumption: <html><font color=#00FF00>" + MainActivity.averageConsumption + "</font></html> g/100m") + "\n" +
                        Html.fromHtml("\tRange: <html><font color=#00FF00>" + MainActivity.availableMileage + "</font></html> m") + "\n" +
                        Html.fromHtml("\tOdometer: <html><font color=#00FF00>" + MainActivity.totalMileage + "</font></html> m") + "\n\n" +
                        Html.fromHtml("Today") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.todaysConsum + "</font></html> g") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.todaysMileage + "</font></html> m") + "\n" +
                        Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.todaysAvrSpeed + "</font></html> m/h") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Yesterday") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.yesterdaysConsum + "</font></html> g") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.yesterdaysMileage + "</font></html> m") + "\n" +
                        Html.fromHtml("\t\u00F8 Speed: <html><font color=#00FF00>" + MainActivity.yesterdaysAvrSpeed + "</font></html> m/h") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours2 + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes2 + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Last 7 Days") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last7Consum + "</font></html> g") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.last7Mileage + "</font></html> m") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours3 + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes3 + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Last 30 Days") + "\n\n" +
                        Html.fromHtml("\tConsumption: <html><font color=#00FF00>" + MainActivity.last30Consum + "</font></html> g") + "\n" +
                        Html.fromHtml("\tMileage: <html><font color=#00FF00>" + MainActivity.last30Mileage + "</font></html> m") + "\n" +
                        Html.fromHtml("\tDriving Time: <html><font color=#00FF00>" + hours4 + "</font></html> h " +
                                "<html><font color=" + "#00FF00" + ">" + minutes4 + "</font></html> min") + "\n\n" +
                        Html.fromHtml("Average") + "\n\n" +
                        Html.fromHtml("\t\u00F8 Daily Consumption: <html><font color=#00FF00>" + MainActivity.dailyConsum + "</font></html> g") + "\n" +
                        Html.fromHtml("\t\u00F8 Daily Mileage: <html><font color=#00FF00>" + MainActivity.dailyMileage + "</font></html> m");

                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "OBD FUEL DETECT PRO statistics");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share your fuel statistics!"));
            }

            return true;
        }

        // Deletion waits for a YES in a confirmation dialog. NO only closes the dialog and changes
        // nothing.
        if(id == R.id.action_delete){

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("DELETE DATA");
            dialogBuilder.setMessage("This will erase all your logged data. Do you want to proceed?");

            dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Context.deleteFile removes the named file from this app's private files
                    // folder. Its boolean result is ignored, so a missing file is not treated as
                    // an error.
                    CustomApplication.getCustomAppContext().deleteFile(MainActivity.filename);

                   // If the thread has finished or never started, run() is called directly. Its
                   // body then runs synchronously on this UI thread and must finish before
                   // recreate(). A live thread is left untouched.
                   if (!  MainActivity.FoTthread.isAlive() ) {

                        MainActivity.FoTthread.run();
                    }

                    // recreate() destroys this activity and builds it again, so onCreate re-reads
                    // MainActivity's fields. That destroy also passes through onDestroy, which may
                    // show the interstitial.
                    recreate();

                    dialog.dismiss();
                }
            });

            dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            // The dialog is created only after both buttons are set. Each handler dismisses it
            // itself.
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            return true;
        }

        if(id == R.id.action_export){

            // logCounter is read once. Below 2, that is 0 or 1, counts as no data, so a notice is
            // shown and no file is touched.
            final int lcounter = MainActivity.logCounter;

            if (lcounter < 2){

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("NO DATA LOGGED");
                dialogBuilder.setMessage("There are no data logged yet, you need the App to be activated for at minimum 20 min during driving. Also the bluetooth adapter need to be " +
                        "synchronized with the phone and installed in the car!");
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
            else {
                // The source is the log in internal storage, under the same MainActivity.filename
                // that the delete action removes.
                File file = new File(CustomApplication.getCustomAppContext().getFilesDir(), MainActivity.filename);
                // The copy goes to a Logs folder at the root of shared external storage. mkdirs
                // creates it and any missing parents, and its result is not checked, so a failure
                // only shows up when the copy throws.
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Logs";
                File mFolder = new File(extStorageDirectory);
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }

                // The copy keeps the same file name, and copyFile replaces any earlier export at
                // that path.
                File file2 = new File(mFolder, MainActivity.filename);

                try {
                    // The third argument keeps the source's last-modified time on the copy. On an
                    // IOException the stack trace is printed and the action ends as handled, with
                    // no share intent sent.
                    FileUtils.copyFile(file, file2, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    return true;
                }

                // A file scheme URI is built from the copy's absolute path and attached as
                // EXTRA_STREAM. A short text body goes with it, under the text/plain type.
                Uri uri = Uri.fromFile(new File(file2.getAbsolutePath()));
                System.out.println("uri: " + uri);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Export data as a file!";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "OBD FUEL DETECTOR PRO log file");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Export the log as a file!"));
            }
            return true;
        }


        // The up arrow turned on in onCreate arrives with this id. finish() closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // If the browser package checked below is installed, the review address opens in that app.
        // Otherwise a plain view intent for the details page lets the system choose a handler.
        if (id == R.id.liketheapp){

            if(isPackageExisted("com.android.chrome")==true) {

                String url = "https://play.google.com/store/ereview?docId=gmep.obdtools.fueldetect";
                Intent i = new Intent();
                // setPackage limits intent resolution to that one package, which is why its
                // presence is checked first.
                i.setPackage("com.android.chrome");
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
            else {
                String url = "https://play.google.com/store/apps/details?id=gmep.obdtools.fueldetect";
                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse(url));
                startActivity(i);
            }

            return true;
        }

        // Opens InfoActivity and then shows the interstitial only if it has finished loading. If
        // not, the info screen opens with no ad.
        if (id == R.id.angebot){

            Intent intent = new Intent(this, InfoActivity.class);
            startActivity(intent);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

            return true;
        }


        // Items not matched above, if any, go to the default Activity handling, whose return value
        // is passed on.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks every installed application returned with flag 0 and compares each package name to
     * targetPackage exactly, case-sensitive. It stops at the first match. It returns false when
     * there is no match, including when targetPackage is null, because equals(null) is false.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean existed = false;

        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : apps) {
            if (ai.packageName.equals(targetPackage)) {
                existed = true;
                break;
            }
        }
        return existed;
    }

    /**
     * Runs the usual teardown first. It then shows the interstitial if it has loaded, which
     * includes each teardown caused by recreate() after a delete.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
