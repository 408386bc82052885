/*
 * Holds a few server error numbers as int constants, plus a single INSTANCE created once in the
 * static initializer.
 */
package com.belvotia.base.net;

public final class APIErrorCode {
    public static final APIErrorCode INSTANCE;
    public static final int TOKEN_EXPIRED = 21301;
    public static final int ALREADY_JOINED_GROUP = 20507;
    public static final int NO_JOINED_GROUP = 20508;


    private APIErrorCode() {
    }

    static {
        APIErrorCode instance = new APIErrorCode();
        INSTANCE = instance;
    }
}
