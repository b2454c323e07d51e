/*
 * Lets the user apply one of the loaded themes to a single widget, and share the stored themes
 * file. onCreate connects billing, logs the screen, and lists WidgetPrefs.getLoadedThemeIds in
 * descending id order; the premium flag from billing decides the ads and which themes need a
 * purchase. Tapping a row either offers UpgradeActivity or, after confirmation, loads the theme
 * and merges in the widget's own location, weather and second-hand fields. It then saves the
 * result for appWidgetId, records Last_Theme_ID and refreshes the widget. The context menu renames
 * or deletes non-factory themes, and the options menu e-mails a copy of the _myThemes preferences
 * file.
 */
package vm.worldclockanalogwidget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

import app.widget.ClockThemeAdapter;
import ads.AdManager;
import app.billing.BillingManager;
import androidx.core.content.ContextCompat;
import vm.worldclockanalogwidget.light.R;
import vm.worldclockanalogwidget.light.UpgradeActivity;

public class ThemesSelection
        extends Activity
        implements BillingManager.UpdateListener {

    /**
     * Context menu target; both menu callbacks read theme ids from it by row position.
     */
    public ListView themesList;
    /**
     * Set from the intent in onCreate and read by the confirm dialog to choose which widget's
     * settings are replaced.
     */
    public int appWidgetId;
    public int widgetSize;
    /**
     * Handed to showRenameThemeDialog so that a rename can update the list.
     */
    public ClockThemeAdapter<Integer> adapter = null;
    /**
     * Created and connected at the very start of onCreate, before the widget-id check, so billing
     * runs even when no list is built.
     */
    public BillingManager billingHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // connect receives this activity as its UpdateListener; the premium state itself arrives
        // through getPremiumState, whose observer is registered next.
        billingHelper = new BillingManager(this);
        billingHelper.connect(this);
        // The premium flag arrives through the observer, possibly after onCreate has returned. It
        // is stored and persisted, and then either ads are shown or adView7 is hidden. Item clicks
        // read WidgetPrefs.eigenValue at click time.
        billingHelper.getPremiumState().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                WidgetPrefs.eigenValue = aBoolean;
                WidgetPrefs.saveEigenValue();

                if (!WidgetPrefs.eigenValue) {
                    AdManager.showBanner(ThemesSelection.this, 7);

                } else if (ThemesSelection.this.findViewById(R.id.adView7) != null) {
                    // Without a valid widget id there is no layout, so no banner to hide.
                    (ThemesSelection.this.findViewById(R.id.adView7)).setVisibility(View.GONE);
                }
            }
        });

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.b();
        // Failures while logging are caught and printed, so analytics cannot stop the screen from
        // opening.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "otvorena aktivnost " + this.getLocalClassName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getLocalClassName());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Get the app widget id and size from the intent
        Bundle extras = getIntent().getExtras();
        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Returns before setContentView, so an invalid id leaves no list, adapter or item
        // listener; the billing observer above is already registered by then.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        // Defaults to 0 when the extra is missing. The value is passed to loadClockSettings,
        // saveClockSettings and startWidgetUpdate.
        widgetSize = getIntent().getIntExtra("IntentExtra_WidgetSize", 0);


        // turn back arrow In Action Bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.theme_picker);

        //Ensure the factory theme is set
        WidgetPrefs.ensureFactoryThemes(MyApplication.appContext);

        //New theme picker
        Integer[] idsA = WidgetPrefs.getLoadedThemeIds().toArray(new Integer[0]);
        // Sorting and then reversing the array-backed list gives descending ids: [-101, -1, -20]
        // becomes [-1, -20, -101]. The ids ThemeSaveDialog creates, at or below -101, therefore
        // come last.
        Arrays.sort(idsA); //No alphabetical sort, sort by ids
        Collections.reverse(Arrays.asList(idsA));
        adapter = new ClockThemeAdapter<Integer>(this, idsA);
        themesList = (ListView) findViewById(R.id.themes_list);
        themesList.setAdapter(adapter);

        registerForContextMenu(themesList);

        themesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The unboxed theme id, captured by whichever dialog listener is built below.
                final int id_clicked = (int) themesList.getItemAtPosition(position);
                AlertDialog.Builder builder;

                // Ids from -19 down to -100 are locked for non-premium users: -19 and -100 open
                // the buy dialog, while -18 and -101 (and lower custom ids) go straight to the
                // confirm dialog. The flag is read at click time, so a later billing update
                // changes which branch runs.
                if (!WidgetPrefs.eigenValue && id_clicked <= -19 && id_clicked > -101) {
                    // do you want to buy dialog
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    //Buy button clicked
                                    Intent tryIntent = new Intent(MyApplication.appContext, UpgradeActivity.class);
                                    // Only opens UpgradeActivity; the theme is not applied and
                                    // this screen stays open.
                                    startActivity(tryIntent);
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    //Later
                                    break;
                            }
                        }
                    };

                    builder = new AlertDialog.Builder(parent.getContext());
                    builder.setMessage(getResources().getString(R.string.do_you_want_to_buy))
                            .setPositiveButton(getResources().getString(R.string.buy), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.later), dialogClickListener);
                } else {

                    // are you sure dialog
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    // load the theme
                                    Context context = MyApplication.appContext;
                                    //loads theme
                                    WidgetPrefs.loadTheme(context, id_clicked);
                                    // the new settings keep these values from the widget's current settings
                                    WidgetPrefs.ClockSettings themeSettings = new WidgetPrefs.ClockSettings();
                                    new Stack<>();
                                    int sizeValue = WidgetPrefs.hqModeDefaults[1];
                                    WidgetPrefs.ClockSettings currentSettings = WidgetPrefs.clockSettings.get(appWidgetId);
                                    // clockSettings caches settings per widget id. When this
                                    // widget has no entry yet, loadClockSettings reads the
                                    // settings with widgetSize, and the lookup is repeated.
                                    if (currentSettings == null) {
                                        WidgetPrefs.loadClockSettings(MyApplication.appContext, widgetSize, appWidgetId);
                                        new Stack<>();
                                        int reloadedSizeValue = WidgetPrefs.hqModeDefaults[1];
                                        currentSettings = WidgetPrefs.clockSettings.get(appWidgetId);
                                        Log.d("Oskar", "Neocekivani null pointer u pozivu na resetToTheme");
                                    }
                                    // Only these per-widget fields come from the widget's current
                                    // settings. Every other field keeps the value of the freshly
                                    // built ClockSettings.
                                    themeSettings.timezoneEntry = currentSettings.timezoneEntry;
                                    themeSettings.customTimezoneName = currentSettings.customTimezoneName;
                                    themeSettings.cityLatitude = currentSettings.cityLatitude;
                                    themeSettings.cityLongitude = currentSettings.cityLongitude;
                                    themeSettings.useAlternativeTimezone = currentSettings.useAlternativeTimezone;
                                    themeSettings.trackMe = currentSettings.trackMe;
                                    themeSettings.displayWeather = currentSettings.displayWeather;
                                    themeSettings.weatherTemperature = currentSettings.weatherTemperature;
                                    themeSettings.weatherIcon = currentSettings.weatherIcon;
                                    themeSettings.weatherSeed = currentSettings.weatherSeed;
                                    themeSettings.useSecondHand = currentSettings.useSecondHand;
                                    // turn the selected flags into their index
                                    if (themeSettings.useHourMarks) {
                                        themeSettings.hourMarksType = 1;
                                    }
                                    if (themeSettings.useHourLines) {
                                        themeSettings.hourMarksType = 2;
                                    }
                                    if (themeSettings.useHourWedges) {
                                        themeSettings.hourMarksType = 3;
                                    }
                                    if (themeSettings.usePointyHand) {
                                        themeSettings.hourHandsType = 1;
                                    }
                                    if (themeSettings.useArrowHand) {
                                        themeSettings.hourHandsType = 2;
                                    }
                                    // The widget's entry is replaced before saveClockSettings and
                                    // startWidgetUpdate run for the same widget id.
                                    WidgetPrefs.clockSettings.put(appWidgetId, themeSettings);
                                    // save the theme to the provided appWidgetId
                                    WidgetPrefs.saveClockSettings(context, widgetSize, appWidgetId);
                                    // save the id of the loaded theme
                                    SharedPreferences prefs = MyApplication.appContext.getSharedPreferences(
                                            MyApplication.appContext.getPackageName() + "_myThemes", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor ed = prefs.edit();
                                    ed.putInt("Last_Theme_ID", id_clicked);
                                    ed.commit();
                                    // Starts the widget update only after the settings and
                                    // Last_Theme_ID have been written.
                                    WidgetPrefs.startWidgetUpdate(widgetSize, appWidgetId);
                                    //FIREBASE - selected theme
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "izabrana tema " + WidgetPrefs.getThemeName(id_clicked));
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Themes Selection");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The activity closes only after a theme is applied; the
                                    // negative button just dismisses the dialog.
                                    finish();
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    // build dialog
                    builder = new AlertDialog.Builder(parent.getContext());
                    builder.setMessage(getResources().getString(R.string.are_you_sure_3))
                            .setPositiveButton(getResources().getString(R.string.yes_sure), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.not_sure), dialogClickListener);
                }
                // builder is assigned in exactly one of the branches above, so each tap shows one
                // dialog.
                builder.show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            throw null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
                                          ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.themes_list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int id = (int) themesList.getItemAtPosition(info.position);
            // Factory themes get an alert instead of menu items, so only non-factory themes can be
            // renamed or deleted from here.
            if (WidgetPrefs.isFactoryTheme(id)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.cant_change_factory_theme))
                        .setPositiveButton(getResources().getString(R.string.ok), null)
                        .show();
            } else {
                menu.setHeaderTitle(WidgetPrefs.getThemeName(id));
                String[] menuItems = getResources().getStringArray(R.array.themes_context_menu);
                for (int i = 0; i < menuItems.length; i++) {
                    // Item ids equal their index in themes_context_menu; onContextItemSelected
                    // treats 0 as rename and 1 as delete.
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Any item id other than 0 or 1 does nothing, and true is still returned.
        int id = (int) themesList.getItemAtPosition(info.position);
        int menuItemIndex = item.getItemId();
        switch (menuItemIndex) {
            case 0: //Rename
                WidgetPrefs.showRenameThemeDialog(this, adapter, id);
                break;
            case 1: //Delete
                // Passes true, where ThemeSaveDialog passes false for the same call.
                WidgetPrefs.showDeleteThemeDialog(this, true, themesList, id);
                break;
        }
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.themes_selection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the screen, and shareButton e-mails the themes file; both then return the
        // superclass result.
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.shareButton:

                //share themes file
                String email_address = getResources().getString(R.string.email_themes_email);
                String email_subject = getResources().getString(R.string.email_themes_subject);
                String email_text = getResources().getString(R.string.email_themes_text);

                // The message/rfc822 type asks for mail apps; the address, subject and text come
                // from string resources.
                Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);

                emailintent.setType("message/rfc822");
                emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email_address});
                emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, email_subject);
                emailintent.putExtra(android.content.Intent.EXTRA_TEXT, email_text);
                //path to file
                String from = getApplicationInfo().dataDir + "/shared_prefs/";
                String filename = getPackageName() + "_myThemes.xml";

                //copy file to cache folder
                try {

                    File sourceFile = new File(from, filename);
                    // The copy is written to the cache directory, and the FileProvider URI below
                    // points at that copy.
                    File cacheFile = new File(MyApplication.appContext.getCacheDir(), filename);

                    // Both streams are closed when the copy ends, also when it fails.
                    try (InputStream in = new FileInputStream(sourceFile);
                         OutputStream out = new FileOutputStream(cacheFile)) {

                        byte[] buf = new byte[1024];
                        int len;

                        // read returns -1 at the end of the stream, which ends the loop; each pass
                        // writes only the len bytes just read.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                } catch (IOException e) {
                    // A failed copy is only logged; the existence check below then decides whether
                    // anything is shared.
                    Log.e("Oskar", "U ThemesSelection: " + e.getMessage());
                }

                File file = new File(MyApplication.appContext.getCacheDir(), filename);
                if (file.exists() && file.canRead()) {
                    // The authority is the package name plus .fileprovider, which has to match a
                    // FileProvider declared for the app.
                    Uri contentUri = FileProvider.getUriForFile(MyApplication.appContext, MyApplication.appContext.getPackageName() + ".fileprovider", file);

                    emailintent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                    // setFlags replaces any earlier flags and lets the chosen mail app read the
                    // content URI.
                    emailintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(emailintent, "Send Email"));
                } else {
                    Toast.makeText(this, "Failed to attach the file to an email!", Toast.LENGTH_SHORT).show();
                }

                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onUpdated() {
    }
}
