/*
 * Abstract access to photo storage. create picks an implementation from the API level and storage
 * mode, and the shared code here generates file names for new captures and saves. Subclasses
 * supply creating, writing and deleting, while scanFile by default does nothing and
 * createShareableUri returns the Uri unchanged unless overridden.
 */
package com.lanronia.firemonkey.medialibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

abstract class PhotoStorage {

    private final Context context;

    PhotoStorage(Context context) {
        Objects.requireNonNull(context, "context");
        this.context = context.getApplicationContext();
    }

    protected final Context getContext() {
        return context;
    }

    static PhotoStorage create(Context context) {
        // On API 29 and later, an app still using legacy external storage gets the same
        // implementation as older versions; any other gets the API 29 one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.isExternalStorageLegacy()) {
                return new PhotoStorageApi8Impl(context);
            }
            return new PhotoStorageApi29Impl(context);
        }
        // Fall back to the old impl for older API versions
        return new PhotoStorageApi8Impl(context);
    }

    final Uri createFile() throws IOException {
        return createFile(createFileName());
    }

    private static String createFileName() {
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        final String date =
            new SimpleDateFormat(
                "yyyyMMdd",
                Locale.US)
                .format(
                    new Date());

        // Uptime modulo 1,000,000 with no padding: 12,345,678 ms gives 345678, and 5,000,042 ms
        // gives 42, producing names like IMG_yyyyMMdd_345678.jpg.
        final long timestamp =
            SystemClock.uptimeMillis() % 1000000L;

        return "IMG_" +
            date +
            "_" +
            timestamp +
            ".jpg";
    }

    Uri createShareableUri(Uri uri) {
        Objects.requireNonNull(uri, "uri");
        return uri;
    }

    protected abstract Uri createFile(String fileName) throws IOException;

    final Uri saveFile(byte[] data) throws IOException {
        Objects.requireNonNull(data, "data");
        return saveFile(createFileName(), data);
    }

    protected abstract Uri saveFile(String fileName, byte[] data) throws IOException;

    void scanFile(Uri uri) {
    }

    abstract void deleteFile(Uri uri);
}
