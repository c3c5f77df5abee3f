/*
 * Decodes with ImageDecoder on API 28 and later. The whole source is read into memory, and the
 * header listener chooses a software allocator and, when a maximum is set, a target size fitted to
 * the image's own size.
 */
package com.lanronia.firemonkey.decode;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Size;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.ByteBuffer;

import okio.BufferedSource;

@RequiresApi(Build.VERSION_CODES.P)
final class ImageDecoderBitmapDecoder {

    private ImageDecoderBitmapDecoder() {
    }

    static Bitmap decode(BitmapDecodeRequest request, BufferedSource source) throws IOException {
        final Size maximumSize = request.getParams().getMaximumSize();
        final ImageDecoder.Source imageSource =
            ImageDecoder.createSource(
                ByteBuffer.wrap(source.readByteArray()));

        // The listener runs after the header is parsed and before pixels are decoded, so info
        // holds the original size; decode failures come out as IOExceptions.
        return ImageDecoder.decodeBitmap(imageSource, (decoder, info, src) -> {
            // A software bitmap, so the host can read its pixels.
            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
            if (maximumSize != null) {
                final Size targetSize =
                    BitmapDecoder.fitSize(
                        info.getSize().getWidth(),
                        info.getSize().getHeight(),
                        maximumSize);
                decoder.setTargetSize(targetSize.getWidth(), targetSize.getHeight());
            }
        });
    }
}
