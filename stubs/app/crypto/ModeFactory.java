// Stands in for a library factory chosen by mode: R8 merged several lambdas into one class told apart by id.
package app.crypto;

public final class ModeFactory {
    public final int id;

    public ModeFactory(int id) {
        this.id = id;
    }
}
