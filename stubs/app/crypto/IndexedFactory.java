// Stands in for a library's indexed factory: R8 merged several lambdas into one class told apart by id.
package app.crypto;

public final class IndexedFactory {
    public final int id;

    public IndexedFactory(int id) {
        this.id = id;
    }
}
