/*
 * Sets an intent's data to the base URI plus the widget id as a path segment.
 */
package app.widget;

import android.content.Intent;
import android.net.Uri;

public final class WidgetIntents {
	public static void attachWidgetUri(int id, Uri baseUri, Intent intent) {
	  intent.setData(Uri.withAppendedPath(baseUri, String.valueOf(id)));

	}
}
