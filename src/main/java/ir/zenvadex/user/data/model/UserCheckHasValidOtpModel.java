/*
 * Holds a pending one-time-code login: the transaction id, code, phone number, key and creation
 * time. LocalUserDataSource saves and reads it as one object through setHasValidOtp and
 * getHasValidOtp, and removeValidOtp clears it. Unlike the request models, its JSON names are
 * camelCase.
 */
package ir.zenvadex.user.data.model;

import com.google.gson.annotations.SerializedName;

public final class UserCheckHasValidOtpModel {
    @SerializedName("createdAt")
    private long createdAt;

    @SerializedName("key")
    private String key;

    @SerializedName("otpCode")
    private String otpCode;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("transactionId")
    private String transactionId;

    public UserCheckHasValidOtpModel() {
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getKey() {
        return this.key;
    }

    public String getOtpCode() {
        return this.otpCode;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CheckHasValidOtpModel{transactionId=");
        sb.append(this.transactionId);
        sb.append(", otpCode=");
        sb.append(this.otpCode);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", key=");
        sb.append(this.key);
        sb.append(", phoneNumber=");
        sb.append(this.phoneNumber);
        sb.append('}');
        return sb.toString();
    }
}
