package cn.drasalio.android.util;

import static org.junit.Assert.assertEquals;

import android.util.LongSparseArray;

import cn.drasalio.android.file.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The in-memory sort of a cloud browser's category list (FileBrowserBasicActivity.doSortFile once a
 * category is shown), with the order settings the sort dialog saves. The category view cannot be
 * opened through the screen in this build (FileBrowserActivity.needCategoryView is always false).
 */
@RunWith(RobolectricTestRunner.class)
public class FileSortUtilTest {

    /** Files keyed by fid 1, 2, 3..., each given as {size, s_mtime, c_mtime}. */
    private static LongSparseArray<FileInfo> files(long[]... sizeServerClientTimes) {
        LongSparseArray<FileInfo> files = new LongSparseArray<>();
        for (int i = 0; i < sizeServerClientTimes.length; i++) {
            FileInfo f = new FileInfo();
            f.fid = i + 1;
            f.name = "f" + (i + 1);
            f.size = sizeServerClientTimes[i][0];
            f.s_mtime = sizeServerClientTimes[i][1];
            f.c_mtime = sizeServerClientTimes[i][2];
            files.put(f.fid, f);
        }
        return files;
    }

    private static Object sortedFids(LongSparseArray<FileInfo> files, String order) {
        return FileSortUtil.sortFiles(null, files, order).get("fids");
    }

    @Test
    public void sizeOrderRunsTheChosenWayAndKeepsTies() {
        LongSparseArray<FileInfo> files = files(new long[] {10, 7, 7}, new long[] {10, 7, 7}, new long[] {5, 7, 7});
        assertEquals(Arrays.asList(3L, 1L, 2L), sortedFids(files, FileUtil.getFileAscSortStringByKey("size")));
        assertEquals(Arrays.asList(1L, 2L, 3L), sortedFids(files, FileUtil.getFileDescSortStringByKey("size")));
    }

    @Test
    public void timeOrderComparesServerTimes() {
        // the older file on the server was changed later on its device
        LongSparseArray<FileInfo> files = files(new long[] {1, 100, 900}, new long[] {1, 200, 50});
        assertEquals(Arrays.asList(2L, 1L), sortedFids(files, FileUtil.getFileDescSortStringByKey("mtime")));
        assertEquals(Arrays.asList(1L, 2L), sortedFids(files, FileUtil.getFileAscSortStringByKey("mtime")));
    }
}
