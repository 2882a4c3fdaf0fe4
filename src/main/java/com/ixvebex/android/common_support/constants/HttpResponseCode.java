package com.ixvebex.android.common_support.constants;

/**
 * Codes the server answers in a response's errorCode, plus NETWORK_ERROR for a request that got no
 * answer (BaseRepository).
 */
public enum HttpResponseCode {
    SUCCESS(0),
    INVALID_TOKEN(401),
    LOGOUT_ERROR(402),
    USER_DOES_NOT_EXIST(404),
    NETWORK_ERROR(-1),
    ERROR_GET_MOBILE_INVALID_USER(1001),
    ALBUM_DELETED(1002),
    SPACE_ERROR(1003),
    TOO_MANY_PHOTO_IN_ALBUM(1004),
    TOO_MANY_PHOTO_IN_CATEGORY(1005);

    private final int code;

    HttpResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
