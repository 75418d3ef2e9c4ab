// Stand-in for the Google Drive Android API's MetadataChangeSet (com.google.android.gms.drive),
// which is not served here. The stand-in Drive keeps the title as the item's name; a folder on
// disk has no place for the MIME type or the star, so those are taken and not kept.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    public static final class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }
}
