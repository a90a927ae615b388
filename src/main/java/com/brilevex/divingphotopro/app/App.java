/*
 * Holds app-wide settings as mutable static fields and turns a button id into a 40-character
 * lowercase SHA-1 hex string, with the static bytesToHex doing the formatting.
 */
package com.brilevex.divingphotopro.app;

import android.app.Application;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class App extends Application {
    TagId  tagId;
    public static int currentMusicIndex = 0;
    public static int currentMovieIndex = 0;
    public static String DEVICE_NAME = "AirButton" ;
    public static String DEVICE_NAME2 = "JCY_Controler" ;
    public static String SERVICE_UUID= "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    public static String CHARACTERISTIC_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    public static String APP_SERVER_URL ="http://app.vendor.example";
    public static String SEED="blue";
    public static String SHARED_PREFERENCES_NAME="camerablue";

    @Override
    public void onCreate() {
        super.onCreate();
    }
    public TagId getTagId(){return tagId; }



    // SHA-1 hex digest of the lower-cased button id repeated six times
    public String buttonIdToAppEncrypt(String buttonId )  {

        // Lower-casing first makes ids that differ only in case give the same digest, and a null
        // id throws here. For "AB" the hashed text is "abababababab".
        buttonId=buttonId.toLowerCase();
        String seedStr = buttonId+ buttonId+ buttonId+ buttonId+ buttonId+ buttonId;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            md.reset();
            md.update(seedStr.getBytes("UTF-8"));
            byte[] sha1hash = md.digest();
            return bytesToHex(sha1hash);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 or UTF-8 is unavailable, so callers get an empty string instead
        // of an exception.
        return "" ;
    }
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Each byte becomes two characters, high nibble first: 0x0A gives "0a", and -1 is masked to
     * 255 and gives "ff". An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
