// Stand-in for Google Mobile Ads' banner AdView: a ViewGroup that is never served an ad, so stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
  private String adUnitId;

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdSize(AdSize adSize) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /** Nothing is served: the load ends with no fill and the view stays empty. */
  public void loadAd(AdRequest request) {
    Log.d("Ads", "Banner " + adUnitId + ": no fill.");
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Empty, so it takes no room unless its layout gives it some.
    setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
  }
}
