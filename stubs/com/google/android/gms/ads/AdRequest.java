// Stand-in for Google Mobile Ads' AdRequest and its Builder (no targeting is set by the app).
package com.google.android.gms.ads;

public class AdRequest {
  public AdRequest(Builder builder) {
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest(this);
    }
  }
}
