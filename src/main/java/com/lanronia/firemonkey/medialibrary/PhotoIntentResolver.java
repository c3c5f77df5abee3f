package com.lanronia.firemonkey.medialibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

/**
 * Builds the picker intent for a presentation and reads the picked URI from its result.
 */
final class PhotoIntentResolver {

    /**
     * Throws IllegalArgumentException for a presentation without a case here, so each new value
     * needs one.
     */
    Intent createIntent(Activity activity, PickerPresentation pickerPresentation) {
        switch (pickerPresentation) {
            case GALLERY:
                return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            case DOCUMENTS:
                // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
                return new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);

            default:
                throw new IllegalArgumentException("Unknown picker presentation " + pickerPresentation);
        }
    }

    /**
     * The picked URI, or null when nothing was picked.
     */
    @Nullable
    Uri parseResult(int resultCode,
                    @Nullable Intent data,
                    PickerPresentation pickerPresentation) {
        // A cancelled picker and an OK result with no data both count as nothing picked.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getData();
    }
}
