package com.lanronia.firemonkey.medialibrary;

/**
 * How the picker is presented. Requests parcel it by ordinal, so new values go last.
 */
public enum PickerPresentation {
    /**
     * The media gallery (ACTION_PICK on the external images).
     */
    GALLERY,
    /**
     * The document picker (ACTION_GET_CONTENT for openable images).
     */
    DOCUMENTS
}
