/*
 * Decodes an image from an Okio source with BitmapFactory, fitting it within the request's maximum
 * size when one is set. With a maximum, a bounds-only pass over a peek gives the original size, a
 * power-of-two sample size shrinks the decode, and a final scale reaches the exact target. Without
 * a maximum the stream is decoded as is.
 */
package com.lanronia.firemonkey.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import java.io.IOException;

import okio.BufferedSource;

final class BitmapFactoryBitmapDecoder {

    private BitmapFactoryBitmapDecoder() {
    }

    static Bitmap decode(BitmapDecodeRequest request, BufferedSource source) throws IOException {
        final Size maximumSize = request.getParams().getMaximumSize();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Size targetSize = null;

        if (maximumSize != null) {
            // The bounds are read from a peek, so the source itself is still read only once.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(source.peek().inputStream(), null, options);
            options.inJustDecodeBounds = false;
            // Zero or negative bounds mean the header could not be read; targetSize stays null and
            // the full decode below reports the failure.
            if (options.outWidth > 0 && options.outHeight > 0) {
                targetSize = BitmapDecoder.fitSize(options.outWidth, options.outHeight, maximumSize);
                // For a 400x200 image and a 100x50 target, the loop doubles the sample size to 2,
                // then 4, and stops before 8, since 400/8 = 50 is under 100; the decode then comes
                // out at exactly 100x50 and needs no scaling.
                options.inSampleSize = 1;
                // The largest power of two that keeps the decoded bitmap at least the target size.
                while (options.outWidth / (options.inSampleSize * 2) >= targetSize.getWidth()
                    && options.outHeight / (options.inSampleSize * 2) >= targetSize.getHeight()) {
                    options.inSampleSize *= 2;
                }
            }
        }

        final Bitmap bitmap = BitmapFactory.decodeStream(source.inputStream(), null, options);
        if (bitmap == null) {
            throw new BitmapDecodeException("The image data cannot be decoded");
        }
        // For a 300x600 image and a 25x50 target, the sample size ends at 8, so the decode is
        // about 37x75 and is scaled down here.
        if (targetSize == null
            || (bitmap.getWidth() == targetSize.getWidth()
            && bitmap.getHeight() == targetSize.getHeight())) {
            return bitmap;
        }

        final Bitmap scaledBitmap =
            Bitmap.createScaledBitmap(bitmap, targetSize.getWidth(), targetSize.getHeight(), true);
        // createScaledBitmap can hand back the same bitmap, and recycling it then would recycle
        // the result.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }
}
