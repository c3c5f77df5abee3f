/*
 * Stand-in for androidx.core's FileProvider, which no registry reachable here serves; written from
 * this library's one call. It compiles with the library and is left out of its jar: the host app
 * brings the real androidx.core and declares the provider.
 */
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileProvider {

    private FileProvider() {
    }

    /**
     * A content URI of the given authority whose path is the file's absolute path.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike androidx, no configured-root mapping, and no IllegalArgumentException for files
        // outside roots.
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(authority)
            .path(file.getAbsolutePath())
            .build();
    }
}
