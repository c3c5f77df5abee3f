/*
 * Stand-in for androidx.core's ContextCompat, which no registry reachable here serves; written from
 * this library's one call. It compiles with the library and is left out of its jar: the host app
 * brings the real androidx.core.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * An Executor that runs each task on the context's main looper.
     */
    public static Executor getMainExecutor(Context context) {
        // A refused post is silently dropped here; androidx throws RejectedExecutionException.
        return new Handler(context.getMainLooper())::post;
    }
}
