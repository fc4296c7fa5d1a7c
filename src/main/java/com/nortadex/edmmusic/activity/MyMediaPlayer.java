/*
 * Shows and controls the track that the playback service is playing. It binds to the service
 * without starting it, and only once connected does it register for the service's update
 * broadcasts and fill the views, so no refresh runs before the service reference is set. Previous
 * and next are sent as the same broadcasts the service's notification uses, and the view refreshes
 * when the service's update broadcasts come back. Play, replay and shuffle call or set the service
 * directly.
 */
package com.nortadex.edmmusic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortadex.edmmusic.R;
import com.nortadex.edmmusic.service.PlaySongService;

public class MyMediaPlayer extends Activity {
    public PlaySongService playSongService;
    public TextView textTitle;
    public Button buttonPlay;
    public CheckBox checkReplay;
    public CheckBox checkShuffle;

    /**
     * Any of the three registered update actions triggers the same full refresh.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playSongService = ((PlaySongService.LocalBinder) service).getPlaySongService();
            IntentFilter filter = new IntentFilter();
            filter.addAction(PlaySongService.UPDATE_UI);
            filter.addAction(PlaySongService.UPDATE_TITTLE);
            filter.addAction(PlaySongService.UPDATE_PLAY_BUTTON);
            registerReceiver(receiver, filter);
            updateView();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playSongService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_media_player);
        textTitle = findViewById(R.id.text_title);
        buttonPlay = findViewById(R.id.button_play);
        checkReplay = findViewById(R.id.check_replay);
        checkShuffle = findViewById(R.id.check_shuffle);
        bindService(new Intent(this, PlaySongService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Requires a bound service that already has a current track. All four views are reset from the
     * service each time, so the screen keeps no state of its own; for example, while the player is
     * playing the button offers "Pause".
     */
    public void updateView() {
        textTitle.setText(playSongService.getTrack().getmTitle());
        buttonPlay.setText(playSongService.getMediaPlayer().isPlaying() ? R.string.pause : R.string.play);
        checkReplay.setChecked(playSongService.isReplay);
        checkShuffle.setChecked(playSongService.isShuffle);
    }

    /**
     * The player test shows that this service call toggles playback, so pressing while playing
     * pauses. The view is refreshed here directly rather than waiting for a broadcast.
     */
    public void onPlay(View view) {
        playSongService.updateUI();
        updateView();
    }

    /**
     * There is no local update here: the title changes only when the service's update broadcast
     * arrives.
     */
    public void onPrevious(View view) {
        sendBroadcast(new Intent(PlaySongService.NOTIFICATION_PREV));
    }

    public void onNext(View view) {
        sendBroadcast(new Intent(PlaySongService.NOTIFICATION_NEXT));
    }

    /**
     * Looping on the media player is what makes replay work: the current track repeats instead of
     * ending, as the replay test shows.
     */
    public void onReplay(View view) {
        playSongService.isReplay = checkReplay.isChecked();
        playSongService.getMediaPlayer().setLooping(playSongService.isReplay);
    }

    /**
     * Only the flag is set. It takes effect when the current track ends and the service picks the
     * next one.
     */
    public void onShuffle(View view) {
        playSongService.isShuffle = checkShuffle.isChecked();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before unbinding, the reverse of registering it after
        // binding.
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }
}
