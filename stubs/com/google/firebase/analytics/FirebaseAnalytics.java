// Stand-in for Firebase Analytics: each event goes to android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

  public static FirebaseAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  /** The app calls this after getInstance; nothing to do here. */
  public void b() {
  }

  public void logEvent(String name, Bundle params) {
    Log.i("FirebaseAnalytics", name + " " + params);
  }

  public static final class Param {
    public static final String CONTENT_TYPE = "content_type";
    public static final String ITEM_ID = "item_id";
    public static final String GROUP_ID = "group_id";
  }

  public static final class Event {
    public static final String VIEW_ITEM = "view_item";
    public static final String SELECT_CONTENT = "select_content";
    public static final String JOIN_GROUP = "join_group";
  }
}
