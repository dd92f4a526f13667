package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static com.jalnedex.activity.safebox.SafeboxTab.files;
import static com.jalnedex.activity.safebox.SafeboxTab.longPress;
import static com.jalnedex.activity.safebox.SafeboxTab.popup;
import static com.jalnedex.activity.safebox.SafeboxTab.position;
import static com.jalnedex.activity.safebox.SafeboxTab.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.file.FileAlbumListActivity;
import com.jalnedex.activity.safebox.file.FileListSelecterActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.host.MainLooper;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The safebox's other files from HomeActivity's safebox tab: a file picked from the device's
 * storage through the tab's add menu is encrypted into the box, listed, and restored out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxFileTest {

    private SafeboxTab tab;

    @Before
    public void openSafeboxTab() throws Exception {
        tab = new SafeboxTab();
    }

    @After
    public void stop() {
        tab.stop();
    }

    @Test
    public void filePickedFromStorageEncryptedListedAndRestored() throws Exception {
        File plan = SafeboxTab.file(SafeboxTab.storage("Download"), "plan.bin", "the plan");
        SafeboxTab.file(SafeboxTab.storage("Download"), "other.bin", "not chosen");

        // the tab's add menu, other files: the storage is browsed into Download and the one file checked
        tap(tab.addMenu(1), 1);
        FileListSelecterActivity picker = tab.pick(FileListSelecterActivity.class);
        ListView browser = picker.findViewById(R.id.lvLocalImport);
        tap(browser, position(browser, "Download"));
        tap(browser, position(browser, "plan.bin"));
        click(picker, R.id.addtosafebox);
        tap((ListView) SafeboxTab.dialog().findViewById(R.id.safebox_add_view), 0);
        tab.picked(picker);

        String folder = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.FILES).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(folder).length == 1 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(new String[] {"plan.bin"}, files(folder));
        assertFalse(Arrays.equals(Files.readAllBytes(plan.toPath()),
                Files.readAllBytes(new File(folder, "plan.bin").toPath())));

        // the other-files category lists its folder and, inside, the file; restore takes it out
        FileAlbumListActivity box = tab.category(4, FileAlbumListActivity.class);
        ListView list = box.findViewById(R.id.grid_view);
        tap(list, position(list, new File(folder).getName()));
        assertEquals(1, list.getAdapter().getCount());
        longPress(list, position(list, "plan.bin"));
        click(popup(), R.id.pop_btn_add);
        String restored = UserSafeboxUtil.getTypeRootPath(UserSafeboxUtil.SafeType.FILES);
        MainLooper.idleUntil(() -> files(restored).length == 1 && AppConstants.processingFiles.isEmpty());
        assertArrayEquals(Files.readAllBytes(plan.toPath()), Files.readAllBytes(new File(restored, "plan.bin").toPath()));
    }

    @Test
    public void photoFolderMovedWithMixedFolderIsMovedAsMixed() throws Exception {
        String folder = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.FILES).get(0).getItemPath();
        SafeboxTab.file(new File(folder, "pics"), "a.jpg", "a");
        File mixed = SafeboxTab.file(new File(folder, "mixed"), "b.jpg", "b").getParentFile();
        SafeboxTab.file(mixed, "c.txt", "c");
        // the photo folder is the newer one, so it is listed (and checked) first
        mixed.setLastModified(System.currentTimeMillis() - 86400000L);

        FileAlbumListActivity box = tab.category(4, FileAlbumListActivity.class);
        ListView list = box.findViewById(R.id.grid_view);
        tap(list, position(list, new File(folder).getName()));
        click(box, R.id.ibEditBegin);
        tap(list, position(list, "pics"));
        tap(list, position(list, "mixed"));
        click(box, R.id.btnFileRemove);

        assertEquals(UserSafeboxUtil.MIXED_FOLDER_CODE,
                shadowOf(box).getNextStartedActivity().getIntExtra("MoveFileType", -1));
    }

    @Test
    public void fileTickedByItsBoxIsDestroyedWithTheOthers() throws Exception {
        String folder = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.FILES).get(0).getItemPath();
        File a = SafeboxTab.file(new File(folder), "a.bin", "a");
        File b = SafeboxTab.file(new File(folder), "b.bin", "b");

        FileAlbumListActivity box = tab.category(4, FileAlbumListActivity.class);
        ListView list = box.findViewById(R.id.grid_view);
        tap(list, position(list, new File(folder).getName()));
        click(box, R.id.ibEditBegin);
        // one row ticked on its check box, the other by a tap on the row
        CheckBox tick = list.getAdapter().getView(position(list, "a.bin"), null, list).findViewById(R.id.cbSelect);
        tick.performClick();
        tap(list, position(list, "b.bin"));
        click(box, R.id.btnAlbumDel);
        click(SafeboxTab.dialog().getWindow().getDecorView(), R.id.btn_sure);
        MainLooper.idleUntil(() -> !a.exists() && !b.exists());
    }
}
