package com.lanronia.firemonkey.medialibrary;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Objects;

/**
 * Immutable outcome of one request: a success, a failure with its error, or a cancellation.
 */
public final class PhotoActivityResponse {

    private final PhotoActivityRequestKind kind;
    private final boolean cancelled;
    @Nullable
    private final Bitmap bitmap;
    @Nullable
    private final IOException error;

    private PhotoActivityResponse(PhotoActivityRequestKind kind,
                                  boolean cancelled,
                                  @Nullable Bitmap bitmap,
                                  @Nullable IOException error) {
        // Every response names its kind, so one listener can serve all three requests.
        Objects.requireNonNull(kind, "kind");
        this.kind = kind;
        // The factories are the only way in, so a response is never both cancelled and failed.
        this.cancelled = cancelled;
        this.bitmap = bitmap;
        this.error = error;
    }

    /**
     * The bitmap is null for a saved photo.
     */
    static PhotoActivityResponse forSuccess(PhotoActivityRequestKind kind, @Nullable Bitmap bitmap) {
        return new PhotoActivityResponse(kind, false, bitmap, null);
    }

    static PhotoActivityResponse forFailure(PhotoActivityRequestKind kind, IOException error) {
        // A failure must carry its error, or isSuccessful would report it as a success.
        Objects.requireNonNull(error, "error");
        return new PhotoActivityResponse(kind, false, null, error);
    }

    static PhotoActivityResponse forCancellation(PhotoActivityRequestKind kind) {
        return new PhotoActivityResponse(kind, true, null, null);
    }

    public PhotoActivityRequestKind getKind() {
        return kind;
    }

    /**
     * A cancellation is not a success, even though it carries no error.
     */
    public boolean isSuccessful() {
        return !cancelled && error == null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The decoded photo of a successful pick or take; null otherwise.
     */
    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Why a failed request failed; null otherwise.
     */
    @Nullable
    public IOException getError() {
        return error;
    }
}
