package com.lanronia.firemonkey.medialibrary;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Legacy storage: plain files in the public Pictures directory, indexed by the media scanner.
 */
final class PhotoStorageApi8Impl extends PhotoStorage {

    PhotoStorageApi8Impl(Context context) {
        super(context);
    }

    /**
     * isDirectory comes first because mkdirs answers false for a directory that already exists.
     */
    private static File getDirectory() throws IOException {
        final File directory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        return directory;
    }

    @Override
    protected Uri createFile(String fileName) throws IOException {
        final File file = new File(getDirectory(), fileName);
        // createNewFile refuses an existing name, so an earlier photo is never overwritten here.
        if (!file.createNewFile()) {
            throw new IOException(file + " already exists");
        }
        return Uri.fromFile(file);
    }

    @Override
    protected Uri saveFile(String fileName, byte[] data) throws IOException {
        // Unlike createFile, this overwrites a file of the same name.
        final File file = new File(getDirectory(), fileName);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(data);
        }
        return Uri.fromFile(file);
    }

    /**
     * From API 24 a file:// URI can't be handed to another app, so the host app's FileProvider
     * shares the file.
     */
    @Override
    Uri createShareableUri(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider",
                new File(uri.getPath()));
        }
        return super.createShareableUri(uri);
    }

    @Override
    void scanFile(Uri uri) {
        // The scan is not waited for: with a null callback its result goes unreported.
        MediaScannerConnection.scanFile(
            getContext(),
            new String[]{uri.getPath()},
            new String[]{"image/jpeg"},
            null);
    }

    @Override
    void deleteFile(Uri uri) {
        // Nothing is left to report a failure to; a file that stays is only disk space.
        new File(uri.getPath()).delete();
    }
}
