/*
 * Wraps an Okio Source and records an IOException thrown by read before rethrowing it, so a caller
 * can check afterwards whether a read failed, even if that failure was handled further up.
 */
package com.lanronia.firemonkey.decode;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

final class ExceptionCatchingSource extends ForwardingSource {

    private IOException caughtException;

    ExceptionCatchingSource(Source delegate) {
        super(delegate);
    }

    IOException getCaughtException() {
        return caughtException;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        try {
            return super.read(sink, byteCount);
        } catch (IOException e) {
            caughtException = e;
            throw e;
        }
    }
}
