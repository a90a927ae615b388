/*
 * Plays audio or video files listed by the MediaStore through one MediaPlayer, with a music mode
 * and a video mode sharing that player. play() builds and starts the player on first use in a mode
 * and afterwards toggles pause and resume. next() moves a wrapping index kept in App and reloads
 * the same player. switchMode() releases the player so the next play() builds one for the other
 * mode. A Runnable that posts itself again refreshes the elapsed-time label once a second while
 * playback runs, and the static pca and activityStarted describe the live instance until
 * onDestroy.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevex.divingphotopro.app.App;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerControlActivity extends Activity {
    TextView musicName;
    TextView musicTime;
    TextView videoTime;
    /**
     * Null means nothing is loaded in the current mode; play() uses this to choose between
     * building a player and toggling pause.
     */
    MediaPlayer mp;
    /**
     * Holds PlayerMode.music or PlayerMode.video. It picks the file list play() and next() read,
     * and which TextView carries the timer chain.
     */
    public int currentMode = PlayerMode.music;

    /**
     * True from onCreate until onDestroy, so other code can tell whether this screen is live.
     */
    public static boolean activityStarted = false;
    /**
     * The live activity between onCreate and onDestroy; the video size listener reads the window
     * manager through it.
     */
    public static PlayerControlActivity pca;
    private TextureView textureView;
    MediaFile media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_control);
        pca = this;
        activityStarted = true;
        musicName = (TextView)findViewById(R.id.music_name);
        musicTime = (TextView)findViewById(R.id.music_time);
        videoTime = (TextView)findViewById(R.id.video_time);
        textureView = (TextureView) findViewById(R.id.textureView);
        so.Android.immersive(getWindow());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0f;  //100% brightness
        getWindow().setAttributes(lp);

        // Must exist before any play() or next(), since both call into media.
        media = new MediaFile();
        File musicPath = so.Android.getMusicPublicStorageDir(getApplicationContext(), "CameraBlue");
        media.getAllMusic(getApplicationContext(), musicPath.getPath());

    }

    /**
     * Layout click handler; the View argument is not used.
     */
    public void play(View view) {
        play();
    }

    public void play() {
        if(currentMode==PlayerMode.music) { // music play
            File musicPath = so.Android.getMusicPublicStorageDir(getApplicationContext());
            String[] allMusic = media.getAllMusic(getApplicationContext(), musicPath.getPath());
            // An empty list leaves mp untouched and only shows a hint.
            if (allMusic.length < 1) {
                musicName.setText("No audio file.\nPlease copy music to \"/Music\"");
                return;
            }
            // The saved index wraps to the first file when files were removed since.
            if (App.currentMusicIndex >= allMusic.length)
                App.currentMusicIndex = 0;
            // No player yet means the first press in this mode: build, load the current index and
            // start. Later presses toggle pause and resume on the same player.
            if (mp == null) {
                mp = new MediaPlayer();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { //callback on song finished and switch to next song
                        Log.v("0", "onCompletion");
                        Toast.makeText(PlayerControlActivity.this, "onCompletion", Toast.LENGTH_SHORT).show();
                        next();
                    }
                });
                // If setDataSource, prepare or start throws, the file name is shown and the method
                // returns before the title and timer steps. mp stays assigned.
                try {
                    mp.setDataSource(allMusic[App.currentMusicIndex]);
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    cannotPlay(allMusic[App.currentMusicIndex]);
                    return;
                }

                // The title comes from the file's own tags; extractMetadata returns null when the
                // tag is absent.
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(allMusic[App.currentMusicIndex]);
                String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                musicName.setText(title);
                releaseRetriever(metadataRetriever);
                // Starts the one-second timer chain, which keeps posting itself while playback
                // runs.
                musicTime.postDelayed(updateTime, 1000);
            } else {
                if (mp.isPlaying()) {
                    // Pausing leaves the timer alone: on its next run the Runnable sees
                    // isPlaying() false and stops posting itself.
                    mp.pause();
                } else {
                    mp.start();
                    // Resuming must post the timer again, because the chain ended itself during
                    // the pause.
                    musicTime.postDelayed(updateTime, 1000);
                }
            }
        }else{
            File videoPath = so.Android.getVideoPublicStorageDir(getApplicationContext());
            List<String> allVideo = media.getAllVideo(getApplicationContext(), videoPath.getPath());
            if (allVideo.size() < 1) {
                musicName.setText("No video file.\nPlease copy video to \"/Movies\"");
                return;
            }
            if (App.currentMovieIndex >= allVideo.size())
                App.currentMovieIndex = 0;
            if (mp == null) {
                mp = new MediaPlayer();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { //callback on song finished and switch to next song
                        next();
                    }
                });
                try {
                    MediaPlayer.OnVideoSizeChangedListener changeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            setFitToFillAspectRatio(mp, width, height);
                        }
                        // Example with a 1080x1920 view, a 1920x1080 video and a 1080x2340 screen.
                        // The first scale is 1.778 by 0.5625, which shows the frame at its pixel
                        // size. The second scale is 2340/1920 = 1.219, giving 2340 by 1317. The
                        // 90° turn then lays the 2340 side along the screen height.
                        private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
                            if (mp != null) {
                                // use the real display size, including system decorations
                                Point size = new Point();
                                pca.getWindowManager().getDefaultDisplay().getRealSize(size);
                                int screenWidth = size.x;
                                int screenHeight = size.y;

                                Matrix matrix = new Matrix();
                                // TextureView stretches content to fill the view; scaling by video
                                // size over view size, about the centre, undoes that stretch.
                                matrix.postScale(videoWidth / (float) textureView.getMeasuredWidth(), videoHeight / (float) textureView.getMeasuredHeight(), textureView.getMeasuredWidth() / 2, textureView.getMeasuredHeight() / 2);
                                textureView.setTransform(matrix);
                                // In both branches the video's longer side is scaled to the screen
                                // dimension it will lie along after the 90° rotation: width to
                                // screen height, or height to screen width.
                                if(videoWidth>videoHeight) {
                                    float scaleToy = (float) screenHeight;
                                    float scalex = scaleToy / videoWidth;
                                    matrix.postScale(scalex, scalex, textureView.getMeasuredWidth() / 2, textureView.getMeasuredHeight() / 2);
                                }else{
                                    float scaleToy = (float) screenWidth;
                                    float scalex = scaleToy / videoHeight;
                                    matrix.postScale(scalex, scalex, textureView.getMeasuredWidth() / 2, textureView.getMeasuredHeight() / 2);
                                }
                                textureView.setTransform(matrix);
                                // Rotation is about the view centre, so the scaled frame turns in
                                // place.
                                matrix.postRotate(90.0f, textureView.getMeasuredWidth()/2, textureView.getMeasuredHeight()/2);
                                textureView.setTransform(matrix);
                            }
                        }
                    };
                    mp.setOnVideoSizeChangedListener(changeListener);

                    mp.setDataSource(allVideo.get(App.currentMovieIndex));
                    mp.setScreenOnWhilePlaying(true);

                    textureView.setVisibility(View.VISIBLE);
                    videoTime.setVisibility(View.VISIBLE);

                    // The Surface wraps the view's SurfaceTexture, which is null until the texture
                    // is available; any exception from here to start() is handled by the catch
                    // below.
                    Surface surface = new Surface(textureView.getSurfaceTexture());
                    mp.setSurface(surface);

                    mp.prepare();
                    mp.start();

                    // Video mode runs the timer on videoTime, matching where the Runnable posts
                    // itself again.
                    videoTime.postDelayed(updateTime, 1000);
                } catch (Exception e) {
                    Log.v("0", e.getMessage());
                    cannotPlay(allVideo.get(App.currentMovieIndex));
                }
            } else {
                if (mp.isPlaying()) {
                    mp.pause();
                } else {
                    mp.start();
                    videoTime.postDelayed(updateTime, 1000);
                }
            }

        }
    }

    public void next(View view) {
        next();
    }
    public void next() {
        // Without a player built by play() there is nothing to advance; the completion listeners
        // also call this.
        if(mp==null)
            return;
        if(currentMode==PlayerMode.music) { // music play
            File musicPath = so.Android.getMusicPublicStorageDir(getApplicationContext());
            String[] allMusic = media.getAllMusic(getApplicationContext(), musicPath.getPath());
            if (allMusic.length<1) {
                musicName.setText("No audio file.\nPlease copy music to \"/Music\"");
                return;
            }
            // Advance, then wrap. With three files, index 2 becomes 3 and wraps to 0.
            App.currentMusicIndex++;
            if (App.currentMusicIndex >= allMusic.length)
                App.currentMusicIndex = 0;
            try {
                // reset() returns the player to idle so a new data source can be set on the same
                // instance.
                mp.reset();
                mp.setDataSource(allMusic[App.currentMusicIndex]);
                mp.prepare();
                mp.start();
                musicTime.postDelayed(updateTime, 1000);
            } catch (Exception e) {
                cannotPlay(allMusic[App.currentMusicIndex]);
                return;
            }
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(allMusic[App.currentMusicIndex]);
            String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            musicName.setText(title);
            releaseRetriever(metadataRetriever);
        }else{
            File videoPath = so.Android.getVideoPublicStorageDir(getApplicationContext());
            List<String> allVideo = media.getAllVideo(getApplicationContext(), videoPath.getPath());
            if (allVideo.size() < 1) {
                musicName.setText("No video file.\nPlease copy video to \"/Movies\"");
                return;
            }
            App.currentMovieIndex++;
            if (App.currentMovieIndex >= allVideo.size())
                App.currentMovieIndex = 0;
            // Only IOException is caught here; other exceptions from reset, the Surface or start
            // leave this method.
            try {
                mp.reset();
                mp.setDataSource(allVideo.get(App.currentMovieIndex));

                textureView.setVisibility(View.VISIBLE);
                videoTime.setVisibility(View.VISIBLE);
                Surface surface = new Surface(textureView.getSurfaceTexture());
                mp.setSurface(surface);

                mp.prepare();
                mp.start();

                videoTime.postDelayed(updateTime, 1000);
            } catch (IOException e) {
                e.printStackTrace();
                cannotPlay(allVideo.get(App.currentMovieIndex));
            }
        }
    }

    /**
     * Rounds half up on the float's decimal text. For round(2.345f, 2), Float.toString gives
     * "2.345", half-up at scale 2 gives 2.35, and the nearest float is returned. Rounding the
     * binary value 2.34499… would give 2.34.
     */
    public static float round(float f, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(f));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * The two values of currentMode; switchMode() flips between them.
     */
    public static class PlayerMode {
        public final static int music = 0;
        public final static int video = 1;
    }

    public void clickSwitch(View view) {
        switchMode();
    }

    public void switchMode(){
        if(currentMode==PlayerMode.music)
            currentMode = PlayerMode.video;
        else
            currentMode = PlayerMode.music;
        // The timer chain of the mode left is cancelled.
        if(currentMode==PlayerMode.music)
            videoTime.removeCallbacks(updateTime);
        else
            musicTime.removeCallbacks(updateTime);
        // Releasing forces the next play() to build a fresh player for the new mode, with that
        // mode's listeners and surface.
        if(mp!=null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if(currentMode==PlayerMode.music) {
            musicName.setText("Music");
            textureView.setVisibility(View.INVISIBLE);
            videoTime.setVisibility(View.INVISIBLE);
            musicTime.setVisibility(View.VISIBLE);
        }else{
            musicName.setText("Video");
            musicTime.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStarted = false;
        // Stops and frees the player so playback does not outlive the screen.
        if(mp!=null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        pca = null;
    }

    /**
     * A file that can't be opened or prepared: the screen says which one, and next() skips on.
     */
    private void cannotPlay(String path) {
        musicName.setText("Cannot play " + new File(path).getName());
    }

    /**
     * release() is declared to throw IOException, so the call is wrapped; a failure is only
     * logged.
     */
    private void releaseRetriever(MediaMetadataRetriever metadataRetriever) {
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            Log.v("0", "" + e.getMessage());
        }
    }

    /**
     * Looks up media file paths in the MediaStore by matching a substring of the stored path.
     */
    public class MediaFile {
        ArrayList<String> music = new ArrayList<String>();
        ArrayList<String> video = new ArrayList<String>();
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        /**
         * Returns the DATA column, the file path, of each audio row whose path contains path
         * anywhere. No sort order is given, so positions, and thus App.currentMusicIndex, follow
         * the provider's order. A null cursor gives an empty array.
         */
        public String[] getAllMusic(Context context, String path){
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
            };
            String selection = MediaStore.Audio.Media.DATA + " like ? ";
            // The bound argument keeps path out of the SQL text, but % or _ inside path still act
            // as LIKE wildcards.
            String[] selectionArgs = {"%"+path+"%"};

            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            ArrayList<String> allMusic = new ArrayList<String>();
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    allMusic.add(cursor.getString(0));
                }
                cursor.close();
            }
            return allMusic.toArray(new String[allMusic.size()]);
        }

        /**
         * Arrays.asList gives a fixed-size list backed by the array; the code shown here only
         * reads it.
         */
        public List<String> getAllVideo(Context context, String path){
            return Arrays.asList(getAllVideoPath(context, path));
        }

        /**
         * Same query as getAllMusic against the video table, with the same wrapping % pattern and
         * empty result on a null cursor.
         */
        private String[] getAllVideoPath(Context context, String path){
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.Media.DATA,
            };
            String selection = MediaStore.Video.Media.DATA + " like ? ";
            String[] selectionArgs = {"%"+path+"%"};

            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            ArrayList<String> allvideos = new ArrayList<String>();
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    allvideos.add(cursor.getString(0));
                }
                cursor.close();
            }
            return allvideos.toArray(new String[allvideos.size()]);
        }
    }
    /**
     * Each run shows the position and posts itself again one second later on the current mode's
     * view. Once the player is null, paused or finished, it removes itself, and the chain stays
     * off until play() or next() posts it again.
     */
    private Runnable updateTime = new Runnable() {
        public void run() {
            if(mp!=null && mp.isPlaying()) {
                updateTime(mp.getCurrentPosition());
                if (currentMode == PlayerMode.music)
                    musicTime.postDelayed(this, 1000);
                else
                    videoTime.postDelayed(this, 1000);
            }else{
                if (currentMode == PlayerMode.music)
                    musicTime.removeCallbacks(this);
                else
                    videoTime.removeCallbacks(this);
            }
        }
    };

    /**
     * Writes to the label of the current mode; the mode is read at each tick, not when the chain
     * started.
     */
    private void updateTime(int len){
        if(currentMode==PlayerMode.music)
            musicTime.setText(milliSecondsToTimer(len));
        else
            videoTime.setText(milliSecondsToTimer(len));
    }
    /**
     * Example: 3,725,000 ms gives hours 1; 125,000 ms left gives minutes 2 and seconds 5, so
     * "1:2:05". Minutes are not padded, and under an hour the hours part is omitted, so 65,000 ms
     * gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }
}
