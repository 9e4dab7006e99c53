/*
 * Gson fills id from the session response's "id" field, alongside the inherited error code.
 */
package net.melsafen.amaroidsdk.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Returned by ApiClient.requestSession.
 */
public class SonSession extends SonSuccess {
    @SerializedName("id")
    private Long id;

    public Long getId() {
        return id;
    }
}
