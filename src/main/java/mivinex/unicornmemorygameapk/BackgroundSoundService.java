package mivinex.unicornmemorygameapk;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the raw music tracks in shuffled order, chaining each next track with a timer delay set to
 * the current track's length.
 */
public class BackgroundSoundService extends Service {
    private static final String TAG = null;
    MediaPlayer mp;
    ArrayList<Integer> playlist;
    Timer timer;
    int currentTrack=0;

    //Create sound playlist
    @Override
    public void onCreate() {
        super.onCreate();


        playlist = new ArrayList<Integer>();
        playlist.add(R.raw.umgmusictrack1);
        playlist.add(R.raw.umgmusictrack2);
        playlist.add(R.raw.umgmusictrack3);
        playlist.add(R.raw.umgmusictrack4);
        playlist.add(R.raw.umgmusictrack5);

        shufflePlaylist();

        // The first track plays before the timer exists; the later shuffle reorders the list, so
        // index 0 may come up again next.
        mp = MediaPlayer.create(this, playlist.get(0));
        mp.setVolume (100, 100);
        mp.start();

        timer=new Timer();
        if(playlist.size()>1) {
            shufflePlaylist();
            playNext();
        }

    }

    //shuffle background music
    public void shufflePlaylist(){
        for (int position=0; position<playlist.size();position++){
            // Picks a position from this one to the end, so every order is equally likely and
            // each slot is swapped at most once.
            int randomPosition = new Random().nextInt(playlist.size()-position)+position;
            Collections.swap(playlist,position,randomPosition);
        }
    }


    //loop music
    public void playNext(){
        // Fires 100 ms after the current track's duration; TimerTask runs on the timer thread, not
        // the main thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Holds the service while the player is switched, so onDestroy cannot release it
                // halfway; a task that starts after onDestroy finds the timer gone and stops.
                synchronized (BackgroundSoundService.this) {
                    if(timer == null) return;
                    mp.release();
                    mp = null;
                    // Pre-increments currentTrack, so the track after index 0 is played first;
                    // currentTrack must stay below playlist.size().
                    mp = MediaPlayer.create(BackgroundSoundService.this, playlist.get(++currentTrack));

                    mp.start();
                    if(playlist.size() > currentTrack+1){
                        playNext();
                    }
                    else{
                        // After the last track the list is reshuffled and currentTrack restarts,
                        // so the loop never ends until the timer is cancelled.
                        currentTrack = 0;
                        shufflePlaylist();
                        playNext();
                    }
                }
            }
        }, mp.getDuration()+100);
    }

    @Override
    public synchronized void onDestroy() {
        try{
            mp.stop();
            mp.release();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            timer.cancel();
            timer.purge();
            timer = null;
            super.onDestroy();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
