/*
 * Shows a banner ad inside a preference row, hiding the row when billing is unavailable or when
 * eigenValue is set in WidgetPrefs. A single AdView kept in the static AdManager.adView is
 * created, sized and loaded on first use and then reused. Later rows detach it from its old parent
 * before adding it to their own view. The ad unit id comes from a layout attribute or, failing
 * that, a string resource.
 */
package vm.worldclockanalogwidget.light;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import vm.worldclockanalogwidget.light.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.WidgetPrefs;

import ads.AdManager;

public class AdPreference extends Preference {

    /**
     * Set by every constructor; the attribute-based constructors set it through readAttributes.
     */
    public String adUnitId;

    public AdPreference(Context context) {
        super(context);
        adUnitId = MyApplication.appContext.getString(R.string.banner_ad_unit_id_c);
    }

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AdPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Index 0 of R.styleable.AdPreference is the ad unit id. When that attribute is absent, the
     * banner_ad_unit_id_c string is used, so adUnitId is non-null after this runs.
     */
    public final void readAttributes(AttributeSet attrs) {
        TypedArray attributes = MyApplication.appContext.obtainStyledAttributes(attrs, R.styleable.AdPreference);
        adUnitId = attributes.getString(R.styleable.AdPreference_adUnitId);
        if (adUnitId == null) {
            adUnitId = MyApplication.appContext.getString(R.string.banner_ad_unit_id_c);
        }
        attributes.recycle();
    }

    /**
     * Any failure while building the ad, such as a context that is not an Activity or a row view
     * that is not a LinearLayout, is caught and printed, and the plain row view is returned.
     */
    @Override
    public final View onCreateView(final ViewGroup parent) {

        View view = super.onCreateView(parent);

        // Hides the row unless billing is available and eigenValue is false; only that case
        // reaches the ad code.
        if ((WidgetPrefs.billingAvailable && WidgetPrefs.eigenValue) || !WidgetPrefs.billingAvailable){
            view.setVisibility(View.GONE);
            return view;
        }

        try {

            Activity activity = (Activity) getContext();

            // A request is built and loaded only when the shared AdView is first created; reused
            // rows keep the ad already loaded.
            if (AdManager.adView == null) {

                AdManager.adView = new AdView(activity);

                //get the ad size
                AdSize adSize = AdSize.BANNER;

                //set the ad size
                AdManager.adView.setAdSize(adSize);

                //set the ad unit ID
                if (adUnitId == null) {
                    // Not reached: every constructor sets adUnitId.
                    return null;
                }

                AdManager.adView.setAdUnitId(adUnitId);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();

                //load ad
                AdManager.adView.loadAd(adRequest);
            } else {
                // An Android view can have only one parent, so the shared AdView is removed from
                // its previous row before being added below.
                if (AdManager.adView.getParent() != null) {
                    ((ViewGroup) AdManager.adView.getParent()).removeView(AdManager.adView);
                }
            }

            if (WidgetPrefs.billingAvailable && !WidgetPrefs.eigenValue) {
                LinearLayout linearLayout = (LinearLayout) view;
                linearLayout.addView(AdManager.adView);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return view;

    }

}
