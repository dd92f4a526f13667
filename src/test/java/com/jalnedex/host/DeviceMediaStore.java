package com.jalnedex.host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.FileNotFoundException;

/**
 * The device's media store: Robolectric's own media provider, which also answers the legacy video
 * thumbnails index that a device keeps (empty here: no thumbnails were made), which Robolectric's lacks.
 */
public class DeviceMediaStore extends ContentProvider {

    private ContentProvider media;

    /** Put in front of the media provider that Robolectric installed for this application. */
    static void install(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        if (client != null) {
            ContentProvider media = client.getLocalContentProvider();
            client.close();
            Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY).media = media;
        }
    }

    private static boolean isVideoThumbnails(Uri uri) {
        return uri.getPath() != null && uri.getPath().endsWith("/video/thumbnails");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        if (isVideoThumbnails(uri)) {
            return new MatrixCursor(projection != null ? projection
                    : new String[] {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.VIDEO_ID,
                            MediaStore.Video.Thumbnails.DATA});
        }
        return media.query(uri, projection, queryArgs, signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return media.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return media.openFile(uri, mode);
    }
}
