// Stands in for a kotlinx.coroutines lambda class that R8 merged with others, told apart by id.
package internal;

public final class CaseAction {
    public final int id;

    public CaseAction(int id) {
        this.id = id;
    }
}
