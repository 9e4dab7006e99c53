package com.lansalia.farmoonplus.interfaces;

import java.io.IOException;

/** Result of one LeaderBoardOkHttpConnection request: the body (null when none came) and the HTTP code. */
public interface IAsyncConnection {
    void onDataLoaded(String response, int responseCode) throws IOException;
}
