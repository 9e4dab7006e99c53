/*
 * Request body for the register call. UserRemoteDataSource sets the phone number and hash, and the
 * JSON names come from @SerializedName.
 */
package ir.zenvadex.user.data.model;

import com.google.gson.annotations.SerializedName;

public final class RegisterRequestModel {
    @SerializedName("hash")
    String hash;

    @SerializedName("phone_number")
    String phone_number;

    public RegisterRequestModel() {
    }

    public String getHash() {
        return this.hash;
    }

    public String getPhone_number() {
        return this.phone_number;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RegisterRequestModel{phone_number='");
        sb.append(this.phone_number);
        sb.append('\'');
        sb.append(", hash='");
        sb.append(this.hash);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
