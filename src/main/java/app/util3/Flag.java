/*
 * A single boolean query for whether a condition is set.
 */
package app.util3;

public interface Flag {
  boolean isSet();
}
