/*
 * Describes a field by its name plus a map of properties keyed by class, with value-based equality
 * and hashing over both parts so descriptors can serve as map keys.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Builds a descriptor with an empty, immutable property map; it equals any other descriptor
     * with the same name and no properties.
     */
    public static FieldDescriptor withName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final String toString() {
        // Prints only the property values, not their class keys.
        return new StringBuilder("FieldDescriptor{name=").append(this.name).append(", properties=")
                .append(this.properties.values()).append("}").toString();
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal = false;
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) o;
        // A null name throws NullPointerException here and in hashCode.
        if (this.name.equals(fieldDescriptor.name)) {
            equal = this.properties.equals(fieldDescriptor.properties);
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }
}
