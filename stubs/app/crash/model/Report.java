// Stands in for the crash reporter's report model; only the session event type is named.
package app.crash.model;

public final class Report {
    public static final class Session {
        public static final class Event {
        }
    }
}
