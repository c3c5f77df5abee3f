package com.lanronia.firemonkey.decode;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the image behind a content:// or file:// URI through the params' context.
 */
final class UriBitmapDecodeRequest extends BitmapDecodeRequest {

    private final Uri uri;

    UriBitmapDecodeRequest(Uri uri, BitmapDecodeRequestParams params) {
        super(params);
        this.uri = uri;
    }

    /**
     * Never returns null; a missing stream is reported as an exception instead.
     */
    @Override
    InputStream createInputStream() throws IOException {
        final InputStream inputStream =
            getParams().getContext().getContentResolver().openInputStream(uri);
        // ContentResolver answers null when the provider crashed.
        if (inputStream == null) {
            // A FileNotFoundException keeps this an IOException like any other unreadable source.
            throw new FileNotFoundException("No input stream for " + uri);
        }
        return inputStream;
    }
}
