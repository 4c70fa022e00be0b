/*
 * Shared base for the scan-record parsers. parse runs the subclass's tryParse and hands any
 * non-null result, with the record's timestamp, to the listener. It then reports whether that
 * happened. The RSSI cache is only held here for subclasses, and both fields can be replaced
 * through the setters.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;

public abstract class AbstractParser<T> implements Parser {

    public RssiCache rssiCache;
    public Listener<T> listener;

    public interface Listener<T> {
        void onParsed(T result, long timestampMillis);
    }

    public AbstractParser(RssiCache rssiCache, Listener<T> listener) {
        this.rssiCache = rssiCache;
        this.listener = listener;
    }

    /**
     * Returns true only when a result was delivered. A null result, a null listener, or any
     * exception thrown inside tryParse or the listener gives false, and an exception is logged.
     */
    @Override
    public boolean parse(UnparsedScanRecord scanRecord) {
        try {
            T parsedResult = tryParse(scanRecord);
            if (parsedResult != null && listener != null) {
                listener.onParsed(parsedResult, scanRecord.timestamp);
                return true;
            }
        } catch (Exception e) {
            L.e("Unable to parse scan record: " + e.getMessage());
        }
        return false;
    }

    protected abstract T tryParse(UnparsedScanRecord scanRecord);

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setRssiCache(RssiCache rssiCache) {
        this.rssiCache = rssiCache;
    }
}
