// Stands in for a transport runtime schema descriptor.
package schema;

public final class Descriptor {
}
