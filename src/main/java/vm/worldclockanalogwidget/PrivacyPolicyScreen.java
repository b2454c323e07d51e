/*
 * Shows the privacy policy in a one-page pager and reports the user's answer to the calling
 * activity through the result code. onCreate logs an analytics view event, sets up the action bar
 * and the pager, and then wires two buttons. Accept stores the policy version string in a private
 * preferences file and returns RESULT_OK. Decline stores nothing and returns RESULT_CANCELED. The
 * back key also returns RESULT_OK but stores no version, and the other lifecycle overrides only
 * write debug log lines.
 */
package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import androidx.legacy.app.FragmentPagerAdapter;
import app.widget.PrivacyPolicyFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import vm.worldclockanalogwidget.light.R;

public class PrivacyPolicyScreen extends FragmentActivity
{
    public ViewPager viewPager;
    public PrivacyPagerAdapter pagerAdapter;
    /**
     * Set near the end of onCreate, after the page listener that writes to them has been
     * registered.
     */
    public TextView titleView;
    public TextView textView;


    @Override
    public void onBackPressed()
    {
        // Back reports RESULT_OK, as accept does, but writes no accepted version, so the stored
        // version stays whatever it was before.
        Intent resultIntent = new Intent();

        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.b();

        // If logging fails, the exception is printed and ignored, so the screen still opens.
        try
        {
            Bundle bundle = new Bundle();
            // The content type is a fixed label followed by the activity's local class name, and
            // the item id is the class name alone; the selection screens log the same event.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "otvorena aktivnost " + getLocalClassName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getLocalClassName());
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        setContentView(R.layout.privacy_policy_screen);

        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        // The bar shows the app name with the icon as its logo. Home is displayed but Up is not
        // enabled, so no menu handling is needed here.
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setLogo(R.drawable.icon_a3_3d_a_s);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.privacy_policy_pager);
        // Uses the framework fragment manager because the legacy FragmentPagerAdapter and
        // PrivacyPolicyFragment work with android.app fragments.
        pagerAdapter = new PrivacyPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // With a single page, only position 0 exists. Selecting it sets the policy heading
                // as the title and clears the body text view.
                switch (position)
                {
                    case 0:
                        titleView.setText(getString(R.string.privacy_policy_title));
                        textView.setText("");
                        break;
                }
            }


            @Override
            public void onPageScrollStateChanged(int state)
            {
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
        });

        titleView = (TextView) findViewById(R.id.privacy_policy_title);
        textView = (TextView) findViewById(R.id.privacy_policy_text);

        Button acceptButton = (Button) findViewById(R.id.privacy_policy_text_accept);
        Button declineButton = (Button) findViewById(R.id.privacy_policy_text_decline);

        acceptButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // The preferences file name is the package name plus
                                                // "_Privacy", opened in private mode. The key
                                                // "Accepted_version" holds the version string from
                                                // resources at the time of acceptance.
                                                SharedPreferences prefs = MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_Privacy", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("Accepted_version", getString(R.string.privacy_policy_version));
                                                // commit writes to storage before it returns, and
                                                // its boolean result is ignored, so the version is
                                                // stored before the activity finishes.
                                                editor.commit();

                                                try
                                                {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "procitana politika");
                                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "procitana politika");
                                                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                                }
                                                catch (Exception ex)
                                                {
                                                    ex.printStackTrace();
                                                }

                                                // The result is set before finish so the caller
                                                // receives it; the intent carries no extras.
                                                Intent resultIntent = new Intent();
                                                setResult(Activity.RESULT_OK, resultIntent);
                                                finish();
                                            }
                                        }
        );

        declineButton.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View v)
                                             {
                                                 // Decline writes no preferences, so any version
                                                 // accepted earlier stays stored.
                                                 try
                                                 {
                                                     Bundle bundle = new Bundle();
                                                     bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "odbijena politika");
                                                     bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "odbijena politika");
                                                     analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                                 }
                                                 catch (Exception ex)
                                                 {
                                                     ex.printStackTrace();
                                                 }

                                                 Intent resultIntent = new Intent();
                                                 // RESULT_CANCELED is the only outcome that tells
                                                 // decline apart from accept or back.
                                                 setResult(Activity.RESULT_CANCELED, resultIntent);
                                                 finish();
                                             }
                                         }
        );
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // These lifecycle overrides only log under a debug tag and change no state.
        Log.d("Jovan: ", "PrivacyPolicyScreen.onPause");
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("Jovan: ", "PrivacyPolicyScreen.onDestroy");
    }


    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("Jovan: ", "PrivacyPolicyScreen.onResume");
    }


    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu)
    {
        // Passes the call to the base class unchanged.
        return super.onPreparePanel(featureId, view, menu);
    }


    /**
     * Supplies the pager's pages; it is created with the framework fragment manager passed from
     * onCreate.
     */
    public class PrivacyPagerAdapter extends FragmentPagerAdapter
    {
        public PrivacyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }


        @Override
        public int getCount()
        {
            // A count of 1 means the pager only asks getItem for position 0.
            return 1;
        }


        @Override
        public Fragment getItem(int position)
        {
            Bundle args;
            Fragment fragment;
            switch (position)
            {
                default:
                    // Every position gets a new PrivacyPolicyFragment with the position stored
                    // under "id"; for the single page that value is 0.
                    fragment = new PrivacyPolicyFragment();
                    args = new Bundle();
                    args.putInt("id", position);
                    fragment.setArguments(args);
                    return fragment;
            }
        }
    }
}
