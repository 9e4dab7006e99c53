package ir.zenvadex.user.data.model;

/**
 * Answer of register: the id of the one-time code sent, which confirm sends back.
 */
public final class RegisterResponseModel {
    private String otp_id;

    public String getOtp_id() {
        return otp_id;
    }
}
