/*
 * Holds an unmodifiable view of a list of scan filters. The view does not copy the list, so later
 * changes to the passed list still show through getFilters().
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

public class FilterList {

    private final List<ScanFilter> filters;

    public FilterList() {
        this.filters = Collections.emptyList();
    }

    public FilterList(List<ScanFilter> filters) {
        this.filters = Collections.unmodifiableList(filters);
    }

    public List<ScanFilter> getFilters() {
        return filters;
    }
}
