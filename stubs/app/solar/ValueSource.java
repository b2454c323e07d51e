// Stands in for a library supplier interface: one value on request.
package app.solar;

public interface ValueSource {
    Object getValue();
}
