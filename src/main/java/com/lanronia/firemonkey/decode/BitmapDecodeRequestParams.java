/*
 * Immutable options for a bitmap decode, built through a Builder that holds the Context and an
 * optional maximum size.
 */
package com.lanronia.firemonkey.decode;

import android.content.Context;
import android.util.Size;

import java.util.Objects;

public final class BitmapDecodeRequestParams {

    /**
     * Always the application context, so holding these params does not keep an Activity alive.
     */
    private final Context context;
    /**
     * May be null, because setMaximumSize accepts null and build does not require a size.
     */
    private final Size maximumSize;

    private BitmapDecodeRequestParams(Builder builder) {
        this.context = builder.context;
        this.maximumSize = builder.maximumSize;
    }

    Context getContext() {
        return context;
    }

    Size getMaximumSize() {
        return maximumSize;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private Size maximumSize;

        public Builder(Context context) {
            Objects.requireNonNull(context, "context");
            // Converted here rather than in build, so the Builder never holds the caller's
            // Activity either.
            this.context = context.getApplicationContext();
        }

        public Builder setMaximumSize(Size maximumSize) {
            this.maximumSize = maximumSize;
            return this;
        }

        public BitmapDecodeRequestParams build() {
            return new BitmapDecodeRequestParams(this);
        }
    }
}
