/*
 * Plain holder pairing a camera id with a media mode and a facing; all fields are public and
 * mutable.
 */
package com.brilevex.divingphotopro.cam;

public class CameraMode {
    public enum Face {BACK,FRONT};

    public String cameraId;

    public static enum MediaMode {MODE_PHOTO,MODE_VIDEO,MODE_SOS};
    public MediaMode mode;

    public  Face face;

    public CameraMode(String cameraId, MediaMode mode, Face face) {
        this.cameraId=cameraId;
        this.mode=mode;
        this.face=face;

    }
}
