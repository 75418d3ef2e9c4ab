// Stand-in for the Google Drive Android API's query Filter (com.google.android.gms.drive.query),
// which is not served here: a condition on an item's metadata.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
