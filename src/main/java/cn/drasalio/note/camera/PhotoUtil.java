package cn.drasalio.note.camera;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import cn.drasalio.android.log.Log;

/**
 * Reads the EXIF data of the photo notes.
 */
public class PhotoUtil {
    private static final String TAG = "PhotoUtil";

    private PhotoUtil() {
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of the JPEG asks for;
     * 0 when it has none.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return toDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            Log.e(TAG, "read exif of jpeg data", e);
            return 0;
        }
    }

    private static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The EXIF data of the picture file, or null when it cannot be read.
     */
    public static ExifInterface getExif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            Log.e(TAG, "read exif of " + path, e);
            return null;
        }
    }
}
