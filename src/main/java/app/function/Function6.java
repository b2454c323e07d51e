/*
 * Generic interface over six parameter types and a result type, declaring no methods.
 */
package app.function;

public interface Function6<P1, P2, P3, P4, P5, P6, R> {
}
