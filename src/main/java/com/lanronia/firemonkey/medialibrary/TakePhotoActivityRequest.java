/*
 * Pending capture request that holds the file Uri the camera writes to and whether the photo is
 * kept; handleTakePhotoResult decodes that file and then scans or deletes it.
 */
package com.lanronia.firemonkey.medialibrary;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import java.util.Objects;

final class TakePhotoActivityRequest extends PhotoActivityRequest {

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TakePhotoActivityRequest> CREATOR = new Parcelable.Creator<TakePhotoActivityRequest>() {
        @Override
        public TakePhotoActivityRequest createFromParcel(Parcel in) {
            return new TakePhotoActivityRequest(in);
        }

        @Override
        public TakePhotoActivityRequest[] newArray(int size) {
            return new TakePhotoActivityRequest[size];
        }
    };

    private final Uri uri;
    /**
     * True means the photo is kept and passed to scanFile after decoding; false means the file is
     * deleted after the decode, whether it succeeds or fails.
     */
    private final boolean persistent;

    TakePhotoActivityRequest(Size maximumSize, Uri uri, boolean persistent) {
        super(maximumSize);
        Objects.requireNonNull(uri, "uri");
        this.uri = uri;
        this.persistent = persistent;
    }

    TakePhotoActivityRequest(Parcel in) {
        super(in);
        // Read in the same order writeToParcel writes: size, then Uri, then persistent as 1 or 0.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.persistent = in.readInt() == 1;
    }

    Uri getUri() {
        return uri;
    }

    boolean isPersistent() {
        return persistent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, 0);
        dest.writeInt(persistent ? 1 : 0);
    }
}
