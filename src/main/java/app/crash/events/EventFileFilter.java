/*
 * Accepts file names that start with the event prefix and do not end in an underscore, which
 * leaves out events written as fatal.
 */
package app.crash.events;

import java.io.File;
import java.io.FilenameFilter;

public final class EventFileFilter implements FilenameFilter {
  public static final EventFileFilter INSTANCE = new EventFileFilter();

  @Override
  public boolean accept(File dir, String name) {
    return name.startsWith(EventStore.EVENT_FILE_NAME_PREFIX) && !name.endsWith("_");
  }
}
