// Stands in for Kotlin's (Object) -> Boolean predicate.
package app.crypto;

public interface ItemPredicate {
    boolean matches(Object item);
}
