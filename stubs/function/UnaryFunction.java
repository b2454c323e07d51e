// Stands in for Kotlin's Function1; like Function6 it declares no method.
package function;

public interface UnaryFunction {
}
