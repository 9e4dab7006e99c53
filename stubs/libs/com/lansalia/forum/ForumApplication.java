/*
 * Stand-in for the forum library's Application base (com.lansalia.forum, not part of this
 * program). Like the library it sets up Parse for the app: the server address and application id
 * are the app's string settings parse_server_url and parse_app_id, and every install gets an
 * automatic (anonymous) Parse user.
 */
package com.lansalia.forum;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseUser;

public class ForumApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(setting("parse_app_id"))
                .server(setting("parse_server_url"))
                .build());
        ParseUser.enableAutomaticUser();
    }

    private String setting(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }
}
