/*
 * Hosts the settings screen for one home-screen clock widget: onCreate takes the widget id from
 * the launching intent into the static widgetId and loads that widget's settings through
 * WidgetPrefs, and the header list opens the nested PreferenceFragment classes, of which
 * isValidFragment admits five. Each fragment binds its switches, colour pickers and launcher
 * entries to WidgetPrefs, indexing resource-key arrays by widgetSize (0 here) and writing changes
 * for the shared static widgetId. Settings are saved on pause, on destroy and on back presses, and
 * reloaded on resume. Back presses also handle location-permission prompts, count final exits in
 * the "Ads_count" preference to decide when to show an interstitial, and on the final exit return
 * the widget id to the host. Premium state from BillingManager and the static
 * WidgetPrefs.needsHeaderRefresh flag decide which headers and icons onBuildHeaders builds.
 */
package vm.worldclockanalogwidget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import ads.AdCallback;
import ads.AdLoadCallback;
import ads.AdManager;

import app.billing.BillingManager;

import chroma.ChromaPickerListener;

import changes.ClockChangeNotifier;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import vm.colourpicker.ChromaPreference;
import vm.worldclockanalogwidget.light.R;

import app.widget.AlarmScheduler;
import app.widget.WidgetIntents;

/**
 * A {@link PreferenceActivity} that presents the widget's settings as a list of
 * headers, each opening its own settings fragment.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@SuppressWarnings("deprecation")
public class PreferencesFragmented_L extends PreferenceActivity implements BillingManager.UpdateListener {

    /**
     * Set in onCreate and used by each nested fragment's onCreate to log a VIEW_ITEM event when
     * that fragment opens. Being static, the static nested fragment classes reach it without a
     * reference to the activity.
     */
    public static FirebaseAnalytics analytics;
    /**
     * Rebuilt on every onBuildHeaders call with the fragment class name of each header, in display
     * order and after the premium-only headers are removed. Static, so it holds the list from the
     * most recent build by any instance; a header that opens no fragment contributes its null
     * fragment name.
     */
    public static ArrayList<String> headerFragments = new ArrayList<String>();

    /**
     * Header XML resource read by onBuildHeaders. As a non-final instance field it can be
     * reassigned before the headers are built.
     */
    public int headerXmlRes = R.xml.preference_headers_l;

    /**
     * Alias of this instance used by the premium observer in onCreate, whose anonymous class calls
     * invalidateHeaders through it.
     */
    public final PreferencesFragmented_L activity = this;

    /**
     * Size index passed to every WidgetPrefs load and save: 0 here, while the _S and _XL
     * subclasses set 1 and 2 before onCreate.
     */
    public int widgetSize = 0;

    /**
     * True while the settings UI is on screen: set by onResume and by every fragment's onCreate,
     * cleared by onPause and by each back press that gets past the disclosure dialog. Public and
     * static, so it can be read without an instance.
     */
    public static boolean inForeground = false;
    /**
     * Id of the widget being configured, shared by the activity and all nested fragments, which
     * copy it into final locals when they build their listeners. It starts at 0, which onCreate
     * treats as invalid, and a launch without a valid appWidgetId extra leaves the previous value
     * in place.
     */
    public static int widgetId = 0;
    /**
     * Latch that stops loadInterstitialAd from loading again until onBackPressed reaches the ad
     * threshold and resets it.
     */
    public static boolean interstitialRequested = false;

    /**
     * Created and connected in onCreate. Its premium LiveData is what sets WidgetPrefs.eigenValue
     * while this screen is open.
     */
    public BillingManager consentHelper;

    /**
     * Starts loading an interstitial only when at least two final exits have been counted in
     * "Ads_count" and the latch is clear. The latch is set whenever the count test passes, even
     * when ads are off or the user is premium, so no further attempt is made until onBackPressed
     * clears it at the ad threshold. Example: a count of 1 does nothing and leaves the latch
     * clear; a count of 2 loads once and sets it.
     */
    public final void loadInterstitialAd() {
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getInt("Ads_count", 0) >= 2
                && !interstitialRequested) {
            // The count and latch tests have passed, but the ad is only requested for an
            // ads-enabled, non-premium user; otherwise the method just sets the latch.
            if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue) {
                try {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    AdRequest adRequest = builder.build();
                    // The request uses this activity, the ad unit id from resources and a new
                    // AdLoadCallback that receives the result; onBackPressed later shows
                    // AdManager.interstitial only when it is non-null.
                    InterstitialAd.load(this,
                            MyApplication.appContext.getString(R.string.interstitial_ad_unit_id_0),
                            adRequest, new AdLoadCallback());
                } catch (Exception e) {
                    // A failure while building or starting the request is printed and ignored; the
                    // latch below is still set, so the failed attempt is not retried until the
                    // latch is cleared.
                    e.printStackTrace();
                }
            }
            interstitialRequested = true;
        }
    }

    /**
     * Runs on each back press, whether it leaves a subsettings fragment or the whole screen. The
     * steps are ordered: an optional location-permission prompt that can end the call early,
     * saving, deciding whether this is the final exit, popping one fragment, counting final exits
     * for ads, reporting the widget to the host on a final exit, and closing unless an
     * interstitial is on screen.
     */
    @Override
    public final void onBackPressed() {

        int version = android.os.Build.VERSION.SDK_INT;

        // In Marshmallow and above, check for location tracking permission.
        if (version >= android.os.Build.VERSION_CODES.M) {
            // The permission logic runs only while the header list is showing and Track me is on
            // for this widget and size; leaving a fragment in single-pane layout skips it.
            if (hasHeaders() && WidgetPrefs.getTrackMe(widgetSize, widgetId)) {
                // From Q on, background location is a separate grant, so coarse and background
                // location are both checked; either one missing starts the disclosure logic.
                if (version >= android.os.Build.VERSION_CODES.Q) {

                    if ((ContextCompat.checkSelfPermission(MyApplication.appContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            || (ContextCompat.checkSelfPermission(MyApplication.appContext,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                        // Provide prominent disclosure to the user every third time.
                        DialogInterface.OnClickListener locationTrackingPromptListener =
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The dialog has only an OK button and cannot be
                                        // cancelled. OK calls onBackPressed again to finish the
                                        // interrupted exit: disclosureCount is raised again, so a
                                        // count of 3 becomes 4, the dialog is skipped and the
                                        // second pass goes on to save and close before the
                                        // settings page is opened.
                                        if (i == AlertDialog.BUTTON_POSITIVE) {
                                            onBackPressed();

                                            // In R and above, send user to the app's permission management.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                                                // Open the specific App Info page:
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // From R on, background location cannot be granted
                                                // from the request dialog, so the user is taken to
                                                // this app's details page; the "package" Uri selects
                                                // the page for this package.
                                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                                startActivity(intent);
                                            }

                                        }
                                    }
                                };

                        // Raised on each back press that finds a permission missing. Only counts
                        // divisible by 3 (3, 6, 9 ...) show the disclosure and return early; at 1,
                        // 2, 4, 5 ... the code falls through.
                        WidgetPrefs.disclosureCount++;
                        if (WidgetPrefs.disclosureCount % 3 == 0) {
                            // The wording switches at R to match where the OK listener sends the
                            // user: the app's settings page from R on, the normal exit below it.
                            new AlertDialog.Builder(this)
                                    .setMessage(getString(version >= android.os.Build.VERSION_CODES.R ? R.string.prominent_disclosure_bkgd_location_30 : R.string.prominent_disclosure_bkgd_location))
                                    .setPositiveButton(getResources().getString(R.string.ok), locationTrackingPromptListener)
                                    .setCancelable(false)
                                    .show();

                            // Returning skips the save, the fragment pop and the exit; they run
                            // when the OK button calls onBackPressed again.
                            return;
                        } else {
                            // Below R, request through the OS.
                            if (version < android.os.Build.VERSION_CODES.R) {

                                // Below R, a press without the disclosure asks for fine, coarse
                                // and background location in one request; from R on such a press
                                // requests nothing and falls through to the exit.
                                String[] permissionsToRequest = new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                        , Manifest.permission.ACCESS_COARSE_LOCATION
                                        , Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                };
                                // Request code 0 is shared with the notification request in
                                // onCreate, so onRequestPermissionsResult tells them apart by the
                                // first permission name; for this request it finishes the activity
                                // whatever the user chooses.
                                ActivityCompat.requestPermissions(this, permissionsToRequest, 0);
                            }
                        }
                    }
                } else { // Version is prior to Q.

                    // Before Q there is no background location permission, so only fine location
                    // is checked, and it is requested without any disclosure or counting.
                    if (ContextCompat.checkSelfPermission(MyApplication.appContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0 /*custom permissions request ID*/);
                    }
                }

            } // Tracking Me is enabled.

        } // Marshmallow or above


        // Saved for this size index and widget id on each press that got past the disclosure,
        // before the fragment is popped and before the activity may finish.
        WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);


        // Decide whether this was Subsettings level exit or Parent level (final):
        int backStackCount = 0;
        // In two-pane layout the headers and a fragment share the screen, so every press counts as
        // the final exit. In single-pane layout the empty entry each fragment pushes in its
        // onCreate makes the count non-zero while a fragment is open, and 0 means the header list
        // itself is being left.
        if (onIsMultiPane()) backStackCount = 0;
        else backStackCount = getFragmentManager().getBackStackEntryCount();

        // Pops one entry in every case; on a final exit the back stack may be empty, and
        // popBackStackImmediate then just returns false.
        getFragmentManager().popBackStackImmediate();


        // ===========================
        // Finishing the preferences activity here? Decide whether to show
        // an interstitial ad.
        // ===========================
        boolean adShown = false;
        // Only final exits are counted. Example: a fresh install reads 0, then 1, storing 1 and 2;
        // the third exit reads 2, takes the ad path and stores 1, so after that the ad path comes
        // on every second final exit.
        if (backStackCount == 0) {
            SharedPreferences settings
                    = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
            // Ads_count lives in the default shared preferences, the same store loadInterstitialAd
            // reads it from.
            int currentAdsCount = settings.getInt("Ads_count", 0); // Default: 0
            if (currentAdsCount >= 2) {

                // Show an interstitial ad.
                if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue
                        && AdManager.interstitial != null) {

                    // Reached only for an ads-enabled, non-premium user with a loaded
                    // interstitial; when no ad is available the count is still reset below, so the
                    // next ad chance comes two final exits later.
                    try {
                        if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue) {
                            // The full-screen callback is attached before show() and receives this
                            // activity, so the ad's events are routed back here from the moment it
                            // appears.
                            AdManager.interstitial.setFullScreenContentCallback(new AdCallback(this));
                            if (AdManager.interstitial != null) {
                                AdManager.interstitial.show(this);
                                adShown = true;
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        // An exception while attaching or showing leaves adShown false, so the
                        // activity closes normally at the end of the method.
                        e.printStackTrace();
                    }

                } // AdManager.interstitial != null
                // Clearing the latch lets loadInterstitialAd load the next ad. Setting the count
                // to 0 makes the write below store 1.
                interstitialRequested = false;
                currentAdsCount = 0;
            }
            // ++
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("Ads_count", currentAdsCount + 1);
            // Synchronous commit, so loadInterstitialAd in a new instance reads the updated count.
            editor.commit();
        }

        // Cleared on each press that gets this far, including subsettings exits; a fragment opened
        // afterwards sets it again in its onCreate, and onResume sets it on return.
        inForeground = false;

        if (backStackCount == 0) {

            // Report the configured widget back to the widget host.
            Intent resultValue = new Intent();
            resultValue.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    widgetId);
            resultValue.setData(
                    Uri.withAppendedPath(
                            Uri.parse("vm://widget/id/"),
                            String.valueOf(widgetId)));
            // RESULT_OK marks the configuration as completed; onCreate sets RESULT_CANCELED only
            // when it aborts on an invalid id.
            setResult(RESULT_OK, resultValue);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A subsettings exit on O and above keeps the activity open, so a pending header
            // refresh, set by the icon switch or a premium change, is applied to the header list
            // now instead of waiting for onResume.
            if (WidgetPrefs.needsHeaderRefresh) {
                invalidateHeaders();
            }
        }

        // When an ad was shown, the activity is not closed here: AdCallback closes it once the ad
        // is dismissed.
        if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue && adShown) return;
        else {
            // From O on, PreferenceActivity's own back handling decides what happens next; below O
            // each press that reaches this point closes the activity, a subsettings exit included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                super.onBackPressed();
            } else {
                finish();
            }
        }

    }

    /**
     * Wires billing, analytics, the action bar and a first ad load, then fixes widgetId from the
     * intent, aborts on an invalid id, loads this widget's settings, starts the wakeup service
     * from S on, and shows at most one startup notice: the notification prompt on Tiramisu and
     * above when notifications are off, otherwise the battery-optimisation notice from O on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Connected before the premium observer is attached; this activity is passed to connect
        // and implements BillingManager.UpdateListener.
        consentHelper = new BillingManager(this);
        consentHelper.connect(this);
        // Follow changes of the premium state.
        consentHelper.getPremiumState().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isVip) {
                // Each premium emission overwrites WidgetPrefs.eigenValue and saves it. A
                // non-premium value tries an ad load, which the latch keeps to one; a premium
                // value flags the headers and rebuilds them at once, so onBuildHeaders drops the
                // upgrade and buy headers and clears the flag again.
                WidgetPrefs.eigenValue = isVip;
                WidgetPrefs.saveEigenValue();

                if (!WidgetPrefs.eigenValue) {
                    loadInterstitialAd();
                } else {
                    WidgetPrefs.needsHeaderRefresh = true;
                    activity.invalidateHeaders();
                }
            }
        });

        // Fragments log their opening events through this static instance.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.b();

        int version = android.os.Build.VERSION.SDK_INT;

        // The top level shows the home icon and title without an Up arrow; each fragment's
        // onCreate switches the bar to DISPLAY_HOME_AS_UP.
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        getActionBar().setIcon(R.drawable.icon_a3_3d_a_s);


        // Called here regardless of premium state; loadInterstitialAd itself skips the request for
        // premium users, and the latch keeps this call and the observer's to one attempt.
        loadInterstitialAd();


        // Only a valid appWidgetId extra replaces the static widgetId; otherwise the value from an
        // earlier launch in the same process stays, or 0 in a fresh process, which the check below
        // rejects.
        if (getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID) != AppWidgetManager.INVALID_APPWIDGET_ID) {
            widgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The launching intent gets a data Uri whose path ends in the widget id, e.g. id 7 gives a
        // path ending in /widget/id/7.
        Uri dataUri = Uri.withAppendedPath(
                Uri.parse("ABCD://widget/id/"),
                String.valueOf(widgetId));
        getIntent().setData(dataUri);


        // Check for widget ID validity; should be in the limits of
        // being smaller than 30000, but not zero.
        if (widgetId > 30000 || widgetId == 0) {
            // Example: id 0 or 30001 shows the abort toast, returns RESULT_CANCELED and finishes,
            // while ids 1 to 30000 pass.
            Toast.makeText(this, R.string.aborting_message, Toast.LENGTH_SHORT).show();

            Intent resultValue = new Intent();
            setResult(RESULT_CANCELED, resultValue);
            finish();
        }


        // =================================================
        // Load preference settings for the current widget
        // =================================================
        WidgetPrefs.loadClockSettings(MyApplication.appContext, widgetSize, widgetId);


        // On S and above the wakeup service is started in the foreground each time the settings
        // open; startForegroundService requires the service to call startForeground shortly after
        // it starts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Start the foreground WakeupService.
            Intent wakeupService = new Intent(MyApplication.appContext, WakeupService.class);
            MyApplication.appContext.startForegroundService(wakeupService);
        }


        // On Tiramisu and above posting notifications needs the runtime POST_NOTIFICATIONS grant.
        // When notifications are off, a non-cancellable notice is shown whose OK button requests
        // it, and the battery check below is skipped for this opening.
        if (version >= android.os.Build.VERSION_CODES.TIRAMISU
                && !((NotificationManager) MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled()) {

            DialogInterface.OnClickListener notificationsEnablePromptListener =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == AlertDialog.BUTTON_POSITIVE) {
                                // Request code 0 as for location; onRequestPermissionsResult
                                // returns early for POST_NOTIFICATIONS, so the settings stay open
                                // whether the user allows or refuses.
                                ActivityCompat.requestPermissions(PreferencesFragmented_L.this,
                                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0 /*custom permissions request ID*/);
                            }
                        }
                    };
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.notice_notifications_33))
                    .setPositiveButton(getResources().getString(R.string.ok), notificationsEnablePromptListener)
                    .setCancelable(false)
                    .show();

        } else if (version >= Build.VERSION_CODES.O) {
            // ===============================================================
            // Check if battery optimisation is enabled, for repainting could
            // be slowed down.
            // ================================================================
            long timeSinceRepaint;
            // WidgetPrefs.clockSettings is keyed by widget id; a missing entry sets the elapsed
            // time to -1, which suppresses the notice.
            WidgetPrefs.ClockSettings clock = WidgetPrefs.clockSettings.get(widgetId);
            if (clock == null) {
                Log.d("Corvin", "Neocekivani null pointer u pozivu na getTimeSinceLastRepaint");
                timeSinceRepaint = -1L;
            } else {
                // Milliseconds on the uptime clock since the widget's last repaint, e.g. uptime
                // 90,000 with lastRepaintTime 30,000 gives 60,000, which is positive and goes on
                // to the battery check. A zero or negative result shows nothing.
                timeSinceRepaint = SystemClock.uptimeMillis() - clock.lastRepaintTime;
            }

            // Showing battery subpreferences.
            if (timeSinceRepaint != -1L && timeSinceRepaint > 0) {

                // The notice is skipped when this app is already exempt from battery optimisation.
                if (!((PowerManager) getSystemService(
                        Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
                    // One listener serves both buttons: only OK opens this app's details page, and
                    // Later just closes the cancellable dialog.
                    DialogInterface.OnClickListener disableBatteryOptimizationDialoglistener =
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    if (i == AlertDialog.BUTTON_POSITIVE) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                }
                            };
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.notice_notifications_battery))
                            .setPositiveButton(getResources().getString(R.string.ok), disableBatteryOptimizationDialoglistener)
                            .setNegativeButton(getResources().getString(R.string.later), disableBatteryOptimizationDialoglistener)
                            .setCancelable(true)
                            .show();

                }
            }
        }

    }

    /**
     * Saves once more before teardown, like onPause and onBackPressed, with the size index and the
     * static widgetId as they stand now.
     */
    @Override
    public final void onDestroy() {
        WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);
        super.onDestroy();
    }

    /**
     * Only the five nested fragment classes may be opened by name; PreferenceActivity refuses any
     * other fragment name, including one supplied in the launching intent.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return PreferencesFragmentLocation.class.getName().equals(fragmentName)
                || PreferencesFragmentCustomize.class.getName().equals(fragmentName)
                || PreferencesFragmentWeather.class.getName().equals(fragmentName)
                || PreferencesFragmentDaylight.class.getName().equals(fragmentName)
                || PreferencesFragmentThemes.class.getName().equals(fragmentName)
                ;
    }


    /**
     * Saving before super.onPause writes this widget's settings whenever the screen leaves the
     * foreground, whether or not back was pressed.
     */
    @Override
    public final void onPause() {

        // Save the clock settings for this widget.
        WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);

        inForeground = false;
        super.onPause();
    }


    /**
     * Reloading before super.onResume gives the headers and fragments the stored values, including
     * any written while this screen was paused.
     */
    @Override
    public final void onResume() {

        // Reload the clock settings for this widget.
        WidgetPrefs.loadClockSettings(MyApplication.appContext, widgetSize, widgetId);

        inForeground = true;

        // Determine if header update is needed and repaint them all.
        if (WidgetPrefs.needsHeaderRefresh) {
            // invalidateHeaders makes PreferenceActivity call onBuildHeaders again, which clears
            // the flag.
            invalidateHeaders();
        }

        super.onResume();
    }

    /**
     * Left empty; premium changes are followed through the LiveData observer registered in
     * onCreate.
     */
    @Override
    public final void onUpdated() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onIsMultiPane() {
        // Also decides in onBackPressed whether a back press is the final exit. It logs the
        // smallest width on every call.
        Log.d("Corvin", "smallestScreenWidthDp: " + getResources().getConfiguration().smallestScreenWidthDp);

        // Example: smallest width 600 in landscape gives two panes; the same device in portrait,
        // or a 360-wide phone in landscape, gives one.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 400
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return true;
        else return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBuildHeaders(List<Header> target) {

        // Load the main preference headers.
        loadHeadersFromResource(headerXmlRes, target);

        // Remove acquisition headers if user is Premium.
        if (WidgetPrefs.eigenValue) {
            // Removal goes through the iterator because removing from target inside a for-each
            // would throw ConcurrentModificationException; only headers titled app_upgrade_title
            // or app_buy_title are dropped.
            Iterator<Header> iterator = target.iterator();
            while (iterator.hasNext()) {
                Header header = iterator.next();

                int titleResId = header.titleRes;
                switch (titleResId) {
                    case R.string.app_upgrade_title:
                    case R.string.app_buy_title:
                        iterator.remove();
                        // Continue to the next after current iteratee is removed.
                        continue;
                }

            }
        }

        // Refresh headerFragments with the new content.
        headerFragments.clear();

        // Update the icons in the list.
        for (Header h : target) {

            // headerFragments, cleared just above, is refilled here so its entries follow the
            // final header order, after any removals.
            headerFragments.add(h.fragment);

            // Each known title gets its _sp icon when the alternative icon set is on and its _s
            // icon otherwise, e.g. the time zone header gets icon_pref1_sp or icon_pref1_s.
            int iconRes = 0;

            switch (h.titleRes) {

                case R.string.timezone_preferences:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref1_sp : R.drawable.icon_pref1_s;
                    break;

                case R.string.customization_preferences:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref2_sp : R.drawable.icon_pref2_s;
                    break;

                case R.string.weather_subpreferences:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref3_sp : R.drawable.icon_pref3_s;
                    break;

                case R.string.daylight_preferences:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref4_sp : R.drawable.icon_pref4_s;
                    break;

                case R.string.theme_preferences:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref5_sp : R.drawable.icon_pref5_s;
                    break;

                case R.string.app_version_title:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref6_sp : R.drawable.icon_pref6_s;
                    break;

                case R.string.app_instructions_title:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref6c_sp : R.drawable.icon_pref6c_s;
                    break;

                case R.string.app_my_app_web_title:
                    iconRes = WidgetPrefs.isIconSetDone() ? R.drawable.icon_pref7_sp : R.drawable.icon_pref7_s;
                    break;

            }
            // Titles outside the switch leave iconRes at 0, so those headers keep the icon given
            // in the XML. After the loop the refresh flag is cleared, so onResume and
            // onBackPressed stop rebuilding until IconSetListener or a premium change sets it
            // again.
            if (iconRes != 0) {
                h.iconRes = iconRes;
            }
        }

        // Clear the "needsUpdate" flag.
        WidgetPrefs.needsHeaderRefresh = false;


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Below Oreo the Up button closes the settings directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && item.getItemId() == android.R.id.home) {
            // finish() is called, but the item still goes on to super, whose result is returned;
            // from O on the Up button is left entirely to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This fragment shows the location preferences.
     *
     */
    @SuppressWarnings("deprecation")
    public static class PreferencesFragmentLocation extends PreferenceFragment {

        /**
         * Preference XML inflated in onCreate; as a non-final field it can be reassigned before
         * onCreate runs.
         */
        public int prefXmlRes = R.xml.preference_fragment_location_l;
        /**
         * 0 for the large widget; the _S and _XL fragments set 1 and 2 before onCreate.
         */
        public int widgetSize = 0;

        /**
         * Public no-argument constructor, needed because the framework creates the fragment from
         * its class name.
         */
        public PreferencesFragmentLocation() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);


            // Commits an empty back-stack entry so that, in single-pane layout, onBackPressed sees
            // a non-zero count and treats the press as leaving this fragment rather than the whole
            // screen.
            getFragmentManager().beginTransaction().addToBackStack("Corvin").commit();

            // Any exception while building or logging the event is printed and ignored, so a
            // logging failure does not stop the fragment from being set up.
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        new StringBuilder().append("otvoren fragment ").append(getString(R.string.timezone_preferences)).toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.timezone_preferences));

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Subsettings show the Up arrow; below O, onOptionsItemSelected finishes the activity
            // when it is tapped.
            getActivity().getActionBar().
                    setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

            // Set the inForeground flag.
            inForeground = true;

            // Load the preferences from an XML resource
            addPreferencesFromResource(prefXmlRes);

            // Retrieve the context and widget info:
            final Context myContext = MyApplication.appContext;
            // Copied into finals for the anonymous listeners below; widgetId is read once here, so
            // the listeners keep writing to the widget that was current when the fragment was
            // created.
            final int widgetSize = this.widgetSize;
            final int widgetId = PreferencesFragmented_L.widgetId;

            // These views will be referred to in anonymous classes later:
            final Preference timezonePref =
                    findPreference(getString(WidgetPrefs.timezoneEntryIds[widgetSize]));
            // Keys come from WidgetPrefs id arrays indexed by widgetSize, so the same code finds
            // the size-specific preference; any lookup that returns null skips that preference's
            // block.
            final EditTextPreference customTimezoneNamePref =
                    (EditTextPreference) findPreference(getString(WidgetPrefs.customTimezoneNameIds[widgetSize]));
            final SwitchPreference useAlternativeTimezonePref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useAlternativeTimezoneIds[widgetSize]));
            final SwitchPreference trackMePref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.trackMeIds[widgetSize]));


            if (useAlternativeTimezonePref != null) {
                // Set the value accordingly:
                useAlternativeTimezonePref.setChecked(WidgetPrefs.getUseAlternativeTimezone(widgetSize, widgetId));
                useAlternativeTimezonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {

                        WidgetPrefs prefsSetter = new WidgetPrefs();
                        // A new WidgetPrefs instance is made per change only to call its instance
                        // setters, each taking the application context, size index and widget id.
                        prefsSetter.setUseAlternativeTimezone(myContext, widgetSize, (Boolean) newValue, widgetId);

                        // time zone tracking - three interconnected preferences:
                        // 1. The 'Use the alternative timezones' property as entering point
                        if (((Boolean) newValue).booleanValue()) {

                            // Disable the 'Track me' property:
                            prefsSetter.setTrackMe(myContext, widgetSize, false, widgetId);
                            // The stored Track me value is turned off first, then the switch on
                            // screen is unchecked to match; setChecked does not call this or the
                            // Track me listener.
                            if (trackMePref != null) {
                                trackMePref.setChecked(false);
                            }

                            // Enable the custom time zone name field.
                            if (customTimezoneNamePref != null) {
                                // With alternative zones on, the custom name field becomes
                                // editable; turning alternative zones off leaves its enabled state
                                // unchanged.
                                customTimezoneNamePref.setEnabled(true);
                            }

                        }


                        // 2. Reset timezone data
                        prefsSetter.setCityLatitude(myContext, widgetSize, "0", widgetId);
                        // The reset runs whether the switch was turned on or off: latitude and
                        // longitude become "0", the zone becomes the device's current default
                        // zone, and the custom name returns to its default string.
                        prefsSetter.setCityLongitude(myContext, widgetSize, "0", widgetId);
                        DateTime now = new DateTime();
                        // new DateTime() uses the default time zone, so its id is the device's
                        // zone id.
                        prefsSetter.setTimezoneEntry(myContext, widgetSize, now.getZone().getID(), widgetId);
                        prefsSetter.setCustomTimeZoneName(myContext, widgetSize, getString(R.string.custom_timezone_name_default), widgetId);


                        return true;
                    }
                });
            }

            if (timezonePref != null) {
                // Add a clickListener to display a list of timezones.
                timezonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference pref) {

                        // Opened for a result with request code 0; onActivityResult then copies
                        // the picked city and zone into this widget.
                        Intent selectionIntent = new Intent(myContext, TimeZonesSelection.class);
                        startActivityForResult(selectionIntent, 0 /*request code*/);

                        return true;
                    }
                });
            }

            if (customTimezoneNamePref != null) {
                customTimezoneNamePref.setText(WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId));

                // Disabled while Track me is on, matching the Track me listener, which enables it
                // only when tracking is turned off.
                if (WidgetPrefs.getTrackMe(widgetSize, widgetId)) customTimezoneNamePref.setEnabled(false);

                customTimezoneNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        (new WidgetPrefs()).setCustomTimeZoneName(myContext, widgetSize, newValue.toString(), widgetId);
                        return true;
                    }
                });

            }

            if (trackMePref != null) {

                // Initial state comes from stored settings; the listener keeps the custom name
                // field and the alternative-zone switch consistent with it.
                trackMePref.setChecked(WidgetPrefs.getTrackMe(widgetSize, widgetId));
                trackMePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {

                        WidgetPrefs prefsSetter = new WidgetPrefs();
                        prefsSetter.setTrackMe(myContext, widgetSize, (Boolean) newValue, widgetId);

                        // 1. Set the value of the dependent editText field:
                        if (customTimezoneNamePref != null) {
                            customTimezoneNamePref.setEnabled(!(Boolean) newValue);
                        }

                        // Time zone tracking - three interconnected preferences:
                        // 1. The 'Track Me' property as entering point and
                        if (((Boolean) newValue).booleanValue()) {
                            // 2. disabling the 'Use alternative time zones' switch:
                            prefsSetter.setUseAlternativeTimezone(myContext, widgetSize, false, widgetId);
                            // Turning Track me on stores alternative zones as off and unchecks
                            // that switch; turning it off leaves alternative zones as they are.
                            if (useAlternativeTimezonePref != null) {
                                useAlternativeTimezonePref.setChecked(false);
                            }

                            // 3. Display a notification about the premium feature.
                            if (WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue) {
                                // Shown only when tracking is turned on while ads are enabled and
                                // the user is not premium.
                                Toast.makeText(getActivity(),
                                        getString(R.string.tracking_free_notification),
                                        Toast.LENGTH_LONG).show();
                            }
                        }


                        // 2. Reset timezone data
                        prefsSetter.setCityLatitude(myContext, widgetSize, "0", widgetId);
                        prefsSetter.setCityLongitude(myContext, widgetSize, "0", widgetId);
                        DateTime now = new DateTime();

                        prefsSetter.setTimezoneEntry(myContext, widgetSize, now.getZone().getID(), widgetId);
                        // As in the alternative-zone listener, location, zone and name are reset
                        // whichever way the switch moved.
                        prefsSetter.setCustomTimeZoneName(myContext, widgetSize, getString(R.string.custom_timezone_name_default), widgetId);

                        // Move the last weather update time back.
                        if ((Boolean) newValue) {
                            // Example: a grid size of 3 gives 3 × -2 × 3600 × 1000 = -21,600,000
                            // ms. Only turning tracking on does this, and the call takes the
                            // widget id but no size index.
                            WidgetPrefs.setLastWeatherUpdateTime(
                                    WidgetPrefs.getWidgetGridSize() * -2 * 3600 * 1000L,
                                    widgetId);
                        }


                        return true;
                    }
                });
            }


        }

        /**
         * Handles the city list's answer, request code 0. On RESULT_OK the zone id comes from the
         * "TimeZone" extra, "N/A" if absent, while latitude, longitude and city name are read from
         * the static WidgetPrefs.cityDetails rather than from the result; any other result code
         * changes nothing.
         */
        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {

            final Context myContext = MyApplication.appContext;
            final int widgetId = PreferencesFragmented_L.widgetId;

            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String tz = bundle.getString("TimeZone", "N/A");

                    WidgetPrefs prefsSetter = new WidgetPrefs();
                    prefsSetter.setCityLatitude(myContext, widgetSize, WidgetPrefs.cityDetails.latitude, widgetId);
                    prefsSetter.setCityLongitude(myContext, widgetSize, WidgetPrefs.cityDetails.longitude, widgetId);
                    prefsSetter.setCustomTimeZoneName(myContext, widgetSize, WidgetPrefs.cityDetails.cityName, widgetId);
                    // The zone id is written after the coordinates and name, and only then are
                    // sunset alarms and weather refreshed for the new place.
                    prefsSetter.setTimezoneEntry(myContext, widgetSize, tz, widgetId);

                    // Start up sunset alarms for the timezone
                    // previously requested for such.
                    if (WidgetPrefs.getSunsetAlarm(widgetSize, widgetId))
                        AlarmScheduler.scheduleSunsetAlarms(widgetSize, widgetId);

                    // Request a weather update for the timezone
                    // previously requested for such.
                    if (WidgetPrefs.getDisplayWeather(widgetSize, widgetId))
                        WidgetPrefs.requestWeatherUpdate(widgetSize, widgetId);

                }

            }

        }

    }


    /**
     * This fragment shows the customization preferences.
     *
     */
    @SuppressWarnings("deprecation")
    public static class PreferencesFragmentCustomize extends PreferenceFragment {

        /**
         * Preference XML inflated in onCreate; keys not found in it make their blocks below skip.
         */
        public int prefXmlRes = R.xml.preference_fragment_customize_l;
        /**
         * Size index for the key arrays and stored values; 0 here, as in the location fragment.
         */
        public int widgetSize = 0;

        public PreferencesFragmentCustomize() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Same empty back-stack entry as the location fragment, counted by onBackPressed.
            getFragmentManager().beginTransaction().addToBackStack("Corvin").commit();

            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        new StringBuilder().append("otvoren fragment ").append(getString(R.string.customization_preferences)).toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.customization_preferences));

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            getActivity().getActionBar().
                    setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

            // Set the inForeground flag.
            inForeground = true;

            // Load the preferences from an XML resource
            addPreferencesFromResource(prefXmlRes);

            // Retrieve the context and widget info.
            final Context myContext = MyApplication.appContext;
            final int widgetSize = this.widgetSize;
            final int widgetId = PreferencesFragmented_L.widgetId;

            // The plain switches here follow one pattern: show the stored value, and on change
            // write it through a WidgetPrefs setter for this size and widget, touching no other
            // preference.
            SwitchPreference useBgPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useBgIds[widgetSize]));

            if (useBgPref != null) {
                useBgPref.setChecked(WidgetPrefs.getUseBg(widgetSize, widgetId));
                useBgPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setUseBg(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }

            final ChromaPreference backColorPref = (ChromaPreference)
                    findPreference(getString(WidgetPrefs.pickBackColourIds[widgetSize]));
            if (backColorPref != null) {
                // persistInt copies the widget's stored colour into the picker's own preference
                // value, so the picker starts on it.
                backColorPref.persistInt(WidgetPrefs.getBackColour(widgetSize, widgetId));
                backColorPref.setSummary(R.string.pick_back_summary);
                backColorPref.colourListener = new ChromaPickerListener() {
                    public void onColourChanged(int colour, boolean isDefaultColour) {
                        int paintedColour;
                        WidgetPrefs colourSetter = new WidgetPrefs();
                        // "Default" in the picker maps to WidgetPrefs.defaultChartBgColour, not to
                        // the colour that was passed in.
                        if (isDefaultColour) {
                            paintedColour = WidgetPrefs.defaultChartBgColour;
                            colourSetter.setBackColour(myContext, widgetSize, paintedColour, widgetId);
                        } else {
                            paintedColour = colour;
                            colourSetter.setBackColour(myContext, widgetSize, paintedColour, widgetId);
                        }
                        // The picker's value is updated to the colour actually stored, so after
                        // choosing Default it holds defaultChartBgColour.
                        backColorPref.persistInt(paintedColour);
                    }
                };

            }


            final ChromaPreference bgNightPref =
                    (ChromaPreference) findPreference(getString(WidgetPrefs.pickBgNightColourIds[widgetSize]));

            if (bgNightPref != null) {
                bgNightPref.persistInt(WidgetPrefs.getBgNightColour(widgetSize, widgetId));
                bgNightPref.setSummary(R.string.pick_bg_night_summary);

                // Enable the pref only if tracking sunset is enabled.
                if (WidgetPrefs.getTrackSunset(widgetSize, widgetId)) {
                    bgNightPref.setEnabled(true);
                } else {
                    bgNightPref.setEnabled(false);
                }


                bgNightPref.colourListener = new ChromaPickerListener() {
                    public void onColourChanged(int colour, boolean isDefaultColour) {
                        WidgetPrefs colourSetter = new WidgetPrefs();
                        int paintedColour;
                        if (isDefaultColour) {
                            // Default maps to WidgetPrefs.defaultBgNightColour; other picks are
                            // stored as given, and the picker then shows the stored value.
                            paintedColour = WidgetPrefs.defaultBgNightColour;
                            colourSetter.setBgNightColour(myContext, widgetSize, paintedColour, widgetId);
                        } else {
                            paintedColour = colour;
                            colourSetter.setBgNightColour(myContext, widgetSize, paintedColour, widgetId);
                        }
                        bgNightPref.persistInt(paintedColour);
                    }
                };
            }


            SwitchPreference useBgTransparentPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useBgTransparentIds[widgetSize]));

            if (useBgTransparentPref != null) {
                useBgTransparentPref.setChecked(WidgetPrefs.getUseBgTransparent(widgetSize, widgetId));
                useBgTransparentPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setUseBgTransparent(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }

            SwitchPreference useRingPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useRingIds[widgetSize]));

            if (useRingPref != null) {
                useRingPref.setChecked(WidgetPrefs.getUseRing(widgetSize, widgetId));
                useRingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setUseRing(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }


            Preference hourMarksTypePref =
                    findPreference(getString(WidgetPrefs.hourMarksTypeIds[widgetSize]));
            if (hourMarksTypePref != null) {
                hourMarksTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        // Started for a result with request code 1 so onActivityResult can resync
                        // the hour-text switch. The extras carry the widget id, a widget-specific
                        // data Uri added by WidgetIntents.attachWidgetUri, and the size index
                        // under "IntentExtra_WidgetSize".
                        Intent selectionIntent = new Intent(myContext, SelectionHourMarksType.class);

                        // The important extras are:
                        // 1. The widgets's ID.
                        selectionIntent.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                widgetId);
                        // 2. The widget's data Uri
                        Uri dataUri = Uri.parse("vm://widget/id/");
                        WidgetIntents.attachWidgetUri(widgetId, dataUri, selectionIntent);
                        // 3. The size of the widget determining the size
                        // appropriate for reading values.
                        selectionIntent.putExtra("IntentExtra_WidgetSize", widgetSize);

                        startActivityForResult(selectionIntent, 1);

                        return true;
                    }
                });
            }

            SwitchPreference useHourTextPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useHourTextIds[widgetSize]));

            if (useHourTextPref != null) {
                useHourTextPref.setChecked(WidgetPrefs.getUseHourText(widgetSize, widgetId));
                useHourTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        WidgetPrefs prefsSetter = new WidgetPrefs();
                        prefsSetter.setUseHourText(myContext, widgetSize, (Boolean) newValue, widgetId);

                        // Hour text replaces hour marks of a type above 1.
                        if ((Boolean) newValue && WidgetPrefs.getHourMarksType(widgetSize, widgetId) > 1) {
                            // Example: turning hour text on with marks type 2 or higher resets
                            // marks to type 0, while types 0 and 1 stay; turning it off leaves the
                            // marks type unchanged.
                            prefsSetter.setHourMarksType(myContext, widgetSize, 0, widgetId);
                        }

                        return true;
                    }
                });
            }

            Preference hourTextTypePref =
                    findPreference(getString(WidgetPrefs.hourTextTypeIds[widgetSize]));
            if (hourTextTypePref != null) {
                hourTextTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        Intent selectionIntent = new Intent(myContext, SelectionHourTextType.class);

                        // The important extras are:
                        // 1. The widgets's ID.
                        selectionIntent.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                widgetId);
                        // 2. The widget's data Uri
                        Uri dataUri = Uri.parse("vm://widget/id/");
                        WidgetIntents.attachWidgetUri(widgetId, dataUri, selectionIntent);
                        // 3. The size of the widget determining the size
                        // appropriate for reading values.
                        selectionIntent.putExtra("IntentExtra_WidgetSize", widgetSize);

                        // Started without a result, so nothing on this screen is refreshed when
                        // the text-type picker closes.
                        startActivity(selectionIntent);

                        return true;
                    }
                });
            }

            SwitchPreference useSecondPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useSecondHandIds[widgetSize]));

            if (useSecondPref != null) {
                useSecondPref.setChecked(WidgetPrefs.getUseSecond(widgetSize, widgetId));


                // The second-hand colour picker starts disabled when the second hand is off; the
                // listener keeps its enabled state in step afterwards.
                if (!useSecondPref.isChecked()) {
                    Preference colourPref = findPreference(
                            getString(WidgetPrefs.pickSecondHandColourIds[widgetSize]));

                    colourPref.setEnabled(false);
                }

                useSecondPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setUseSecond(myContext, widgetSize, (Boolean) newValue, widgetId);

                        // Reset the last alarm time.
                        WidgetPrefs.setLastAlarmTime(0L, widgetSize, widgetId);

                        // Off disables the second-hand colour picker and on enables it, after the
                        // value is stored and the last alarm time is reset to 0.
                        if (!(Boolean) newValue) {
                            ChromaPreference colourPref = (ChromaPreference) findPreference(
                                    getString(WidgetPrefs.pickSecondHandColourIds[widgetSize]));
                            colourPref.setEnabled(false);
                        } else {
                            ChromaPreference colourPref = (ChromaPreference) findPreference(
                                    getString(WidgetPrefs.pickSecondHandColourIds[widgetSize]));
                            colourPref.setEnabled(true);
                        }
                        return true;
                    }
                });
            }

            SwitchPreference usePointyHandPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.usePointyHandIds[widgetSize]));

            if (usePointyHandPref != null) {
                // Unlike the other switches this reads the static WidgetPrefs.usePointyHand rather
                // than a per-widget getter, and CustomizeToggleListener only updates that static
                // field.
                usePointyHandPref.setChecked(WidgetPrefs.usePointyHand);
                usePointyHandPref.setOnPreferenceChangeListener(new CustomizeToggleListener());
            }


            final ChromaPreference secondHandColourPref = (ChromaPreference)
                    findPreference(getString(WidgetPrefs.pickSecondHandColourIds[widgetSize]));
            if (secondHandColourPref != null) {
                secondHandColourPref.persistInt(WidgetPrefs.getSecondHandColour(widgetSize, widgetId));
                secondHandColourPref.setSummary(R.string.pick_second_hand_summary);
                secondHandColourPref.colourListener = new ChromaPickerListener() {
                    public void onColourChanged(int colour, boolean isDefaultColour) {
                        int paintedColour;
                        // Default maps to WidgetPrefs.defaultSecondHandColour. Unlike the day
                        // colour pickers, the result is written into this widget's ClockSettings
                        // entry rather than through a WidgetPrefs setter.
                        if (isDefaultColour) {
                            paintedColour = WidgetPrefs.defaultSecondHandColour;
                        } else {
                            paintedColour = colour;
                        }
                        // Store the colour in the widget's clock settings if it changed.
                        WidgetPrefs.ClockSettings clock = WidgetPrefs.clockSettings.get(widgetId);
                        if (clock.secondHandColour != paintedColour) {
                            clock.secondHandColour = paintedColour;
                            ClockChangeNotifier.storeSettings(widgetId, WidgetPrefs.clockSettings, clock, widgetSize, widgetId);
                        }
                        // The picker's value is refreshed even when the colour was unchanged and
                        // nothing was stored.
                        secondHandColourPref.persistInt(paintedColour);
                    }
                };
            }

            final Preference hourHandsTypePref = findPreference(getString(WidgetPrefs.hourHandsTypeIds[widgetSize]));

            if (hourHandsTypePref != null) {
                hourHandsTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        Intent selectionIntent = new Intent(myContext, SelectionHourHandsType.class);

                        // The important extras are:
                        // 1. The widgets's ID.
                        selectionIntent.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                widgetId);
                        // 2. The widget's data Uri
                        Uri dataUri = Uri.parse("vm://widget/id/");
                        WidgetIntents.attachWidgetUri(widgetId, dataUri, selectionIntent);
                        // 3. The size of the widget determining the size
                        // appropriate for reading values.
                        selectionIntent.putExtra("IntentExtra_WidgetSize", widgetSize);

                        // Started without a result, with the same three extras as the hour-marks
                        // picker.
                        startActivity(selectionIntent);
                        return true;
                    }
                });
            }


            SwitchPreference useThickHandPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.useThickHandIds[widgetSize]));

            if (useThickHandPref != null) {
                useThickHandPref.setChecked(WidgetPrefs.getUseThickHand(widgetSize, widgetId));
                useThickHandPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setUseThickHand(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }


            final ChromaPreference handColourPref = (ChromaPreference)
                    findPreference(getString(WidgetPrefs.pickHandsColourIds[widgetSize]));
            if (handColourPref != null) {
                handColourPref.persistInt(WidgetPrefs.getHandColour(widgetSize, widgetId));
                handColourPref.setSummary(R.string.pick_hands_summary);
                handColourPref.colourListener = new ChromaPickerListener() {
                    public void onColourChanged(int colour, boolean isDefaultColour) {
                        int paintedColour;

                        WidgetPrefs colourSetter = new WidgetPrefs();
                        if (isDefaultColour) {
                            paintedColour = WidgetPrefs.defaultHandColour;
                            colourSetter.setHandColour(myContext, widgetSize, paintedColour, widgetId);
                        } else {
                            paintedColour = colour;
                            colourSetter.setHandColour(myContext, widgetSize, paintedColour, widgetId);
                        }

                        // The picker shows the stored colour, which is defaultHandColour when
                        // Default was chosen.
                        handColourPref.persistInt(paintedColour);
                    }
                };
            }


            final ChromaPreference handNightColourPref =
                    (ChromaPreference) findPreference(getString(WidgetPrefs.pickHandNightColourIds[widgetSize]));

            if (handNightColourPref != null) {
                handNightColourPref.persistInt(WidgetPrefs.getHandNightColour(widgetSize, widgetId));
                handNightColourPref.setSummary(R.string.pick_hand_night_summary);

                // Enable the pref only if tracking sunset is enabled.
                if (WidgetPrefs.getTrackSunset(widgetSize, widgetId)) {
                    handNightColourPref.setEnabled(true);
                } else {
                    handNightColourPref.setEnabled(false);
                }

                handNightColourPref.colourListener = new ChromaPickerListener() {
                    public void onColourChanged(int colour, boolean isDefaultColour) {
                        WidgetPrefs colourSetter = new WidgetPrefs();
                        int paintedColour;
                        if (isDefaultColour) {
                            paintedColour = WidgetPrefs.defaultHandNightColour;
                            colourSetter.setHandNightColour(myContext, widgetSize, paintedColour, widgetId);
                        } else {
                            paintedColour = colour;
                            colourSetter.setHandNightColour(myContext, widgetSize, paintedColour, widgetId);
                        }
                        handNightColourPref.persistInt(paintedColour);
                    }
                };
            }


            Preference swapColoursPref =
                    findPreference(getString(WidgetPrefs.swapColoursDialIds[widgetSize]));
            if (swapColoursPref != null) {
                swapColoursPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        // Swap face and hand colours and update preference UI
                        // to display current values.

                        WidgetPrefs prefsSetter = new WidgetPrefs();

                        // Swap day background and hand colours.
                        int backColour = WidgetPrefs.getBackColour(widgetSize, widgetId);
                        // Order matters: the back colour is held in a local, back takes the hand
                        // colour, then hand takes the held value. Example: back A and hand B
                        // become back B and hand A; the night pair below is swapped the same way.
                        prefsSetter.setBackColour(myContext, widgetSize
                                , WidgetPrefs.getHandColour(widgetSize, widgetId)
                                , widgetId);
                        prefsSetter.setHandColour(myContext, widgetSize, backColour, widgetId);
                        // Update day preferences UI with new data.
                        handColourPref.persistInt(WidgetPrefs.getHandColour(widgetSize, widgetId));
                        backColorPref.persistInt(WidgetPrefs.getBackColour(widgetSize, widgetId));

                        // Swap night background and hand colours.
                        int bgNightColour = WidgetPrefs.getBgNightColour(widgetSize, widgetId);
                        prefsSetter.setBgNightColour(myContext, widgetSize
                                , WidgetPrefs.getHandNightColour(widgetSize, widgetId)
                                , widgetId);
                        prefsSetter.setHandNightColour(myContext, widgetSize, bgNightColour, widgetId);
                        // Update night preferences UI with new data.
                        handNightColourPref.persistInt(WidgetPrefs.getHandNightColour(widgetSize, widgetId));
                        // Each picker is reloaded from WidgetPrefs after the writes, so it shows
                        // what was stored.
                        bgNightPref.persistInt(WidgetPrefs.getBgNightColour(widgetSize, widgetId));

                        return true;
                    }
                });
            }


        }

        /**
         * Answers only the hour-marks picker, request code 1: on RESULT_OK the hour-text switch is
         * set from the stored value again, keeping it in step with anything the picker stored.
         */
        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            final int widgetId = PreferencesFragmented_L.widgetId;

            if (requestCode == 1 /* hour marks type */) {
                if (resultCode == RESULT_OK) {
                    SwitchPreference useHourTextPref =
                            (SwitchPreference) findPreference(getString(WidgetPrefs.useHourTextIds[widgetSize]));

                    useHourTextPref.setChecked(WidgetPrefs.getUseHourText(widgetSize, widgetId));
                }
            }

        }
    }


    /**
     * This fragment shows the weather subpreferences.
     *
     */
    @SuppressWarnings("deprecation")
    public static class PreferencesFragmentWeather extends PreferenceFragment {

        public int prefXmlRes = R.xml.preference_fragment_weather_l;
        public int widgetSize = 0;

        public PreferencesFragmentWeather() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);


            // Same empty back-stack entry as the other fragments.
            getFragmentManager().beginTransaction().addToBackStack("Corvin").commit();

            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        new StringBuilder().append("otvoren fragment ").append(getString(R.string.weather_subpreferences)).toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.weather_subpreferences));

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            getActivity().getActionBar().
                    setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

            // Set the inForeground flag.
            inForeground = true;

            // Load the preferences from an XML resource
            addPreferencesFromResource(prefXmlRes);

            // Retrieve the context and widget info:
            final Context myContext = MyApplication.appContext;
            final int widgetSize = this.widgetSize;
            final int widgetId = PreferencesFragmented_L.widgetId;

            SwitchPreference displayWeatherPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.displayWeatherIds[widgetSize]));

            if (displayWeatherPref != null) {

                displayWeatherPref.setChecked(WidgetPrefs.getDisplayWeather(widgetSize, widgetId));

                displayWeatherPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {

                        // The new value is compared with the widget's ClockSettings entry, not
                        // with the switch. Turning weather on requests an update below every time,
                        // whether or not the stored value changed.
                        boolean displayWeather = (Boolean) newValue;

                        // Store the value in the widget's clock settings if it changed.
                        WidgetPrefs.ClockSettings clock = WidgetPrefs.clockSettings.get(widgetId);
                        if (clock.displayWeather != displayWeather) {
                            clock.displayWeather = displayWeather;
                            ClockChangeNotifier.storeSettings(widgetId, WidgetPrefs.clockSettings, clock, widgetSize, widgetId);
                        }

                        // Explicitly request a weather update:
                        if ((Boolean) newValue) {
                            WidgetPrefs.requestWeatherUpdate(widgetSize, widgetId);
                        }


                        // The free-tier notice appears only when weather is turned on while ads
                        // are enabled and the user is not premium.
                        if ((Boolean) newValue && WidgetPrefs.adsEnabled && !WidgetPrefs.eigenValue) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.weather_free_notification),
                                    Toast.LENGTH_LONG).show();
                        }

                        return true;
                    }
                });
            }

            SwitchPreference tempCelsiusPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.celsiusIds[widgetSize]));

            if (tempCelsiusPref != null) {

                // Celsius is an app-wide setting rather than per widget: the switch shows
                // WidgetPrefs.isTempCelsius(), and changes go to tempCelsiusCache and the "Temp_C"
                // key.
                tempCelsiusPref.setChecked(WidgetPrefs.isTempCelsius());
                tempCelsiusPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {

                        // The cache holds 1 for Celsius and 0 otherwise, and the stored boolean is
                        // derived from it; e.g. switching on gives cache 1 and Temp_C true.
                        int tempCelsius = WidgetPrefs.tempCelsiusCache = ((Boolean) newValue).booleanValue() ? 1 : 0;
                        SharedPreferences.Editor editor =
                                PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                        editor.putBoolean("Temp_C", tempCelsius != 0);
                        // The synchronous commit puts the new unit in storage before the
                        // REPAINT_ALL broadcasts go to the large, small and extra-large providers,
                        // each carrying this widget's id and data Uri.
                        editor.commit();


                        // Repaint the widgets of all sizes.
                        // ..L
                        myContext.sendBroadcast(
                                new Intent(myContext, MainAppWidgetProvider_L.class)
                                        .setAction("vm.worldclockanalogwidget.REPAINT_ALL")
                                        .putExtra("appWidgetId", widgetId)
                                        .setData(
                                                Uri.withAppendedPath(
                                                        Uri.parse("vm://widget/id/"),
                                                        String.valueOf(widgetId)))
                        );
                        // ..S
                        myContext.sendBroadcast(
                                new Intent(myContext, MainAppWidgetProvider_S.class)
                                        .setAction("vm.worldclockanalogwidget.REPAINT_ALL")
                                        .putExtra("appWidgetId", widgetId)
                                        .setData(
                                                Uri.withAppendedPath(
                                                        Uri.parse("vm://widget/id/"),
                                                        String.valueOf(widgetId)))
                        );
                        // ..XL
                        myContext.sendBroadcast(
                                new Intent(myContext, MainAppWidgetProvider_XL.class)
                                        .setAction("vm.worldclockanalogwidget.REPAINT_ALL")
                                        .putExtra("appWidgetId", widgetId)
                                        .setData(
                                                Uri.withAppendedPath(
                                                        Uri.parse("vm://widget/id/"),
                                                        String.valueOf(widgetId)))
                        );

                        return true;
                    }
                });
            }


        }

    }


    /**
     * This fragment shows the daylight preferences.
     *
     */
    @SuppressWarnings("deprecation")
    public static class PreferencesFragmentDaylight extends PreferenceFragment {

        public int prefXmlRes = R.xml.preference_fragment_daylight_l;
        public int widgetSize = 0;

        public PreferencesFragmentDaylight() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);


            // As in the other fragments, this entry tells onBackPressed that a subsettings level
            // is open.
            getFragmentManager().beginTransaction().addToBackStack("Corvin").commit();

            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        new StringBuilder().append("otvoren fragment ").append(getString(R.string.daylight_subpreferences)).toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.daylight_subpreferences));

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            getActivity().getActionBar().
                    setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);


            // Set the inForeground flag.
            inForeground = true;

            // Load the preferences from an XML resource
            addPreferencesFromResource(prefXmlRes);

            // Retrieve the context and widget info
            final Context myContext = MyApplication.appContext;
            final int widgetSize = this.widgetSize;
            final int widgetId = PreferencesFragmented_L.widgetId;

            SwitchPreference trackSunsetPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.trackSunsetIds[widgetSize]));
            if (trackSunsetPref != null) {
                trackSunsetPref.setChecked(WidgetPrefs.getTrackSunset(widgetSize, widgetId));

                // helper:
                if (!trackSunsetPref.isChecked()) {
                    // The twilight picker starts disabled when sunset tracking is off; the
                    // twilight switch below also disables it, so either switch being off leaves it
                    // disabled at start.
                    Preference colourPref = findPreference(
                            getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
                    colourPref.setEnabled(false);
                }

                trackSunsetPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {

                        (new WidgetPrefs()).setTrackSunset(myContext, widgetSize, (Boolean) newValue, widgetId);

                        // Turning sunset tracking off disables the twilight picker; turning it on
                        // re-enables it only if twilight tracking is also on.
                        if (!(Boolean) newValue) {
                            ChromaPreference tw = (ChromaPreference) findPreference(
                                    getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
                            tw.setEnabled(false);
                        } else {
                            // Case of when tracking sunset is turned on.
                            ChromaPreference tw = (ChromaPreference)
                                    findPreference(getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
                            if (WidgetPrefs.getTrackTwilight(widgetSize, widgetId)) {
                                tw.setEnabled(true);
                            }
                        }
                        return true;
                    }
                });
            }

            SwitchPreference sunsetAlarmPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.sunsetAlarmIds[widgetSize]));
            if (sunsetAlarmPref != null) {
                // Only the flag is stored here; the location fragment's onActivityResult schedules
                // sunset alarms for a new zone when this flag is on.
                sunsetAlarmPref.setChecked(WidgetPrefs.getSunsetAlarm(widgetSize, widgetId));
                sunsetAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setSunsetAlarm(widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }


            SwitchPreference displaySunrisePref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.displaySunriseIds[widgetSize]));
            if (displaySunrisePref != null) {
                displaySunrisePref.setChecked(WidgetPrefs.getDisplaySunrise(widgetSize, widgetId));
                displaySunrisePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setDisplaySunrise(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }


            Preference sunChartPref =
                    findPreference(getString(WidgetPrefs.sunsetChartIds[widgetSize]));
            if (sunChartPref != null) {

                // unlocked mirrors WidgetPrefs.eigenValue as read when the fragment is created; a
                // purchase made while it is open does not attach the click listener until the
                // fragment is built again.
                boolean unlocked;
                if (WidgetPrefs.eigenValue)
                    unlocked = true;
                else unlocked = false;

                // Without premium, disable the sun chart and show the purchase hint.
                if (!unlocked) {
                    sunChartPref.setSummary(getString(R.string.buy_information));
                    sunChartPref.setEnabled(false);
                } else {

                    sunChartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference pref) {
                            // The chart gets the same three extras as the pickers, so it reads
                            // this widget and size.
                            Intent selectionIntent = new Intent(myContext, SunChart.class);

                            // The important extras are:
                            // 1. The widgets's ID.
                            selectionIntent.putExtra(
                                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                                    widgetId);

                            // 2. The widget's data Uri
                            Uri dataUri = Uri.parse("vm://widget/id/");
                            WidgetIntents.attachWidgetUri(widgetId, dataUri, selectionIntent);

                            // 3. The size of the widget determining the size appropriate for reading
                            // the quantities.
                            selectionIntent.putExtra("IntentExtra_WidgetSize", widgetSize);

                            startActivity(selectionIntent);

                            return true;
                        }
                    });
                }

            }


            SwitchPreference animateBackgroundPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.animateBgIds[widgetSize]));
            if (animateBackgroundPref != null) {
                animateBackgroundPref.setChecked(WidgetPrefs.getAnimateBackground(widgetSize, widgetId));
                animateBackgroundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setAnimateBackground(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }


            SwitchPreference trackTwilightPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.trackTwilightIds[widgetSize]));
            if (trackTwilightPref != null) {
                trackTwilightPref.setChecked(WidgetPrefs.getTrackTwilight(widgetSize, widgetId));

                // helper:
                if (!trackTwilightPref.isChecked()) {
                    Preference colourPref = findPreference(
                            getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
                    colourPref.setEnabled(false);
                }

                trackTwilightPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {

                        (new WidgetPrefs()).setTrackTwilight(myContext, widgetSize, (Boolean) newValue, widgetId);

                        // Turning twilight tracking on enables the picker without checking sunset
                        // tracking; off disables it.
                        if (!(Boolean) newValue) {
                            ChromaPreference tw = (ChromaPreference) findPreference(
                                    getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
                            tw.setEnabled(false);
                        } else {
                            ChromaPreference tw = (ChromaPreference) findPreference(
                                    getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
                            tw.setEnabled(true);
                        }
                        return true;
                    }
                });
            }

            SwitchPreference useSunsetIconPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.sunsetIconIds[widgetSize]));

            if (useSunsetIconPref != null) {
                useSunsetIconPref.setChecked(WidgetPrefs.getUseSunsetIcon(widgetSize, widgetId));
                useSunsetIconPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        (new WidgetPrefs()).setUseSunsetIcon(myContext, widgetSize, (Boolean) newValue, widgetId);
                        return true;
                    }
                });
            }


            final ChromaPreference twilightPref = (ChromaPreference)
                    findPreference(getString(WidgetPrefs.pickTwilightColourIds[widgetSize]));
            if (twilightPref != null) {
                twilightPref.persistInt(WidgetPrefs.getTwilightColour(widgetSize, widgetId));
                twilightPref.setSummary(R.string.pick_twilight_summary);
                twilightPref.colourListener = new ChromaPickerListener() {
                    public void onColourChanged(int colour, boolean isDefaultColour) {

                        // Default maps to WidgetPrefs.defaultTwilightColour; like the second-hand
                        // colour, the result goes into this widget's ClockSettings entry.
                        int paintedColour;
                        if (isDefaultColour) {
                            paintedColour = WidgetPrefs.defaultTwilightColour;
                        } else {
                            paintedColour = colour;
                        }
                        // Store the colour in the widget's clock settings if it changed.
                        WidgetPrefs.ClockSettings clock = WidgetPrefs.clockSettings.get(widgetId);
                        if (clock.twilightColour != paintedColour) {
                            clock.twilightColour = paintedColour;
                            ClockChangeNotifier.storeSettings(widgetId, WidgetPrefs.clockSettings, clock, widgetSize, widgetId);
                        }

                        // Refreshed even when nothing was stored.
                        twilightPref.persistInt(paintedColour);

                    }
                };

            }


        }

    }


    /**
     * This fragment shows the theme preferences.
     *
     */
    @SuppressWarnings("deprecation")
    public static class PreferencesFragmentThemes extends PreferenceFragment {

        public int prefXmlRes = R.xml.preference_fragment_themes_l;
        public int widgetSize = 0;

        public PreferencesFragmentThemes() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);


            // The empty back-stack entry again marks a subsettings level for onBackPressed.
            getFragmentManager().beginTransaction().addToBackStack("Corvin").commit();

            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
                        new StringBuilder().append("otvoren fragment ").append(getString(R.string.theme_preferences)).toString());
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.theme_preferences));

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reinitialise the factory themes if their stored version is older than 216.
            if (Long.parseLong(MyApplication.appContext.getSharedPreferences(
                    MyApplication.appContext.getPackageName() + "_FactoryThemes",
                    Context.MODE_PRIVATE).getString("Version", "0")) < 216L) {
                // A missing "Version" key reads as "0", which is below 216, so the first opening
                // of this fragment calls ensureFactoryThemes.
                WidgetPrefs.ensureFactoryThemes(MyApplication.appContext);
            }


            getActivity().getActionBar().
                    setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

            // Set the inForeground flag.
            inForeground = true;

            // Load the preferences from an XML resource
            addPreferencesFromResource(prefXmlRes);

            // Retrieve the context and widget info:
            final Context myContext = MyApplication.appContext;
            final int widgetSize = this.widgetSize;
            final int widgetId = PreferencesFragmented_L.widgetId;


            Preference themesPref =
                    findPreference(getString(WidgetPrefs.selectThemeIds[widgetSize]));
            if (themesPref != null) {
                themesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        Intent selectionIntent = new Intent(myContext, ThemesSelection.class);

                        // The important extras are:
                        // 1. The widgets's ID.
                        selectionIntent.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                widgetId);
                        // 2. The widget's data Uri
                        Uri dataUri = Uri.parse("vm://widget/id/");
                        WidgetIntents.attachWidgetUri(widgetId, dataUri, selectionIntent);
                        // 3. The size of the widget determining the size appropriate for reading
                        // the quantities and initiating the appropriate theme.
                        selectionIntent.putExtra("IntentExtra_WidgetSize", widgetSize);

                        // Started without a result; when this activity resumes afterwards,
                        // onResume reloads the widget's settings from storage.
                        startActivity(selectionIntent);
                        return true;
                    }
                });
            }

            Preference saveThemePref =
                    findPreference(getString(WidgetPrefs.saveAsThemeIds[widgetSize]));
            if (saveThemePref != null) {
                saveThemePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        Intent selectionIntent = new Intent(myContext, ThemeSaveDialog.class);

                        // The important extras are:
                        // 1. The widgets's ID.
                        selectionIntent.putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID,
                                widgetId);
                        // 2. The widget's data Uri
                        Uri dataUri = Uri.parse("vm://widget/id/");
                        WidgetIntents.attachWidgetUri(widgetId, dataUri, selectionIntent);
                        // 3. The size of the widget determining the size appropriate for reading
                        // the quantities and initiating the appropriate theme.
                        selectionIntent.putExtra("IntentExtra_WidgetSize", widgetSize);

                        startActivity(selectionIntent);
                        return true;
                    }
                });
            }

            Preference clonePref =
                    findPreference(getString(WidgetPrefs.applyToAllIds[widgetSize]));
            if (clonePref != null) {
                clonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        // Display confirmation box to proceed with cloning.
                        DialogInterface.OnClickListener cloneConfirmationListener =
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Only Yes sends anything; No uses the same listener and
                                        // just closes the dialog. Each of the three providers gets
                                        // a CLONE broadcast naming this widget as the source, with
                                        // its size index under "vm.worldclockanalogwidget.Size".
                                        if (i == AlertDialog.BUTTON_POSITIVE) {
                                            // "Yes" button pressed.

                                            // ##############################
                                            // Send the clone broadcast to the widgets of all sizes:
                                            // #############################
                                            Intent largeIntent = new Intent(getActivity(), MainAppWidgetProvider_L.class);
                                            Intent smallIntent = new Intent(getActivity(), MainAppWidgetProvider_S.class);
                                            Intent xlIntent = new Intent(getActivity(), MainAppWidgetProvider_XL.class);

                                            // ...Large
                                            largeIntent.setAction("vm.worldclockanalogwidget.CLONE");
                                            largeIntent.putExtra("appWidgetId", widgetId);
                                            Uri dataUri = Uri.parse("vm://widget/id/");
                                            WidgetIntents.attachWidgetUri(widgetId, dataUri, largeIntent);
                                            largeIntent.putExtra("vm.worldclockanalogwidget.Size", widgetSize);
                                            getActivity().sendBroadcast(largeIntent);

                                            // ..Small
                                            smallIntent.setAction("vm.worldclockanalogwidget.CLONE");
                                            smallIntent.putExtra("appWidgetId", widgetId);
                                            Uri dataUri1 = Uri.parse("vm://widget/id/");
                                            WidgetIntents.attachWidgetUri(widgetId, dataUri1, smallIntent);
                                            smallIntent.putExtra("vm.worldclockanalogwidget.Size", widgetSize);
                                            getActivity().sendBroadcast(smallIntent);

                                            // ..Extra large
                                            xlIntent.setAction("vm.worldclockanalogwidget.CLONE");
                                            xlIntent.putExtra("appWidgetId", widgetId);
                                            Uri dataUri2 = Uri.parse("vm://widget/id/");
                                            WidgetIntents.attachWidgetUri(widgetId, dataUri2, xlIntent);
                                            xlIntent.putExtra("vm.worldclockanalogwidget.Size", widgetSize);
                                            getActivity().sendBroadcast(xlIntent);
                                        }
                                    }
                                };

                        // The dialog is left cancellable; cancelling it sends no broadcast.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getResources().getString(R.string.are_you_sure_2))
                                .setPositiveButton(getResources().getString(R.string.yes_sure), cloneConfirmationListener)
                                .setNegativeButton(getResources().getString(R.string.not_sure), cloneConfirmationListener)
                                .show();


                        return true;
                    }
                });
            }

            SwitchPreference iconSetPref =
                    (SwitchPreference) findPreference(getString(WidgetPrefs.alternativeIconsIds[widgetSize]));
            if (iconSetPref != null) {
                // The switch shows WidgetPrefs.isIconSetDone(); IconSetListener saves changes and
                // flags the headers, whose icons onBuildHeaders picks from that value.
                iconSetPref.setChecked(WidgetPrefs.isIconSetDone());
                iconSetPref.setOnPreferenceChangeListener(new IconSetListener());
            }


        }

    }

    /**
     * Both the location and notification requests in this activity use code 0, so results are told
     * apart only by their first permission name. Example: a location request, first permission
     * ACCESS_FINE_LOCATION, closes the settings whether it was granted or refused.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // A refused notification permission is accepted; any other result
        // (including an interrupted request) closes the settings.
        if (permissions.length > 0 && permissions[0].equals(android.Manifest.permission.POST_NOTIFICATIONS)) {
            return;
        }
        finish();

    }


}
