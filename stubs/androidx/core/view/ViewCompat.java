// Stand-in for androidx.core.view.ViewCompat (androidx.core:core), which taptargetview calls at
// run time. The real AAR's resources clash with the support library's own copies (support-compat
// 28), so only the member taptargetview calls is given here.
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    /** Whether the view has been through at least one layout since it was last attached. */
    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
