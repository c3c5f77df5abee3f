/*
 * Stores photos as JPEG entries in the media store's external images, under the Pictures relative
 * path. createFile inserts an empty entry and returns its content URI. saveFile inserts an entry
 * the same way and then writes the bytes through the content resolver. deleteFile removes an entry
 * by its URI.
 */
package com.lanronia.firemonkey.medialibrary;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scoped storage: each photo is an entry in MediaStore.Images, already a shareable content URI
 * that the media store indexes, so sharing and scanning keep the base defaults.
 */
@RequiresApi(Build.VERSION_CODES.Q)
final class PhotoStorageApi29Impl extends PhotoStorage {

    PhotoStorageApi29Impl(Context context) {
        super(context);
    }

    @Override
    protected Uri createFile(String fileName) throws IOException {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        // insert returns null when the provider creates no row; that case becomes an IOException,
        // so callers get either a URI or an error.
        final Uri uri =
            getContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        if (uri == null) {
            throw new IOException("The media store did not create " + fileName);
        }
        return uri;
    }

    @Override
    protected Uri saveFile(String fileName, byte[] data) throws IOException {
        final Uri uri = createFile(fileName);
        // The try-with-resources closes the stream even when write throws, and that IOException
        // reaches the caller.
        try (OutputStream outputStream = getContext().getContentResolver().openOutputStream(uri)) {
            if (outputStream == null) {
                throw new FileNotFoundException("No output stream for " + uri);
            }
            outputStream.write(data);
        }
        return uri;
    }

    @Override
    void deleteFile(Uri uri) {
        // The returned count of deleted rows is ignored, so a URI with no row is passed over
        // quietly.
        getContext().getContentResolver().delete(uri, null, null);
    }
}
