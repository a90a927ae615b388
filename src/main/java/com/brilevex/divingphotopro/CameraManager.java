/*
 * Answers camera questions for callers: how many cameras the device has, whether a camera id or
 * CameraMode faces the front, and how a saved photo is oriented according to its EXIF data. The
 * two orientation readers share the exif field, which each call overwrites with the file just
 * opened. getOrientation returns the raw tag value, while getExifOrientation converts it to
 * degrees.
 */
package com.brilevex.divingphotopro;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;

import com.brilevex.divingphotopro.cam.CameraMode;

import java.io.IOException;

public class CameraManager {


    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    private ExifInterface exif;

    // Returns true if the camera with the given id faces the front.
    public boolean isFrontFacing(int cameraNumId) {
        // getCameraInfo throws a RuntimeException for an id outside 0 to getNumberOfCameras() - 1,
        // which becomes false here.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraNumId, cameraInfo);
            return (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }

    }

    // Returns true if the given camera mode faces the front.
    public boolean isFrontFacing(CameraMode cameraMode) {
        try {
            // A null cameraMode throws NullPointerException, a RuntimeException, so it also yields
            // false.
            return (cameraMode.face == CameraMode.Face.FRONT);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Returns the raw EXIF orientation tag, or -1 when the tag is absent or the file cannot be
     * read.
     */
    public int getOrientation(String currentPhotoPath) {
        try {
            exif = new ExifInterface(currentPhotoPath);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Returns 0, 90, 180 or 270; a missing tag, an unreadable file or an unlisted tag value all
     * give 0.
     */
    public int getExifOrientation(String currentPhotoPath) {
        try {
            exif = new ExifInterface(currentPhotoPath);
        } catch (IOException e) {
            // The previous file's data is dropped, so an unreadable file gives 0.
            Log.e("EXIF info", "cannot read exif", e);
            exif = null;

        }

        int rotate;

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            Log.v("0", "orientation " + orientation);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;

                    // Normal and mirrored orientations land here and report 0; for example
                    // ORIENTATION_ROTATE_270 gives 270 but ORIENTATION_TRANSPOSE gives 0.
                    default:
                        rotate = 0;
                        break;
                }

            } else rotate = 0;
        } else { // Default value
            rotate = 0;
        }
        Log.v("0", "Orientation degrees: " + rotate);
        return rotate;
    }

}
