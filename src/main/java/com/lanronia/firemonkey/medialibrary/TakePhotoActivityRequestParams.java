/*
 * Public options for takePhoto, built through a Builder: a required maximum decode size and a
 * persistent flag.
 */
package com.lanronia.firemonkey.medialibrary;

import android.util.Size;

import java.util.Objects;

public final class TakePhotoActivityRequestParams {

    private final Size maximumSize;
    /**
     * Defaults to false, in which case the captured file is deleted after decoding.
     */
    private final boolean persistent;

    private TakePhotoActivityRequestParams(Builder builder) {
        this.maximumSize = builder.maximumSize;
        this.persistent = builder.persistent;
    }

    public Size getMaximumSize() {
        return maximumSize;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Size maximumSize;
        private boolean persistent;

        public Builder setMaximumSize(Size maximumSize) {
            // Rejects null immediately, rather than waiting for build.
            Objects.requireNonNull(maximumSize, "maximumSize");
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public TakePhotoActivityRequestParams build() {
            // Only the size is required, and build throws a NullPointerException if it was never
            // set.
            Objects.requireNonNull(maximumSize, "Please provide a valid maximum size");
            return new TakePhotoActivityRequestParams(this);
        }
    }
}
