// Stand-in for the Google Drive Android API's Query (com.google.android.gms.drive.query), which is
// not served here: items match when they pass every filter added.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    public boolean matches(Metadata metadata) {
        for (Filter filter : filters) {
            if (!filter.matches(metadata)) {
                return false;
            }
        }
        return true;
    }
}
