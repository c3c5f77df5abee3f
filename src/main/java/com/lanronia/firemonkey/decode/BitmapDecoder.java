/*
 * Decodes a request's stream into a Bitmap, using ImageDecoder-based decoding on API 28 and later
 * and BitmapFactory-based decoding before that. The stream is wrapped in an
 * ExceptionCatchingSource and then buffered, so a read failure recorded during decoding is raised
 * afterwards as a BitmapDecodeException, even if the decoder returned normally. fitSize scales a
 * width and height down so they fit within a maximum size.
 */
package com.lanronia.firemonkey.decode;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okio.BufferedSource;
import okio.Okio;

public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    public static Bitmap decode(BitmapDecodeRequest request) throws IOException {
        Objects.requireNonNull(request, "request");

        final InputStream inputStream = request.createInputStream();

        final ExceptionCatchingSource exceptionCatchingSource =
            new ExceptionCatchingSource(
                Okio.source(inputStream));

        // Closing the buffered source also closes the wrapper and the request's InputStream,
        // whether decoding returns or throws.
        try (BufferedSource bufferedSource =
                 Okio.buffer(
                     exceptionCatchingSource)) {

            final Bitmap bitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? ImageDecoderBitmapDecoder.decode(request, bufferedSource)
                : BitmapFactoryBitmapDecoder.decode(request, bufferedSource);

            IOException caughtException =
                exceptionCatchingSource.getCaughtException();

            if (caughtException != null) {
                throw new BitmapDecodeException(
                    caughtException);
            }

            return bitmap;
        }
    }

    /**
     * The size that fits inside the maximum with the aspect ratio kept; never larger than the
     * image.
     */
    static Size fitSize(int width, int height, Size maximumSize) {
        // Example: 4000x3000 into 1000x1000 gives scale min(1, 0.25, 0.333) = 0.25, so the result
        // is 1000x750; an image already within the maximum keeps scale 1.
        final double scale = Math.min(1.0, Math.min(
            (double) maximumSize.getWidth() / width,
            (double) maximumSize.getHeight() / height));
        // A side that rounds to 0 is raised to 1.
        return new Size(
            Math.max(1, (int) Math.round(width * scale)),
            Math.max(1, (int) Math.round(height * scale)));
    }
}
