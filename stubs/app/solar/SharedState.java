// Stands in for a Play services shared flag state object.
package app.solar;

public final class SharedState {
}
