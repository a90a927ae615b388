package so;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import java.io.File;

public class Android {

    /*** hiding some bars or UI ***/
    /** toggles fullscreen, hidden navigation and sticky immersive flags **/
    public static void immersive(Window window) {
        int uiOptions = ( window.getDecorView().getSystemUiVisibility()
                ^View.SYSTEM_UI_FLAG_FULLSCREEN
                ^View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                ^View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                ^View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                ^View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /*** Get File ***/
    /** Get File in movie dir and append subFolder name **/
    public static File getVideoPublicStorageDir(Context context, String subFolderName) {
        File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES), subFolderName);
        file.mkdirs();
        return file;
    }
    // Get File in Music dir and append subFolder name
    public static File getMusicPublicStorageDir(Context context, String subFolderName) {
        File file = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MUSIC), subFolderName);
        file.mkdirs();
        return file;
    }
    // Get File in movie dir without appending string
    public static File getVideoPublicStorageDir(Context context) {
        File file = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES );
        file.mkdirs();
        return file;
    }
    // Get File in Music dir without appending string
    public static File getMusicPublicStorageDir(Context context) {
        File file = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MUSIC);
        file.mkdirs();
        return file;
    }

    /*** converting millisecond to time ***/
    public String milliSecondToTime(long milliSeconds) {
        int hour = (int)(milliSeconds/(3600*1000));
        int remainder = (int)(milliSeconds%(3600*1000));
        int minute = remainder/(60*1000);
        remainder = remainder%(60*1000);
        int second = remainder/1000;
        String sec = (second < 10 ? "0" : "") + second;
        return (hour>0?hour+":":"") + minute + ":" + sec;
    }//milliSecondToTime

}
