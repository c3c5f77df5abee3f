/*
 * Options for savePhoto: the bitmap to compress and store, and whether savePhoto recycles it
 * afterwards.
 */
package com.lanronia.firemonkey.medialibrary;

import android.graphics.Bitmap;

import java.util.Objects;

public final class SavePhotoRequestParams {

    private final Bitmap bitmap;
    /**
     * Defaults to false; when true, savePhoto recycles the bitmap once saving ends, whether it
     * succeeded or failed, so the caller must not use the bitmap after the request.
     */
    private final boolean recycle;

    private SavePhotoRequestParams(Builder builder) {
        this.bitmap = builder.bitmap;
        this.recycle = builder.recycle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean shouldRecycle() {
        return recycle;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Bitmap bitmap;
        private boolean recycle;

        public Builder setBitmap(Bitmap bitmap) {
            Objects.requireNonNull(bitmap, "bitmap");
            this.bitmap = bitmap;
            return this;
        }

        public Builder setRecycle(boolean recycle) {
            this.recycle = recycle;
            return this;
        }

        public SavePhotoRequestParams build() {
            // The bitmap is the only required value.
            Objects.requireNonNull(bitmap, "Please provide a valid bitmap");
            return new SavePhotoRequestParams(this);
        }
    }
}
