package com.lanronia.firemonkey.medialibrary;

/**
 * Implemented by the host app; called on the main thread.
 */
public interface PhotoActivityResponseListener {
    /**
     * Receives cancellations and failures as well as successes.
     */
    void onResponse(PhotoActivityResponse response);
}
