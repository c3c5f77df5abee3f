/*
 * Pairs decode parameters with a source of image bytes, and create rejects null arguments before
 * building the Uri-backed kind.
 */
package com.lanronia.firemonkey.decode;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public abstract class BitmapDecodeRequest {

    private final BitmapDecodeRequestParams params;

    BitmapDecodeRequest(BitmapDecodeRequestParams params) {
        this.params = params;
    }

    BitmapDecodeRequestParams getParams() {
        return params;
    }

    /**
     * BitmapDecoder.decode opens the stream through this once per call and closes it when decoding
     * ends.
     */
    abstract InputStream createInputStream() throws IOException;

    public static BitmapDecodeRequest create(Uri uri, BitmapDecodeRequestParams params) {
        Objects.requireNonNull(uri, "uri");
        Objects.requireNonNull(params, "params");
        return new UriBitmapDecodeRequest(uri, params);
    }
}
