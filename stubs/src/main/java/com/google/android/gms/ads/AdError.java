package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads error: its code and message.
 */
public class AdError {
    final int code;
    final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
