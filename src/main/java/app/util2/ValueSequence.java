/*
 * Holds a start value, a length and a Transform that maps one int to another. The offset is always
 * 0, and position, which starts at 0, is the only field that can change.
 */
package app.util2;

public final class ValueSequence {
    public final int start;
    public final int offset;
    public final int length;
    public final Transform transform;
    public int position = 0;

    public ValueSequence(int start, int length, Transform transform) {
        this.start = start;
        this.offset = 0;
        this.length = length;
        this.transform = transform;
    }

    public interface Transform {
        int apply(int value);
    }
}
