// Stands in for a kotlinx.coroutines handler class that R8 merged with others, told apart by id.
package internal;

public final class CaseHandler {
    public final int id;

    public CaseHandler(int id) {
        this.id = id;
    }
}
