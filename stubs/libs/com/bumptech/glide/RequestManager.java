/* Stand-in for Glide's request manager (not served). */
package com.bumptech.glide;

public class RequestManager {
    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}
