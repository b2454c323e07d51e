// Stand-in for Firebase Crashlytics: keys, messages and non-fatal exceptions go to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Only writes keys, messages and exceptions to logcat, unlike Crashlytics, which uploads them with
 * crash reports.
 */
public final class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCustomKey(String key, boolean value) {
    Log.i("CrashLog", key + " = " + value);
  }

  public void setCustomKey(String key, String value) {
    Log.i("CrashLog", key + " = " + value);
  }

  public void log(String message) {
    Log.i("CrashLog", message);
  }

  public void recordException(Throwable throwable) {
    Log.w("CrashLog", "Non-fatal", throwable);
  }
}
