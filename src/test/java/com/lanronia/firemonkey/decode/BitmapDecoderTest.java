package com.lanronia.firemonkey.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Encodes a blank bitmap as a JPEG at quality 90, so only the size of the decoded image
     * matters.
     */
    private static byte[] jpeg(int width, int height) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Each call makes a new temp file, so tests never share image data.
     */
    private Uri file(byte[] data) throws IOException {
        final File file = File.createTempFile("image", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Uri.fromFile(file);
    }

    private BitmapDecodeRequest request(Uri uri, Size maximumSize) {
        return BitmapDecodeRequest.create(uri,
            BitmapDecodeRequestParams.newBuilder(context).setMaximumSize(maximumSize).build());
    }

    /**
     * Compares "WxH" strings, so a failure shows both dimensions at once.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void decodesFileUriToFitMaximumSizeKeepingAspectRatio() throws IOException {
        // 400x200 into 100x100: the width limits, so both sides are halved twice, to 100x50.
        assertSize(100, 50, BitmapDecoder.decode(request(file(jpeg(400, 200)), new Size(100, 100))));
    }

    @Test
    public void keepsSizeWithoutMaximumAndNeverScalesUp() throws IOException {
        final Uri uri = file(jpeg(40, 20));
        assertSize(40, 20, BitmapDecoder.decode(request(uri, null)));
        // A maximum larger than the image gives the original 40x20, not an enlarged copy.
        assertSize(40, 20, BitmapDecoder.decode(request(uri, new Size(400, 400))));
    }

    @Test
    public void failsOnUnreadableBytes() throws IOException {
        final Uri uri = file("not an image".getBytes(StandardCharsets.US_ASCII));
        assertThrows(IOException.class, () -> BitmapDecoder.decode(request(uri, null)));
    }

    /**
     * createInputStream is overridden with a stream that throws partway through the JPEG, and the
     * decode must surface this as an IOException.
     */
    @Test
    public void failsWhenTheStreamFailsPartway() {
        final byte[] data = jpeg(40, 20);
        final BitmapDecodeRequest request = new BitmapDecodeRequest(
            BitmapDecodeRequestParams.newBuilder(context).build()) {
            @Override
            InputStream createInputStream() {
                return new InputStream() {
                    private int position;

                    @Override
                    public int read() throws IOException {
                        // The first data.length / 2 bytes are served, each masked to 0..255 as
                        // InputStream.read requires, before the failure.
                        if (position == data.length / 2) {
                            throw new IOException("connection lost");
                        }
                        return data[position++] & 0xff;
                    }
                };
            }
        };
        assertThrows(IOException.class, () -> BitmapDecoder.decode(request));
    }

    @Test
    public void bitmapFactoryDecoderFitsMaximumSizeAndFailsOnUnreadableBytes() throws IOException {
        // 300x600 into 50x50: the height limits, so the result is 25x50; the decoder gets a
        // buffered Okio source over the request's own stream.
        final BitmapDecodeRequest image = request(file(jpeg(300, 600)), new Size(50, 50));
        assertSize(25, 50, BitmapFactoryBitmapDecoder.decode(
            image, Okio.buffer(Okio.source(image.createInputStream()))));

        final BitmapDecodeRequest unreadable =
            request(file("not an image".getBytes(StandardCharsets.US_ASCII)), new Size(50, 50));
        // On unreadable bytes this decoder throws its own BitmapDecodeException, not just any
        // IOException.
        assertThrows(BitmapDecodeException.class, () -> BitmapFactoryBitmapDecoder.decode(
            unreadable, Okio.buffer(Okio.source(unreadable.createInputStream()))));
    }
}
