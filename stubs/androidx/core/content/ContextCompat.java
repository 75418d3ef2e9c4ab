// Stand-in for androidx.core.content.ContextCompat (androidx.core:core), which taptargetview
// calls at run time. The real AAR's resources clash with the support library's own copies
// (support-compat 28), so only the member taptargetview calls is given here.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /** The colour of a resource, resolved against the context's theme. */
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }
}
