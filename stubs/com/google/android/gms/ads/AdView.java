// Stand-in for Google Mobile Ads' banner AdView: a ViewGroup that is never served an ad, so stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
  private AdSize adSize;
  private String adUnitId;

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdSize getAdSize() {
    return adSize;
  }

  /** Size and unit can be set once, as in the SDK. */
  public void setAdSize(AdSize adSize) {
    if (this.adSize != null) {
      throw new IllegalStateException("The ad size can only be set once on AdView.");
    }
    this.adSize = adSize;
  }

  public void setAdUnitId(String adUnitId) {
    if (this.adUnitId != null) {
      throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
    }
    this.adUnitId = adUnitId;
  }

  /**
   * Refuses a banner without ad size or ad unit, as the SDK does. Else nothing is served: the
   * load ends with no fill and the view stays empty.
   */
  public void loadAd(AdRequest request) {
    if (adSize == null || adUnitId == null) {
      throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
    }
    Log.d("Ads", "Banner " + adUnitId + ": no fill.");
  }

  /**
   * The SDK's AdView measures an empty banner to its ad size, 320 x 50 dp for BANNER.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Empty, so it takes no room unless its layout gives it some.
    setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
  }

  /**
   * Children are never laid out here; the SDK centres its child.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
  }
}
