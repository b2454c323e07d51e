// Stands in for a library factory chosen by selector: R8 merged several lambdas into one class told apart by id.
package app.crypto;

public final class SelectorFactory {
    public final int id;

    public SelectorFactory(int id) {
        this.id = id;
    }
}
