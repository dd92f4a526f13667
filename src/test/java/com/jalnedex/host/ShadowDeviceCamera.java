package com.jalnedex.host;

import android.hardware.Camera;
import android.media.CameraProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for a test that takes a picture (@Config(shadows = {ShadowDeviceCamera.class,
 * ShadowDeviceCamera.Profile.class})): Robolectric's camera, whose shutter hands the app the JPEG that
 * the test put before the lens (Robolectric's own hands over no bytes, which no device does).
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    private static byte[] scene;

    @RealObject
    private Camera camera;

    /** The JPEG that the next pictures are. */
    public static void willTake(byte[] jpeg) {
        scene = jpeg;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(scene, camera);
        }
    }

    /** The device's media profile: its three JPEG qualities (low, normal, high) for every camera. */
    @Implements(CameraProfile.class)
    public static class Profile {

        @Implementation
        protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
            return 3;
        }

        @Implementation
        protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
            return 70 + 10 * index;
        }
    }
}
