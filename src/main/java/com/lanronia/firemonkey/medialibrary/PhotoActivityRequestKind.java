package com.lanronia.firemonkey.medialibrary;

/**
 * The request a response answers.
 */
public enum PhotoActivityRequestKind {
    /**
     * PICK and TAKE carry a decoded bitmap on success; SAVE carries none.
     */
    PICK,
    TAKE,
    SAVE
}
