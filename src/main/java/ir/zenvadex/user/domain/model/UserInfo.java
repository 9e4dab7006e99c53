package ir.zenvadex.user.domain.model;

import com.google.gson.Gson;

import ir.zenvadex.user.data.model.UserInfoResponseModel;

/**
 * The logged-in user's profile as the SDK hands it out; toJson is the form that
 * ir.zenvadex.util.UserInfo reads.
 */
public class UserInfo {
    private final String id;
    private final String phone_number;
    private final String email;
    private final String username;

    public UserInfo(UserInfoResponseModel model) {
        this.id = model.getId();
        this.phone_number = model.getPhone_number();
        this.email = model.getEmail();
        this.username = model.getUsername();
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
