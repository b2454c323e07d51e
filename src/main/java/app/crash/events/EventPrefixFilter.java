/*
 * Accepts every file name that starts with the event prefix, including fatal events whose names
 * end in an underscore.
 */
package app.crash.events;

import java.io.File;
import java.io.FilenameFilter;

public final class EventPrefixFilter implements FilenameFilter {
  public static final EventPrefixFilter INSTANCE = new EventPrefixFilter();

  @Override
  public boolean accept(File dir, String name) {
    return name.startsWith(EventStore.EVENT_FILE_NAME_PREFIX);
  }
}
