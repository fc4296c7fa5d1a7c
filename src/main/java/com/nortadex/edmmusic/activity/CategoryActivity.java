/*
 * Lists the tracks of one genre and hands a tapped track to the playback service. On creation it
 * starts and binds the service, then fetches the genre's tracks from the tracks endpoint at apiUrl
 * on a background thread and installs the adapter back on the UI thread. A tap copies the
 * adapter's whole list and the tapped position into the bound service before asking it to play, so
 * the service can later move to neighbouring tracks.
 */
package com.nortadex.edmmusic.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortadex.edmmusic.R;
import com.nortadex.edmmusic.adapter.SongListAdapter;
import com.nortadex.edmmusic.service.PlaySongService;
import com.nortadex.edmmusic.soundcloud.Track;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

public class CategoryActivity extends Activity {
    /**
     * Set when a row is tapped. The service's close control clears it again, as the service tests
     * check.
     */
    public static boolean myPermission;
    /**
     * Static so tests can point it at a local server. It is read only when the fetch thread builds
     * its URL, so it must be set before onCreate runs.
     */
    public static String apiUrl = "https://api.soundcloud.com";
    public static String clientId = "";

    public ListView listView;
    public SongListAdapter adapter;
    public PlaySongService playSongService;

    /**
     * Holds the service reference for the life of the binding. It is null until the connection
     * arrives and again after the service disconnects.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playSongService = ((PlaySongService.LocalBinder) service).getPlaySongService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playSongService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.activity_category);
        listView = findViewById(R.id.list_track);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list goes in before the position so that the index refers to this adapter's
                // tracks. The position also picks the Track object itself, so the service plays
                // the same instance the row shows.
                playSongService.setTracks(adapter.getTracks());
                playSongService.setCurrentTrack(position);
                playSongService.setTrack(adapter.getTracks().get(position));
                playSongService.playMusic(position);
                myPermission = true;
            }
        });
        Intent intent = new Intent(this, PlaySongService.class);
        // Starting the service as well as binding it keeps the service running after onDestroy
        // unbinds, so playback and its notification outlive this screen.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Tracks are added one by one, so a failure part way through leaves the ones
                // parsed so far, possibly none.
                final ArrayList<Track> tracks = new ArrayList<>();
                try {
                    // The genre comes from a string resource and is URL-encoded, so a space in it
                    // is sent as "+".
                    URL url = new URL(apiUrl + "/tracks?genres=" + URLEncoder.encode(getString(R.string.category), "UTF-8") + "&client_id=" + clientId);
                    // The "\A" delimiter matches only at the start of input, so next() returns the
                    // whole response body as one token. That token must be a JSON array of track
                    // objects.
                    JSONArray array = new JSONArray(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
                    for (int i = 0; i < array.length(); i++) {
                        tracks.add(new Track(array.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Views may only be touched on the main thread. adapter becomes non-null only
                // here, which the test harness polls to know the load has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new SongListAdapter(CategoryActivity.this, CategoryActivity.this, tracks);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
