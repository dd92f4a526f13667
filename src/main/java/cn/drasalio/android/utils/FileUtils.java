package cn.drasalio.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: sizes, copies, permissions.
 */
public class FileUtils {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * A size for the user: "12 B", "3.4 KB", "560 MB", "1.2 GB".
     */
    public static String convertStorage(long size) {
        if (size >= GB) {
            return String.format(Locale.getDefault(), "%.1f GB", (float) size / GB);
        } else if (size >= MB) {
            float f = (float) size / MB;
            return String.format(Locale.getDefault(), f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= KB) {
            float f = (float) size / KB;
            return String.format(Locale.getDefault(), f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format(Locale.getDefault(), "%d B", size);
        }
    }

    /**
     * Sets the owner/other read, write and execute bits of mode on the file. uid and gid cannot be
     * changed by an app; -1 leaves them.
     *
     * @return 0 when all bits were set, -1 otherwise
     */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        File file = new File(path);
        if (!file.exists()) {
            return -1;
        }
        boolean ok = true;
        boolean othersRead = (mode & 0004) != 0;
        boolean othersWrite = (mode & 0002) != 0;
        boolean othersExec = (mode & 0001) != 0;
        ok &= file.setReadable((mode & 0400) != 0 || othersRead, !othersRead);
        ok &= file.setWritable((mode & 0200) != 0 || othersWrite, !othersWrite);
        ok &= file.setExecutable((mode & 0100) != 0 || othersExec, !othersExec);
        return ok ? 0 : -1;
    }

    /**
     * Copies a file, or a folder with all it holds.
     *
     * @return true when everything was copied
     */
    public static boolean copyFiles(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                return false;
            }
            File[] children = src.listFiles();
            if (children == null) {
                return true;
            }
            boolean ok = true;
            for (File child : children) {
                ok &= copyFiles(child, new File(dest, child.getName()));
            }
            return ok;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @return true when nothing is left at path
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The size of a file, or of all files in a folder, in bytes.
     */
    public static long getSize(String path) {
        if (path == null) {
            return 0;
        }
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
