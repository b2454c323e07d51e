// Stands in for a keyset storage bound to a Context.
package app.crypto;

import android.content.Context;

public final class ContextStorage {
    public final Context context;

    public ContextStorage(Context context) {
        this.context = context;
    }
}
