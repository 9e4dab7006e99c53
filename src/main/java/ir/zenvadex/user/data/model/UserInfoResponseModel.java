package ir.zenvadex.user.data.model;

/**
 * The user of users/me; stored as the saved copy of the profile.
 */
public final class UserInfoResponseModel {
    private String id;
    private String phone_number;
    private String email;
    private String username;

    public String getId() {
        return id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }
}
