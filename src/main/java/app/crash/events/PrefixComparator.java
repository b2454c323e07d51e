/*
 * Orders files by the first PREFIX_LENGTH characters of their names, so zero-padded event numbers
 * sort oldest first and the fatal underscore is ignored.
 */
package app.crash.events;

import java.io.File;
import java.util.Comparator;

public final class PrefixComparator implements Comparator<File> {
  public static final PrefixComparator INSTANCE = new PrefixComparator();

  @Override
  public int compare(File o1, File o2) {
    String name1 = o1.getName().substring(0, EventStore.PREFIX_LENGTH);
    String name2 = o2.getName().substring(0, EventStore.PREFIX_LENGTH);
    return name1.compareTo(name2);
  }
}
