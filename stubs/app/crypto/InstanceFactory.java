// Stands in for a library supplier interface: obtainInstance, which also answers as the ValueSource value.
package app.crypto;

import app.solar.ValueSource;

public interface InstanceFactory extends ValueSource {
    Object obtainInstance();

    default Object getValue() {
        return obtainInstance();
    }
}
