/*
 * Stand-in for the forum library's user (not part of this program): the forum nickname and
 * username, kept on the current Parse user.
 */
package com.lansalia.forum.model;

import com.parse.ParseUser;

public class UserModel {
    private final ParseUser user = ParseUser.getCurrentUser();

    public String getNickName() {
        return user == null ? null : user.getString("nickName");
    }

    public String getUserName() {
        return user == null ? null : user.getString("forumUserName");
    }

    public void setNickName(String nickName) {
        user.put("nickName", nickName);
        user.saveInBackground();
    }

    public void setUserName(String userName) {
        user.put("forumUserName", userName);
        user.saveInBackground();
    }
}
