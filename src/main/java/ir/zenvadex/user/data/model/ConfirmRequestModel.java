/*
 * Request body for confirming a phone-number login with a one-time code. UserRemoteDataSource
 * fills the three fields, and the JSON sent uses the snake_case names given by @SerializedName.
 */
package ir.zenvadex.user.data.model;

import com.google.gson.annotations.SerializedName;

public final class ConfirmRequestModel {
    /**
     * Carries the transaction id that confirm receives; it is the same kind of value register
     * hands back as otp_id.
     */
    @SerializedName("otp_id")
    String otp_id;

    @SerializedName("phone_number")
    String phone_number;

    @SerializedName("pin")
    String pin;

    public ConfirmRequestModel() {
    }

    public String getOtp_id() {
        return this.otp_id;
    }

    public String getPhone_number() {
        return this.phone_number;
    }

    public String getPin() {
        return this.pin;
    }

    public void setOtp_id(String otp_id) {
        this.otp_id = otp_id;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ConfirmRequestModel{otp_id='");
        sb.append(this.otp_id);
        sb.append('\'');
        sb.append(", pin='");
        sb.append(this.pin);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
