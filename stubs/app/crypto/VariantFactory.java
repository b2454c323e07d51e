// Stands in for a library factory chosen by variant: R8 merged several lambdas into one class told apart by id.
package app.crypto;

public final class VariantFactory {
    public final int id;

    public VariantFactory(int id) {
        this.id = id;
    }
}
