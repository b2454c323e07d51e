// Stands in for the holder of the Play services shared flag state.
package app.solar;

public final class SharedStates {
    public static final SharedState instance = new SharedState();
}
