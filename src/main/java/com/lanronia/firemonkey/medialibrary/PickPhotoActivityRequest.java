/*
 * Pending pick request that also remembers how the picker was shown, so the result can be parsed
 * with the same presentation. It survives Activity recreation as a Parcelable.
 */
package com.lanronia.firemonkey.medialibrary;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import java.util.Objects;

final class PickPhotoActivityRequest extends PhotoActivityRequest {

    /**
     * The Parcelable framework finds this field by reflection, which is why it appears unused.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PickPhotoActivityRequest> CREATOR = new Parcelable.Creator<PickPhotoActivityRequest>() {
        @Override
        public PickPhotoActivityRequest createFromParcel(Parcel in) {
            return new PickPhotoActivityRequest(in);
        }

        @Override
        public PickPhotoActivityRequest[] newArray(int size) {
            return new PickPhotoActivityRequest[size];
        }
    };

    private final PickerPresentation pickerPresentation;

    PickPhotoActivityRequest(Size maximumSize, PickerPresentation pickerPresentation) {
        super(maximumSize);
        Objects.requireNonNull(pickerPresentation, "pickerPresentation");
        this.pickerPresentation = pickerPresentation;
    }

    PickPhotoActivityRequest(Parcel in) {
        super(in);
        // Stored as the enum ordinal, so reordering or inserting PickerPresentation constants
        // changes what saved state reads back.
        this.pickerPresentation =
            PickerPresentation.values()[in.readInt()];
    }

    PickerPresentation getPickerPresentation() {
        return pickerPresentation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, matching the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(pickerPresentation.ordinal());
    }
}
