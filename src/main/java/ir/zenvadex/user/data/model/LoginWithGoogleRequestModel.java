package ir.zenvadex.user.data.model;

/**
 * Body of the Google login: the Google id token.
 */
public final class LoginWithGoogleRequestModel {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
