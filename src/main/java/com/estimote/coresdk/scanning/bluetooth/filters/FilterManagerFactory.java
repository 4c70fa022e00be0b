package com.estimote.coresdk.scanning.bluetooth.filters;

import android.os.Build;

public class FilterManagerFactory {

    /**
     * Prepare filter manager corresponding to SDK version.
     * For Android 5.0 (Lollipop) and newer we will use Google Scan Filters.
     * For older versions a filter manager that creates no filters is returned.
     * @param sdkVersion Version of the OS we are running on
     * @param filterFactory Provides packet filters
     * @return Filter manager.
     */
    public FilterManager getFilterManagerForAndroidVersion(int sdkVersion, FilterFactory filterFactory) {
        // Scan filters need API 21. Below that, every filter request is dropped and an empty list
        // is returned.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopFilterManager(filterFactory);
        } else {
            return new JellybeanFilterManager();
        }
    }

    /**
     * Return filter manager that does nothing.
     */
    public FilterManager getDummyFilterManager() {
        // Returned regardless of OS version, so it never produces scan filters.
        return new JellybeanFilterManager();
    }
}
