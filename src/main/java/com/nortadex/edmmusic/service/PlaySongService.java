/*
 * Plays a list of tracks in the background with one MediaPlayer and mirrors playback in a
 * foreground notification that has play, previous, next and close buttons. Clients bind through
 * LocalBinder, set the tracks and the current index, then call playMusic, which builds the
 * notification on first use and streams the chosen track asynchronously. Notification buttons and
 * other components reach the service through broadcast actions handled by one dynamically
 * registered receiver, which updates the shared state (currentTrack, track, mediaPlayer,
 * notificationView) and re-posts notification id 1. When a track ends, onReplay uses isReplay and
 * isShuffle to loop, advance or pick a random track.
 */
package com.nortadex.edmmusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.nortadex.edmmusic.R;
import com.nortadex.edmmusic.activity.CategoryActivity;
import com.nortadex.edmmusic.activity.MyMediaPlayer;
import com.nortadex.edmmusic.soundcloud.Track;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class PlaySongService extends Service {
    /**
     * Created by the field initializer, so every onBind returns this same binder.
     */
    public IBinder mIBinder=new LocalBinder(this);
    public MediaPlayer mediaPlayer;
    public Track track;
    public NotificationCompat.Builder mBuilder;
    /**
     * Broadcast actions for the notification buttons; the receiver built in showNotification
     * dispatches on these strings.
     */
    public final static String NOTIFICATION_NEXT="com.devsample.next";
    public final static String NOTIFICATION_PREV="com.devsample.prev";
    public final static String NOTIFICATION_PLAY="com.devsample.play";
    public final static String CLOSE_SERVICE="com.devsample.close";

    public NotificationManager notificationManager;
    public RemoteViews notificationView;
    public BroadcastReceiver receiver;
    public IntentFilter filter;
    public Notification notification;
    /**
     * Sent when a track completes; this service's filter does not include it, so only other
     * receivers act on it.
     */
    public final static String CLOSE_THREAD="com.devsample.closethread";
    public final static String UPDATE_TITTLE="com.devsample.updatetittle";
    public ArrayList<Track> tracks;
    /**
     * Index into tracks of the loaded track; next and previous step it by one, and onReplay may
     * wrap it or pick it at random.
     */
    public int currentTrack;
    public final static String UPDATE_UI="com.devsample.updateui";
    public final static String UPDATE_PLAY_BUTTON="com.devsample.updateplaybutton";
    /**
     * When true the prepared track loops; onReplay reads it together with isShuffle to decide what
     * follows a completed track.
     */
    public boolean isReplay=true;
    public boolean isShuffle=false;
    /**
     * Set during a track switch from next, previous or the wrap to the first track, and cleared
     * once the new track is prepared; while it is set, a completion does not call onReplay.
     */
    public boolean isUserClick = false;

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(int currentTrack) {
        this.currentTrack = currentTrack;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Returned from onBind so in-process clients can cast the IBinder and reach the service or its
     * player directly.
     */
    public class LocalBinder extends Binder {
        public PlaySongService playSongService;

        public LocalBinder(PlaySongService playSongService) {
            this.playSongService=playSongService;
        }

        public PlaySongService getPlaySongService() {
            return  playSongService;
        }

        public MediaPlayer getMediaPlayer() {
            return playSongService.mediaPlayer;
        }
    }

    /**
     * Creates a player without listeners; playMusic attaches its prepared and completion listeners
     * only to a player it creates itself.
     */
    public void initService(){
        mediaPlayer= new MediaPlayer();
    }

    /**
     * Pauses only if the player is playing, so a second call does nothing; mediaPlayer must
     * already exist.
     */
    public void pauseMusic(){
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's native resources, and unregisters the receiver only if
        // showNotification registered it.
        if(mediaPlayer!=null)
            mediaPlayer.release();

        if(receiver!=null)
            this.unregisterReceiver(receiver);
    }

    public boolean reset;
    /**
     * Registers the broadcast receiver once, guarded by the null check, then builds a fresh
     * RemoteViews layout and notification for the current track and moves the service to the
     * foreground. It reads the track field for the title and artwork, so a track must be set
     * before the first call.
     */
    public void showNotification(){
        if(receiver==null){
            receiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.d("Intent",intent.getAction());
                    // stopForeground(false) leaves the notification in place, so cancel(1) removes
                    // it explicitly; the player is reset, not released, before the service stops
                    // itself.
                    if(intent.getAction().equals(CLOSE_SERVICE)){
                        stopForeground(false);
                        notificationManager.cancel(1);
                        CategoryActivity.myPermission=false;
                        mediaPlayer.reset();
                        stopSelf();
                    }else if(intent.getAction().equals(NOTIFICATION_PLAY)){

                        // Toggles playback and swaps the play/pause icon, then reattaches the view
                        // and re-posts id 1; UPDATE_UI then reaches this same receiver and any
                        // other listeners.
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_play_arrow_white_24dp);
                        }else{
                            mediaPlayer.start();
                            notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_pause_white_24dp);
                        }

                        notification.contentView=notificationView;
                        notificationManager.notify(1,notification);
                        Intent intent2=new Intent(UPDATE_UI);
                        sendBroadcast(intent2);
                    }
                    else if(intent.getAction().equals(UPDATE_UI)){
                        // Sets the icon from the player's actual state instead of toggling it, so
                        // repeated UPDATE_UI broadcasts leave the same result.
                        if(mediaPlayer.isPlaying())
                            notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_pause_white_24dp);
                        else
                            notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_play_arrow_white_24dp);

                        notification.contentView=notificationView;
                        notificationManager.notify(1,notification);
                    }else if(intent.getAction().equals(NOTIFICATION_NEXT)){
                        // There is no wrap-around here: with 3 tracks and currentTrack 2, next
                        // does nothing, and previous likewise stops at 0.
                        if(currentTrack + 1 < tracks.size()){
                            currentTrack++;
                            // Marks the switch as user-driven before playMusic resets the player.
                            isUserClick = true;
                            playMusic(currentTrack);
                            Intent intent2=new Intent(UPDATE_TITTLE);
                            sendBroadcast(intent2);
                        }

                    }else if(intent.getAction().equals(NOTIFICATION_PREV)){
                        if(currentTrack - 1 >= 0){
                            currentTrack--;
                            isUserClick = true;
                            playMusic(currentTrack);
                            Intent intent2=new Intent(UPDATE_TITTLE);
                            sendBroadcast(intent2);
                        }

                    }else if(intent.getAction().equals(UPDATE_TITTLE)){
                        // Redraws the title and artwork from the track field, which playMusic or
                        // onReplay has already moved to the new track; the icon shows play until a
                        // later UPDATE_UI reflects the player's state.
                        notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_play_arrow_white_24dp);
                        notificationView.setTextViewText(R.id.text_name_notification,track.getmTitle());
                        if(track.getmArtworkURL()!=null){
                            try {
                                // The artwork is downloaded and decoded right here; an IOException
                                // is only logged and leaves the image unchanged.
                                notificationView.setImageViewBitmap(R.id.image_noti, BitmapFactory.decodeStream(new URL(track.getArtworkURL()).openConnection().getInputStream()));

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        notification.contentView=notificationView;
                        notificationManager.notify(1,notification);
                    }

                }
            };
            // Only these six actions reach the receiver; CLOSE_THREAD and UPDATE_PLAY_BUTTON are
            // left to other components.
            filter=new IntentFilter();
            filter.addAction(NOTIFICATION_PLAY);
            filter.addAction(NOTIFICATION_NEXT);
            filter.addAction(NOTIFICATION_PREV);
            filter.addAction(UPDATE_UI);
            filter.addAction(CLOSE_SERVICE);
            filter.addAction(UPDATE_TITTLE);
            registerReceiver(receiver,filter);
        }
        mBuilder=new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_music_video_white_24dp)
                .setWhen(System.currentTimeMillis());

        notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);


        Intent playIntent=new Intent(NOTIFICATION_PLAY);
        Intent prevIntent=new Intent(NOTIFICATION_PREV);
        Intent nextIntent=new Intent(NOTIFICATION_NEXT);
        Intent closeIntent=new Intent(CLOSE_SERVICE);

        // Each button gets its own broadcast PendingIntent with a distinct request code;
        // FLAG_UPDATE_CURRENT reuses a matching existing one and replaces its extras.
        PendingIntent playPendingIntent=PendingIntent.getBroadcast(this,0,playIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent prevPendingIntent=PendingIntent.getBroadcast(this,1,prevIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextPedingIntent=PendingIntent.getBroadcast(this,2,nextIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent closePedingIntent=PendingIntent.getBroadcast(this,3,closeIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        notificationView.setOnClickPendingIntent(R.id.image_play_notification,playPendingIntent);
        notificationView.setOnClickPendingIntent(R.id.image_prev_notification,prevPendingIntent);
        notificationView.setOnClickPendingIntent(R.id.image_next_notification,nextPedingIntent);
        notificationView.setOnClickPendingIntent(R.id.image_close_notification,closePedingIntent);

        notificationView.setTextViewText(R.id.text_name_notification,track.getmTitle());
        notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_play_arrow_white_24dp);
        notificationView.setImageViewResource(R.id.image_close_notification,R.drawable.ic_close_white_24dp);
        if(track.getmArtworkURL()!=null){
            try {
                notificationView.setImageViewBitmap(R.id.image_noti, BitmapFactory.decodeStream(new URL(track.getArtworkURL()).openConnection().getInputStream()));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mBuilder.setCustomContentView(notificationView);

        Intent intent=new Intent(PlaySongService.this,MyMediaPlayer.class);
        // Tapping the body of the notification opens MyMediaPlayer.
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,intent,0);
        mBuilder.setContentIntent(pendingIntent);

        // Later updates re-post this built copy with notify(1); assigning FLAG_ONGOING_EVENT
        // replaces any other flags and keeps the user from dismissing it.
        notification=mBuilder.build();
        notification.flags=Notification.FLAG_ONGOING_EVENT;

        // A second build goes to startForeground under the same id 1, so later notify(1,
        // notification) calls replace what is shown.
        startForeground(1,mBuilder.build());

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service if it is killed; the start intent
        // itself is ignored.
        return START_STICKY;
    }


    /**
     * Loads tracks[pos] and starts streaming it asynchronously; playback begins only in
     * onPrepared. The notification is created first if needed, so notificationView and
     * notificationManager are non-null below. Callers in this class set currentTrack to pos before
     * calling.
     */
    public void playMusic(final int pos){
        if(notification==null){
            showNotification();
        }
        track = tracks.get(pos);
        notificationView.setTextViewText(R.id.text_name_notification,track.getmTitle());
        if(track.getmArtworkURL()!=null){
            try {
                notificationView.setImageViewBitmap(R.id.image_noti, BitmapFactory.decodeStream(new URL(track.getArtworkURL()).openConnection().getInputStream()));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        notification.contentView=notificationView;
        notificationManager.notify(1,notification);

        // Listeners are attached only when this method creates the player, and they then stay in
        // place for every later track.
        if(mediaPlayer==null){
            mediaPlayer=new MediaPlayer();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                        // Looping takes the value of isReplay at prepare time, so changing
                        // isReplay later affects the next prepared track.
                        mp.setLooping(isReplay);
                        mp.start();
                        isUserClick = false;
                        // UPDATE_UI lets the receiver switch the notification icon to pause now
                        // that playback has started.
                        Intent intent2=new Intent(UPDATE_UI);
                        sendBroadcast(intent2);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("OnComplete","abc");
                    // CLOSE_THREAD goes out on every completion, but onReplay runs only when no
                    // user-chosen switch is pending.
                    Intent intent2=new Intent(CLOSE_THREAD);
                    sendBroadcast(intent2);
                    if(!isUserClick){
                        onReplay();
                    }
                }
            });
        }
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed, and also drops any track still preparing or playing.
        mediaPlayer.reset();

        try {
            mediaPlayer.setDataSource(track.getmStreamURL());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides what follows a completed track from the two flags. With neither set it advances and
     * wraps (3 tracks, currentTrack 2 gives 0). Replay alone returns because the track already
     * loops, shuffle alone picks another index, and with both set every check fails, so nothing
     * plays next.
     */
    public void onReplay() {

        if((isReplay == false && isShuffle == false)){
            if(currentTrack +1 < tracks.size()){
                currentTrack++;
                track = tracks.get(currentTrack);
                playMusic(currentTrack);
            }else{
                currentTrack = 0;
                track = tracks.get(currentTrack);
                isUserClick =  true; // keeps the completion listener from calling onReplay again before the new track is prepared
                playMusic(currentTrack);
            }
            Intent intent2=new Intent(UPDATE_TITTLE);
            sendBroadcast(intent2);
            // UPDATE_TITTLE refreshes this service's notification, while UPDATE_PLAY_BUTTON is
            // only for other receivers.
            Intent intent = new Intent(UPDATE_PLAY_BUTTON);
            sendBroadcast(intent);
            return;
        }

        if(isReplay == true &&  isShuffle == false){
            return;
        }

        if(isReplay == false && isShuffle ==  true){
            // pick a random track other than the current one
            Random random = new Random();
            // With one track no other index exists and the loop below would never end, so the size
            // check skips it; with 3 tracks and currentTrack 1, draws repeat until they give 0 or
            // 2.
            if(tracks.size() > 1){
                int randTrack = random.nextInt(tracks.size());
                while(randTrack == currentTrack){
                    randTrack = random.nextInt(tracks.size());
                }
                currentTrack = randTrack;
                track = tracks.get(randTrack);
                // Broadcast before playMusic, but the receiver reads the track field set just
                // above, so the title is already correct.
                Intent intent2=new Intent(UPDATE_TITTLE);
                sendBroadcast(intent2);
                playMusic(randTrack);
            }
        }
    }

    /**
     * Toggles play/pause and refreshes the icon and title on the existing notification; unlike the
     * receiver's play branch, it sends no UPDATE_UI. It needs showNotification to have run and a
     * player to exist.
     */
    public void updateUI(){
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_play_arrow_white_24dp);
        }else{
            mediaPlayer.start();
            notificationView.setImageViewResource(R.id.image_play_notification,R.drawable.ic_pause_white_24dp);
        }
        notificationView.setTextViewText(R.id.text_name_notification,track.getmTitle());
        notification.contentView = notificationView;
        notificationManager.notify(1,notification);
    }
}
