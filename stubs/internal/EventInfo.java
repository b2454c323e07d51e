// Stands in for library event details handed to a ContextListener.
package internal;

public final class EventInfo {
}
