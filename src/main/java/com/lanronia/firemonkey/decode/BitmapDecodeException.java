package com.lanronia.firemonkey.decode;

import java.io.IOException;

/**
 * The image could not be decoded: its data is unreadable, or reading it failed.
 */
public final class BitmapDecodeException extends IOException {

    /**
     * Package-private: only the decoders create it, and callers see it as an IOException.
     */
    BitmapDecodeException(String message) {
        super(message);
    }

    BitmapDecodeException(IOException cause) {
        super(cause);
    }
}
