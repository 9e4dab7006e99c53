package ir.zenvadex.user.data.model;

/**
 * Body of the profile update.
 */
public final class UpdateUserRequestModel {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
