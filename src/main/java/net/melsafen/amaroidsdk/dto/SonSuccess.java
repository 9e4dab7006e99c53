/*
 * Gson maps "error_code" here, and it stays null when a response omits it.
 */
package net.melsafen.amaroidsdk.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The base response of every ApiClient call; SonSession extends it.
 */
public class SonSuccess {
    @SerializedName("error_code")
    private Integer errorCode;

    public Integer getErrorCode() {
        return errorCode;
    }
}
