package ir.zenvadex.user.data.model;

/**
 * Answer of both logins (phone number and Google): the user token.
 */
public final class ConfirmResponseModel {
    private String token;

    public String getToken() {
        return token;
    }
}
