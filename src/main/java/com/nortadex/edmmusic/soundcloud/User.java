/*
 * Holds the uploader name read from a track's nested user object. A missing username key throws
 * JSONException, which fails the enclosing Track.
 */
package com.nortadex.edmmusic.soundcloud;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String userName;

    public User(JSONObject json) throws JSONException {
        this.userName = json.getString("username");
    }

    public String getUserName() {
        return userName;
    }
}
