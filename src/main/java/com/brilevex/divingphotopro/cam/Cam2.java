package com.brilevex.divingphotopro.cam;

import android.content.Context;

import com.brilevex.divingphotopro.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the camera modes the remote steps through: back photo, front photo, back video, front
 * video (the front entries only when the device has a front camera), then SOS.
 */
public class Cam2 {

    public List<CameraMode> getCameraMode(Context context) {
        CameraManager cameraManager = new CameraManager();
        String backId = null, frontId = null;
        for (int i = 0; i < cameraManager.getNumberOfCameras(); i++) {
            if (cameraManager.isFrontFacing(i)) {
                if (frontId == null) frontId = String.valueOf(i);
            } else if (backId == null) {
                backId = String.valueOf(i);
            }
        }
        if (backId == null) backId = "0";

        List<CameraMode> modes = new ArrayList<>();
        modes.add(new CameraMode(backId, CameraMode.MediaMode.MODE_PHOTO, CameraMode.Face.BACK));
        if (frontId != null) {
            modes.add(new CameraMode(frontId, CameraMode.MediaMode.MODE_PHOTO, CameraMode.Face.FRONT));
        }
        modes.add(new CameraMode(backId, CameraMode.MediaMode.MODE_VIDEO, CameraMode.Face.BACK));
        if (frontId != null) {
            modes.add(new CameraMode(frontId, CameraMode.MediaMode.MODE_VIDEO, CameraMode.Face.FRONT));
        }
        modes.add(new CameraMode(backId, CameraMode.MediaMode.MODE_SOS, CameraMode.Face.BACK));
        return modes;
    }
}
