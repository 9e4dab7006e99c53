/*
 * Read-only answer filled from the backend's keys; the getters keep the snake_case names of the
 * fields they return.
 */
package ir.zenvadex.data.model;

/**
 * Answer of the client-credentials token request; expires_in is in seconds.
 */
public class TokenResponseModel {
    private String access_token;
    /**
     * Stays 0 when the answer omits it.
     */
    private long expires_in;
    private String refresh_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
