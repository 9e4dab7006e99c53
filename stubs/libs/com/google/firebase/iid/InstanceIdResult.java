/* Stand-in for Firebase instance id (not served): the id and messaging token of this installation. */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
