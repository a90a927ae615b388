/*
 * Keeps the app's camera and UI settings in one private SharedPreferences file named by PREFS_TAG,
 * through matched pairs of static save and get methods. Every method opens that file again from
 * the Context it is given, so the class holds no state of its own and calls can come in any order.
 * Each save writes one key with commit(), and each get reads the same key back, falling back to a
 * fixed default when the key is absent. The front and back camera, photo and video, and preview
 * and capture settings are kept under separate keys, so saving one never changes another.
 * Tut1Activity calls setTutorialComplete just before it opens MainActivity.
 */
package com.brilevex.divingphotopro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceCenter {

	/**
	 * Every method in this class passes this name to getSharedPreferences, so the file is chosen
	 * again on each call; assigning the field a new value makes later reads and writes use a
	 * different file, where every key starts out missing.
	 */
	public static String PREFS_TAG =  "divingPhoto";
	
	/**
	 * Stores true under tutorial_complete. This class has no method that writes false or removes
	 * the key, so once it is set, getTutorialComplete keeps returning true.
	 */
	public static void setTutorialComplete(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean("tutorial_complete", true);
		// commit() writes to storage on the calling thread before it returns. Its boolean result
		// is dropped here and in every other save method, so a caller cannot tell whether the
		// write succeeded.
		prefsEditor.commit();
	}
	
	/**
	 * Returns false until setTutorialComplete has run once for this file.
	 */
	public static boolean getTutorialComplete(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getBoolean("tutorial_complete", false);
	}
	
	/**
	 * Stores the int exactly as given, with no range check; what the number stands for is up to
	 * the code that reads it back.
	 */
	public static void saveBackCameraSize(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("back_camera_size", size);
		prefsEditor.commit();
	}
	
	public static int getBackCameraSize(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		// The default is 0, so a missing key and a saved 0 read the same; a caller cannot use this
		// getter to tell whether a size was ever saved.
		return preferences.getInt("back_camera_size", 0);
	}
	
	public static void saveFrontCameraSize(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("front_camera_size", size);
		prefsEditor.commit();
	}
	
	public static int getFrontCameraSize(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("front_camera_size", 0);
	}
	/**
	 * Video sizes use their own keys, so saving a video size leaves the photo size under
	 * back_camera_size unchanged, and the other way round.
	 */
	public static void saveBackCameraSizeVideo(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("back_camera_size_video", size);
		prefsEditor.commit();
	}
	
	public static int getBackCameraSizeVideo(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("back_camera_size_video", 0);
	}
	
	public static void saveFrontCameraSizeVideo(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("front_camera_size_video", size);
		prefsEditor.commit();
	}
	
	public static int getFrontCameraSizeVideo(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("front_camera_size_video", 0);
	}
	
	/**
	 * Preview sizes are a third group of keys, apart from both photo and video capture sizes; a
	 * fresh install reads 0 for each of them.
	 */
	public static void saveBackCameraPreviewSize(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("back_camera_preview_size", size);
		prefsEditor.commit();
	}
	
	public static int getBackCameraPreviewSize(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("back_camera_preview_size", 0);
	}
	
	public static void saveFrontCameraPreviewSize(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("front_camera_preview_size", size);
		prefsEditor.commit();
	}
	
	public static int getFrontCameraPreviewSize(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("front_camera_preview_size", 0);
	}
	
	public static void saveBackCameraPreviewSizeVideo(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("back_camera_preview_size_video", size);
		prefsEditor.commit();
	}
	
	public static int getBackCameraPreviewSizeVideo(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("back_camera_preview_size_video", 0);
	}
	
	public static void saveFrontCameraPreviewSizeVideo(Context context, int size){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("front_camera_preview_size_video", size);
		prefsEditor.commit();
	}
	
	public static int getFrontCameraPreviewSizeVideo(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("front_camera_preview_size_video", 0);
	}
	
	/**
	 * White balance is kept for each camera under wb_back and wb_front. Both read 0 when nothing
	 * was saved.
	 */
	public static void saveWhiteBalanceBack(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("wb_back", value);
		prefsEditor.commit();
	}
	
	public static int getWhiteBalanceBack(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("wb_back", 0);
	}
	
	public static void saveWhiteBalanceFront(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("wb_front", value);
		prefsEditor.commit();
	}
	
	public static int getWhiteBalanceFront(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("wb_front", 0);
	}
	
	/**
	 * Metering follows the same pattern as white balance: one int per camera, default 0.
	 */
	public static void saveMeteringBack(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("meter_back", value);
		prefsEditor.commit();
	}
	
	public static int getMeteringBack(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("meter_back", 0);
	}
	
	public static void saveMeteringFront(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("meter_front", value);
		prefsEditor.commit();
	}
	
	public static int getMeteringFront(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("meter_front", 0);
	}
	
	/**
	 * Passing null to putString removes the key, so after saveIsoBackValue(context, null),
	 * getIsoBackValue returns "Default" rather than null.
	 */
	public static void saveIsoBackValue(Context context, String value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putString("iso_back_value", value);
		prefsEditor.commit();
	}
	
	public static String getIsoBackValue(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		// The fallback is the string "Default", not null, so callers can display or compare the
		// result without a null check.
		return preferences.getString("iso_back_value", "Default");
	}
	
	/**
	 * The ISO key and value are two separate commits. A caller that saves both makes two writes,
	 * and a read between them can see the new value with the old key.
	 */
	public static void saveIsoBackKey(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putString("iso_back_key", key);
		prefsEditor.commit();
	}
	
	public static String getIsoBackKey(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		// Unlike the value getter, this one returns null when nothing is saved, so callers must
		// check for null before using the result.
		return preferences.getString("iso_back_key", null);
	}
	
	/**
	 * Front-camera ISO behaves like the back one: saving null removes the key, and the getter then
	 * falls back to "Default".
	 */
	public static void saveIsoFrontValue(Context context, String value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putString("iso_front_value", value);
		prefsEditor.commit();
	}
	
	public static String getIsoFrontValue(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getString("iso_front_value", "Default");
	}
	
	public static void saveIsoFrontKey(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putString("iso_front_key", key);
		prefsEditor.commit();
	}
	
	/**
	 * Returns null until a front ISO key has been saved.
	 */
	public static String getIsoFrontKey(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getString("iso_front_key", null);
	}

	/**
	 * A single int shared by both cameras; it reads 0 before any save.
	 */
	public static void saveCameraChoice(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("camera_choice", value);
		prefsEditor.commit();
	}
	
	/**
	 * Like every int getter here, this throws ClassCastException if the key was ever written with
	 * another type. This class writes camera_choice only through putInt.
	 */
	public static int getCameraChoice(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("camera_choice", 0);
	}
	
	/**
	 * Exposure compensation is kept as one int per camera. A default of 0 means a fresh install
	 * reads no offset for either camera.
	 */
	public static void saveEvBack(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("ev_back", value);
		prefsEditor.commit();
	}
	
	public static int getEvBack(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("ev_back", 0);
	}
	
	public static void saveEvFront(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("ev_front", value);
		prefsEditor.commit();
	}
	
	public static int getEvFront(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("ev_front", 0);
	}
	
	/**
	 * Boolean flag whose default is false, so a fresh install reads it as off.
	 */
	public static void saveGrid(Context context, boolean value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean("grid", value);
		prefsEditor.commit();
	}
	
	public static boolean getGrid(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getBoolean("grid", false);
	}
	
	/**
	 * The int is stored unchanged; its meaning depends entirely on the code that reads it.
	 */
	public static void saveFlash(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("flash", value);
		prefsEditor.commit();
	}
	
	public static int getFlash(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("flash", 0);
	}
	
	/**
	 * Reads 0 before any save. Any other number is kept only if a caller saves it.
	 */
	public static void saveWaterMode(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("water_mode", value);
		prefsEditor.commit();
	}
	
	public static int getWaterMode(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("water_mode", 0);
	}
	
	public static void savePreviewTime(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("preview_time", value);
		prefsEditor.commit();
	}
	
	/**
	 * The default is 1, not 0, so a fresh install reads 1 here even though nothing was stored.
	 */
	public static int getPreviewTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("preview_time", 1);
	}
	
	public static void saveShutterSound(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("shutter_sound", value);
		prefsEditor.commit();
	}
	
	public static int getShutterSound(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		// This key also defaults to 1.
		return preferences.getInt("shutter_sound", 1);
	}

	public static void saveFixColor(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("fix_color", value);
		prefsEditor.commit();
	}
	
	public static int getFixColor(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		// Defaults to 1, like preview_time and shutter_sound. The rest of the int keys default to
		// 0, and recording_time_in_compatible_mode defaults to 10000.
		return preferences.getInt("fix_color", 1);
	}

	public static void saveCompatibleMode(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("compatible_mode", value);
		prefsEditor.commit();
	}
	
	/**
	 * Reads 0 until a value is saved.
	 */
	public static int getCompatibleMode(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("compatible_mode", 0);
	}

	public static void saveRecordingTimeInCompatibleMode(Context context, int value){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("recording_time_in_compatible_mode", value);
		prefsEditor.commit();
	}
	
	/**
	 * The only getter here with a default of 10000. A caller that never saved this key reads
	 * 10000.
	 */
	public static int getRecordingTimeInCompatibleMode(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("recording_time_in_compatible_mode", 10000);
	}

	/**
	 * Default 0. This pair lists the getter before the setter, but both use the same key,
	 * path_choice.
	 */
	public static int getPathChoice(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getInt("path_choice", 0);
	}
	
	public static void savePathChoice(Context context, int path){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("path_choice", path);
		prefsEditor.commit();
	}
	
	/**
	 * The only long key here, and saveLastTime below is the only method that writes it, always
	 * through putLong, so getLong does not hit a type mismatch from this class. It reads 0 before
	 * the first save.
	 */
	public static long getLastTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getLong("last_time", 0);
	}
	
	public static void saveLastTime(Context context, long time){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putLong("last_time", time);
		prefsEditor.commit();
	}

	/**
	 * Returns null when no path was saved, and again after saveCustomPath is called with null.
	 */
	public static String getCustomPath(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		return preferences.getString("custom_path", null);
	}
	
	/**
	 * Saving null removes custom_path, so the next getCustomPath returns null. An empty string, by
	 * contrast, is stored as a value.
	 */
	public static void saveCustomPath(Context context, String path){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_TAG,
				Context.MODE_PRIVATE);
		Editor prefsEditor = preferences.edit();
		prefsEditor.putString("custom_path", path);
		prefsEditor.commit();
	}
}
