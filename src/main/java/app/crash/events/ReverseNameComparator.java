/*
 * Orders files by name in descending lexicographic order by swapping the operands of
 * String.compareTo.
 */
package app.crash.events;

import java.io.File;
import java.util.Comparator;

public final class ReverseNameComparator implements Comparator<File> {
  public static final ReverseNameComparator INSTANCE = new ReverseNameComparator();

  @Override
  public int compare(File o1, File o2) {
    return o2.getName().compareTo(o1.getName());
  }
}
