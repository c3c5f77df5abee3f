/*
 * Public, immutable options for pickPhoto: a maximum decode size and a picker presentation, both
 * required and set through a Builder.
 */
package com.lanronia.firemonkey.medialibrary;

import android.util.Size;

import java.util.Objects;

public final class PickPhotoActivityRequestParams {

    private final Size maximumSize;
    private final PickerPresentation pickerPresentation;

    private PickPhotoActivityRequestParams(Builder builder) {
        this.pickerPresentation = builder.pickerPresentation;
        this.maximumSize = builder.maximumSize;
    }

    public Size getMaximumSize() {
        return maximumSize;
    }

    public PickerPresentation getPickerPresentation() {
        return pickerPresentation;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Size maximumSize;
        private PickerPresentation pickerPresentation;

        public Builder setMaximumSize(Size maximumSize) {
            // The setters reject null at once and build rejects a value that was never set, so
            // every built instance has both fields.
            Objects.requireNonNull(maximumSize, "maximumSize");
            this.maximumSize = maximumSize;
            return this;
        }

        public Builder setPickerPresentation(PickerPresentation pickerPresentation) {
            Objects.requireNonNull(pickerPresentation, "pickerPresentation");
            this.pickerPresentation = pickerPresentation;
            return this;
        }

        /**
         * build can be called again after further setter calls, and each call makes a new instance
         * from the current values.
         */
        public PickPhotoActivityRequestParams build() {
            Objects.requireNonNull(maximumSize, "Please provide a valid maximum size");
            Objects.requireNonNull(pickerPresentation, "Please provide a valid picker presentation");
            return new PickPhotoActivityRequestParams(this);
        }
    }
}
