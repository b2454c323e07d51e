// Stands in for a library listener told of a state change with its Context.
package internal;

import android.content.Context;

public interface ContextListener {
    void onChanged(boolean state, Context context, EventInfo eventInfo);
}
