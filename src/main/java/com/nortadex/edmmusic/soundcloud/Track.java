/*
 * Builds a track from one JSON object of the tracks response, converting its counts and duration
 * to display strings once at construction.
 */
package com.nortadex.edmmusic.soundcloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class Track {
    private String mTitle;
    private String mStreamURL;
    private String mArtworkURL;
    private User author;
    private String heardRate;
    private String likeCount;
    private String duration;

    /**
     * Every key except artwork_url must be present, or a JSONException propagates and the listing
     * loop that calls this stops.
     */
    public Track(JSONObject json) throws JSONException {
        this.mTitle = json.getString("title");
        this.mStreamURL = json.getString("stream_url");
        // A JSON null artwork becomes a Java null, so callers must allow for a track with no
        // artwork.
        this.mArtworkURL = json.isNull("artwork_url") ? null : json.getString("artwork_url");
        this.author = new User(json.getJSONObject("user"));
        this.heardRate = String.valueOf(json.getInt("playback_count"));
        this.likeCount = String.valueOf(json.getInt("likes_count"));
        int millis = json.getInt("duration");
        // Minutes are not capped at 60 and partial seconds are dropped. For example, 242000 ms
        // gives 242000/60000 = 4 and 242 % 60 = 2, shown as "4:02", while 3725000 ms gives
        // "62:05". Locale.US keeps the digits ASCII.
        this.duration = String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmStreamURL() {
        return mStreamURL;
    }

    public String getmArtworkURL() {
        return mArtworkURL;
    }

    /**
     * Returns the same field as getmArtworkURL.
     */
    public String getArtworkURL() {
        return mArtworkURL;
    }

    public User getAuthor() {
        return author;
    }

    public String getHeardRate() {
        return heardRate;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getDuration() {
        return duration;
    }
}
