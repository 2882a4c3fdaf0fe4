package stubserver;

/**
 * The codes of the response envelope {e, m, d}. The real server's numbers are unknown; the app's
 * HttpResponseCode must use these same numbers. NETWORK_ERROR (-1) is the app's own and never sent.
 */
public final class Codes {
    public static final int SUCCESS = 0;
    public static final int BAD_REQUEST = 400; // server only: bad signature, parameters, unknown SSO token or missing upload
    public static final int INVALID_TOKEN = 401;
    public static final int LOGOUT_ERROR = 402;
    public static final int USER_DOES_NOT_EXIST = 404;
    public static final int ERROR_GET_MOBILE_INVALID_USER = 1001;
    public static final int ALBUM_DELETED = 1002;
    public static final int SPACE_ERROR = 1003;
    public static final int TOO_MANY_PHOTO_IN_ALBUM = 1004;
    public static final int TOO_MANY_PHOTO_IN_CATEGORY = 1005;

    private Codes() {
    }
}
