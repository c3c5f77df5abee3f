/*
 * Parcelable base for a pending photo request, holding the maximum decode size. Subclasses write
 * their own fields after this one, matching the order in which the Parcel constructors read.
 */
package com.lanronia.firemonkey.medialibrary;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import java.util.Objects;

abstract class PhotoActivityRequest implements Parcelable {

    private final Size maximumSize;

    PhotoActivityRequest(Size maximumSize) {
        Objects.requireNonNull(maximumSize, "maximumSize");
        this.maximumSize = maximumSize;
    }

    /**
     * Reads the size written by writeToParcel and, unlike the other constructor, does not check it
     * for null.
     */
    PhotoActivityRequest(Parcel in) {
        this.maximumSize = in.readSize();
    }

    Size getMaximumSize() {
        return maximumSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSize(maximumSize);
    }
}
