// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private final int mTypeFilter;

    private AutocompleteFilter(int typeFilter) {
        mTypeFilter = typeFilter;
    }

    public static final class Builder {
        private int mTypeFilter;

        /**
         * Stored but never read, so no predictions are filtered.
         */
        public Builder setTypeFilter(int typeFilter) {
            mTypeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(mTypeFilter);
        }
    }
}
