package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static com.jalnedex.activity.safebox.SafeboxTab.files;
import static com.jalnedex.activity.safebox.SafeboxTab.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.doc.DocAlbumListActivity;
import com.jalnedex.activity.safebox.doc.DocListActivity;
import com.jalnedex.activity.safebox.doc.DocSelectorActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.host.MainLooper;
import com.jalnedex.host.ScreenText;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The safebox's documents from HomeActivity's safebox tab: a document that the device's media
 * index lists is imported through the tab's add menu, listed in its folder and opened decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxDocTest {

    private SafeboxTab tab;

    @Before
    public void openSafeboxTab() throws Exception {
        // the box's root is read once per process, and each case has its own storage folder
        UserSafeboxUtil.rootDir = UserSafeboxUtil.getStoragePath() + "/.JalneDex";
        tab = new SafeboxTab();
        // the account's reply is in (for this unpaid account, its expiry reminder shown) before
        // the tab's menus are opened: a later reminder would be taken for the add menu
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @After
    public void stop() {
        tab.stop();
    }

    /** A document saved on the device and listed by its media index, as another app would leave it. */
    private static File document(String name, String type, String text) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/");
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes("UTF-8"));
            return file;
        }
    }

    @Test
    public void documentImportedListedAndOpenedDecrypted() throws Exception {
        File report = document("report.txt", "text/plain", "quarterly figures");
        // (the media index names the file it makes, e.g. report-123.txt)
        String name = report.getName();
        document("photo.jpg", "image/jpeg", "not a document");

        // the tab's add menu, documents: the device's documents are listed; the one is put in the first folder
        tap(tab.addMenu(1), 0);
        DocSelectorActivity picker = tab.pick(DocSelectorActivity.class);
        ListView found = picker.findViewById(R.id.list_view);
        MainLooper.idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        tap(found, 0);
        click(picker, R.id.addtosafebox);
        tap((ListView) SafeboxTab.dialog().findViewById(R.id.safebox_add_view), 0);
        tab.picked(picker);

        String folder = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.DOCS).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(folder).length == 1 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(new String[] {name}, files(folder));
        assertFalse(Arrays.equals(Files.readAllBytes(report.toPath()),
                Files.readAllBytes(new File(folder, name).toPath())));

        // the documents category lists it in its folder; a tap opens the plain text in a viewer
        DocAlbumListActivity folders = tab.category(3, DocAlbumListActivity.class);
        tap((ListView) folders.findViewById(R.id.grid_view), 0);
        DocListActivity list = tab.open(DocListActivity.class, shadowOf(folders).getNextStartedActivity());
        ListView docs = list.findViewById(R.id.list_view);
        assertEquals(1, docs.getAdapter().getCount());
        assertEquals(true, ScreenText.ofView(docs.getAdapter().getView(0, null, docs)).contains(name));
        tap(docs, 0);
        MainLooper.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // (the viewer is given the plain copy beside the box file through the app's file provider)
        File plain = new File(folder, ".temp/" + name);
        assertEquals(list.getPackageName() + ".provider", view.getData().getAuthority());
        assertEquals(true, view.getData().getPath().endsWith("/.temp/" + name));
        assertEquals("quarterly figures", new String(Files.readAllBytes(plain.toPath()), "UTF-8"));
        // back on the list, the plain copy is gone
        tab.back(list);
        assertFalse(plain.exists());
    }

    @Test
    public void pickerOnAPhoneWithNoDocumentsEndsItsLoadWithNoAddBar() throws Exception {
        // the phone has no documents; its media index answers once the picker is on screen (as on a
        // phone with many files): the picker's load is held till then and runs on a background thread
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        tap(tab.addMenu(1), 0);
        DocSelectorActivity picker = tab.pick(DocSelectorActivity.class);
        Throwable[] failed = new Throwable[1];
        for (Runnable load : new ArrayList<>(loads)) {
            Thread thread = new Thread(load);
            thread.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
            thread.start();
            thread.join();
        }
        if (failed[0] != null) {
            throw new AssertionError("the picker's load failed", failed[0]);
        }
        // the load ends: an empty list, and no add bar
        ListView found = picker.findViewById(R.id.list_view);
        MainLooper.idleUntil(() -> found.getAdapter() != null);
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.selector_add_linearlayout).getVisibility());
    }
}
