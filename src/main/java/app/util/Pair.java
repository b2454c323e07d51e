package app.util;

/**
 * An immutable pair whose equality and hash combine both elements, with null allowed in either.
 */
public final class Pair<F, S> {
    public final S second;
    public final F first;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Both elements must match for the pairs to be equal. The instanceof check makes a null
        // argument unequal.
        if (Equality.areEqual(pair.first, this.first)) {
            equal = Equality.areEqual(pair.second, this.second);
        }
        return equal;
    }

    @Override
    public final String toString() {
        // Writes the elements separated by a space, e.g. Pair{a b}.
        StringBuilder a = new StringBuilder("Pair{");
        a.append(this.first);
        a.append(" ");
        a.append(this.second);
        a.append("}");
        return a.toString();
    }

    @Override
    public final int hashCode() {
        int i = 0;
        F f = this.first;
        int hashCode = f == null ? 0 : f.hashCode();
        S s = this.second;
        if (s != null) {
            i = s.hashCode();
        }
        // XOR with nulls counted as 0 means swapped pairs, such as (a, b) and (b, a), share one
        // hash, and so does any pair whose two elements have equal hashes.
        return i ^ hashCode;
    }
}
