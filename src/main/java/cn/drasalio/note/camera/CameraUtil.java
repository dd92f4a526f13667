package cn.drasalio.note.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the photo note camera: device and display rotation, the rotation to write into a
 * JPEG, GPS parameters and the names of the photo files.
 */
public class CameraUtil {

    /**
     * A new orientation is taken only once it is this many degrees past the middle between the
     * old one and its neighbour, so the picture does not flip back and forth near 45 degrees.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private static float sPixelDensity = 1;
    private static final SimpleDateFormat sJpegNameFormat =
            new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
    private static long sLastJpegDate;
    private static int sSameSecondCount;

    private CameraUtil() {
    }

    public static void initialize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        sPixelDensity = metrics.density;
    }

    public static int dpToPixel(int dp) {
        return Math.round(sPixelDensity * dp);
    }

    /**
     * Rounds a device orientation (0..359 from OrientationEventListener) to 0, 90, 180 or 270,
     * keeping the previous value while the device stays near the border between two.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * The rotation of the activity's display in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The rotation to write into the JPEG so the picture stands upright, from the camera's
     * mounting and the device orientation.
     */
    public static int getJpegRotation(Camera.CameraInfo info, int orientation) {
        int rotation = 0;
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else { // back-facing camera
                rotation = (info.orientation + orientation) % 360;
            }
        }
        return rotation;
    }

    /**
     * Same for a device without CameraInfo: the one camera is taken as a back camera mounted at 90
     * degrees, as phones have it.
     */
    public static int getJpegRotation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        return (90 + orientation) % 360;
    }

    /**
     * Turns the preview so that it stands upright on the activity's display.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int degrees = getDisplayRotation(activity);
        int result;
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360; // compensate the mirror
            } else { // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
        } else {
            result = (90 - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Writes the location into the picture parameters, or clears them when there is none.
     */
    public static void setGpsParameters(Camera.Parameters parameters, Location loc) {
        parameters.removeGpsData();
        // the time is in seconds since the epoch, as GPS receivers give it
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
        if (loc != null) {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);
            if (hasLatLon) {
                parameters.setGpsLatitude(lat);
                parameters.setGpsLongitude(lon);
                parameters.setGpsProcessingMethod(loc.getProvider().toUpperCase(Locale.US));
                if (loc.hasAltitude()) {
                    parameters.setGpsAltitude(loc.getAltitude());
                } else {
                    parameters.setGpsAltitude(0);
                }
                if (loc.getTime() != 0) {
                    parameters.setGpsTimestamp(loc.getTime() / 1000);
                }
            }
        }
    }

    /**
     * A file name (without extension) for a picture taken at the given time, e.g.
     * IMG_20240101_120000; a second picture in the same second gets _1, _2, ...
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = sJpegNameFormat.format(new Date(dateTaken));
        long second = dateTaken / 1000;
        if (second == sLastJpegDate) {
            sSameSecondCount++;
            return name + "_" + sSameSecondCount;
        }
        sLastJpegDate = second;
        sSameSecondCount = 0;
        return name;
    }
}
