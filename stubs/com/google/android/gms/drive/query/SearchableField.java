// Stand-in for the Google Drive Android API's SearchableField (com.google.android.gms.drive.query),
// which is not served here: the metadata fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {

    public static final SearchableField<String> TITLE = new SearchableField<String>() {
        @Override
        String valueOf(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    abstract T valueOf(Metadata metadata);
}
