/*
 * Carries either a success or an error in one object. Only the private constructor sets all four
 * fields, and each public constructor leaves the other half null.
 */
package ir.zenvadex.user.domain.model;

/**
 * Outcome of a profile request: error code 0 with the profile and the user token, or the error.
 */
public class SonUserInfo {
    private final Integer errorCode;
    private final String errorMessage;
    private final UserInfo userInfo;
    private final String userToken;

    public SonUserInfo(UserInfo userInfo, String userToken) {
        // Code 0 marks success, and GetUserInfo tests exactly that value, so an error built with
        // code 0 would be read as a success.
        this(0, null, userInfo, userToken);
    }

    public SonUserInfo(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null, null);
    }

    private SonUserInfo(Integer errorCode, String errorMessage, UserInfo userInfo, String userToken) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.userInfo = userInfo;
        this.userToken = userToken;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserToken() {
        return userToken;
    }
}
