package com.brimevan.android.libraries;

/**
 * Message types as the server sends them in "type" and as message_type stores them (schema
 * default 1). Values are concatenated into SQL. Several names share a number: the one a caller
 * reads best in its place.
 */
public class MessageType {
    /** A song message; also the default type and the type favorites are counted from. */
    public static final Integer SONG = 1;
    public static final Integer TEXT = 1;
    public static final Integer DEFAULT = 1;
    public static final Integer VALUE = 1;
    public static final Integer INCOMING_TYPE = 1;

    /** The two feedback types (MUSIC and MEDIA name them where all feedbacks are marked read). */
    public static final Integer COMMENT = 2;
    public static final Integer MUSIC = 2;
    public static final Integer LOVE = 3;
    public static final Integer MEDIA = 3;

    /** A contact joined the app; such a row carries no song, so the player skips it. */
    public static final Integer JOINED = 4;
    public static final Integer CONTACT = 4;
    public static final Integer NOT_PLAYABLE = 4;
    public static final Integer UNPLAYABLE = 4;

    /** Tapped, it opens the reply flow (MessagesFragment); its banner has no text (UiUtils). */
    public static final Integer REPLY = 5;

    public static final Integer PLAYLIST = 6;
    public static final Integer INCOMING_ALT_TYPE = 6;

    /** Every listed type is below this. */
    public static final Integer TYPE_LIMIT = 7;
}
