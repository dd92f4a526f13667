/*
 * Maps files to drawable icon ids and decides, by file extension, which viewer groups a path
 * belongs to. A static table, filled once when the class loads, maps lower-case extensions to
 * icons and backs both getFileIcon lookups. setIcon first shows that table icon, then calls the
 * loader's cancelRequest for the view, then asks Glide for a picture or video image or passes APK
 * files to FileIconLoader. The open*Valiable predicates each take the extension from FileNameUtil
 * and compare it, ignoring case, with a fixed list. openNormalOfficeValiabe ORs four of them
 * together.
 */
package cn.drasalio.android.filebrowser.util;

import android.content.Context;
import android.widget.ImageView;

import cn.drasalio.android.utils.FileNameUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalnedex.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileIconHelper implements FileIconLoader.IconLoadFinishListener {

    /**
     * Built in the constructor with this helper as its finish listener. setIcon uses it to cancel
     * work for a view and to load APK icons.
     */
    private FileIconLoader mIconLoader;
    /**
     * Keys are extensions without the dot, all lower case. getFileIcon(String) lowercases its
     * argument before the lookup so that keys match.
     */
    private final static Map<String, Integer> sFileExtToIcons = new HashMap<>();
    /**
     * Shared by the icon table and openVideoValiable, so an extension added here gets both the
     * video icon and the video check. "3gp" is listed here, while "3gpp" is mapped separately to
     * the music icon.
     */
    private static final String[] VIDEOS = { "mp4", "mkv", "mov", "avi", "wmv", "rm", "rmvb",
            "ts", "3gp", "asf", "mpg", "mpeg", "flv","swf", "qt", "moov", "f4v", "h264"};
    static {
        sFileExtToIcons.put("txt", R.drawable.yun_icon_file_text);
        sFileExtToIcons.put("log", R.drawable.yun_icon_file_text);
        sFileExtToIcons.put("doc", R.drawable.yun_icon_file_doc);
        sFileExtToIcons.put("docx", R.drawable.yun_icon_file_doc);
        sFileExtToIcons.put("rtf", R.drawable.yun_icon_file_doc);
        sFileExtToIcons.put("dot", R.drawable.yun_icon_file_doc);
        sFileExtToIcons.put("xls", R.drawable.yun_icon_file_xls);
        sFileExtToIcons.put("xlsx", R.drawable.yun_icon_file_xls);
        sFileExtToIcons.put("xlt", R.drawable.yun_icon_file_xls);
        sFileExtToIcons.put("dps", R.drawable.yun_icon_file_ppt);
        sFileExtToIcons.put("ppt", R.drawable.yun_icon_file_ppt);
        sFileExtToIcons.put("pptx", R.drawable.yun_icon_file_ppt);
        sFileExtToIcons.put("pot", R.drawable.yun_icon_file_ppt);
        sFileExtToIcons.put("pps", R.drawable.yun_icon_file_ppt);
        sFileExtToIcons.put("wps", R.drawable.yun_icon_file_doc);
        sFileExtToIcons.put("wpt", R.drawable.yun_icon_file_doc);
        sFileExtToIcons.put("et", R.drawable.yun_icon_file_xls);
        sFileExtToIcons.put("ett", R.drawable.yun_icon_file_xls);
        sFileExtToIcons.put("rar", R.drawable.yun_icon_file_zip);
        sFileExtToIcons.put("zip", R.drawable.yun_icon_file_zip);
        sFileExtToIcons.put("7z", R.drawable.yun_icon_file_zip);
        sFileExtToIcons.put("gz", R.drawable.yun_icon_file_zip);
        sFileExtToIcons.put("tar", R.drawable.yun_icon_file_zip);
        sFileExtToIcons.put("bmp", R.drawable.yun_icon_file_picture);
        sFileExtToIcons.put("jpg", R.drawable.yun_icon_file_picture);
        sFileExtToIcons.put("jpeg", R.drawable.yun_icon_file_picture);
        sFileExtToIcons.put("png", R.drawable.yun_icon_file_picture);
        sFileExtToIcons.put("gif", R.drawable.yun_icon_file_picture);
        // Each video extension maps to the same video icon.
        for (String ext : VIDEOS) {
            sFileExtToIcons.put(ext, R.drawable.yun_icon_file_video);
        }
        sFileExtToIcons.put("wav", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("mp3", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("wma", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("mid", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("midi", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("amr", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("amb", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("aac", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("ogg", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("3gpp", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("flac", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("ape", R.drawable.yun_icon_file_music);
        sFileExtToIcons.put("ac3", R.drawable.yun_icon_file_music);
        // other
        sFileExtToIcons.put("xml", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("c", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("java", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("py", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("cpp", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("h", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("js", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("vbs", R.drawable.yun_icon_file_other);
        sFileExtToIcons.put("dll", R.drawable.yun_icon_file_other);

        sFileExtToIcons.put("pdf", R.drawable.yun_icon_file_pdf);
        sFileExtToIcons.put("apk", R.drawable.yun_icon_file_apk);
        sFileExtToIcons.put("exe", R.drawable.yun_icon_file_windows);
        sFileExtToIcons.put("html", R.drawable.yun_icon_file_html);

        sFileExtToIcons.put("ysx", R.drawable.yun_icon_file_ysx);
        sFileExtToIcons.put("iysx", R.drawable.yun_icon_file_iysx);

    }

    private Context context;

    /**
     * Keeps the Context for Glide in setIcon and passes this instance to the loader as its
     * listener.
     */
    public FileIconHelper(Context context) {
        this.context = context;
        mIconLoader = new FileIconLoader(context, this);
    }

    /**
     * Any path whose isFile() is false gets the folder icon, including directories and paths that
     * do not exist. For a regular file, the extension from FileNameUtil is looked up unchanged.
     * For example, "report.pdf" gives yun_icon_file_pdf, and an extension missing from the table
     * falls back to yun_icon_file_other.
     */
    public static int getFileIcon(File file) {
        if (file.isFile()) {
            String extFromFilename = FileNameUtil.getExtFromFilename(file.getName());
            Integer icon = sFileExtToIcons.get(extFromFilename);
            if (icon != null) {
                return icon;
            }
            return R.drawable.yun_icon_file_other;
        } else {
            return R.drawable.yun_icon_folder;
        }
    }

    /**
     * extName must not be null, because toLowerCase is called on it. The default-locale
     * lowercasing turns "JPG" into "jpg", which maps to the picture icon. An unknown extension
     * gives yun_icon_file_other.
     */
    public static int getFileIcon(String extName){
        Integer icon = sFileExtToIcons.get(extName.toLowerCase(Locale.getDefault()));
        if (icon != null) {
            return icon;
        }
        return R.drawable.yun_icon_file_other;
    }

    @Override
    public void onIconLoadFinished(ImageView view) {
    }

    public void setIcon(String filepath, ImageView view) {
        String ext = FileNameUtil.getExtFromFilename(filepath);
        // The category is worked out from the full path, separately from the extension used for
        // the static icon below.
        FileCategoryHelper.FileCategory file_category = FileCategoryHelper.getCategoryFromPath(filepath);
        // The table icon is set at once, so the view shows a type icon before any asynchronous
        // load finishes.
        view.setImageResource(getFileIcon(ext));
        mIconLoader.cancelRequest(view);
        // Only the Apk branch can turn this false. In that case the icon is replaced with the
        // generic one at the end.
        boolean need_load = true;

        switch (file_category){
            case Video:
            case Picture:
                need_load = true;
                // Used only in the catch block, as the video fallback icon.
                int resolveId = R.drawable.yun_icon_file_video;
                try {
                    // skipMemoryCache(true) stops Glide from reusing an in-memory copy, so the
                    // file is loaded again each time. The placeholder matches the category.
                    Glide.with(context).load(new File(filepath))
                            .apply(
                                    new RequestOptions()
                                            .skipMemoryCache(true)
                                            .placeholder(
                                                    file_category == FileCategoryHelper.FileCategory.Picture ? R.drawable.yun_icon_file_picture : R.drawable.yun_icon_file_video)
                            )
                            .into(view);
                } catch (Exception e) {
                    // If the Glide call throws, the view falls back to the picture or video icon
                    // instead of keeping a half-started load.
                    view.setImageResource( file_category == FileCategoryHelper.FileCategory.Picture ?
                            R.drawable.yun_icon_file_picture : resolveId);
                }
                break;
            case Apk:
                // The loader's return value decides the outcome. false leads to the generic icon
                // at the end of this method.
                need_load = mIconLoader.loadIcon(view, filepath, 0L, file_category);
                break;
            default:
                // Other categories keep the table icon already set above.
                need_load = true;
                break;
        }
        if (!need_load) {
            view.setImageResource(R.drawable.yun_icon_file_other);
        }
    }

    /**
     * Matches only "gif", ignoring case. For example, "clip.GIF" gives true if FileNameUtil
     * returns the extension as "GIF".
     */
    public static boolean openGifValiable(String filePath) {
        String ext = FileNameUtil.getExtFromFilename(filePath);
        return ext != null && "gif".equalsIgnoreCase(ext);
    }

    /**
     * Each predicate reads the extension from the path again. For "notes.txt", the office check
     * gives false and the text check gives true, so the result is true. The WPS and PDF checks can
     * also make the result true.
     */
    public static boolean openNormalOfficeValiabe(String filePath) {
        boolean ret = false;
        ret = openOfficeValiable(filePath);
        ret |= openTextValiabe(filePath);
        ret |= openWpsDoc(filePath);
        ret |= openPdfValiabe(filePath);
        return ret;
    }

    /**
     * Delegates to the "iysx" extension check.
     */
    public static boolean openNormaliysxValiabe(String filePath) { return openiYsxValiable(filePath); }

    /**
     * Delegates to the "ysx" extension check.
     */
    public static boolean openNormalysxValiabe(String filePath) { return openYsxValiable(filePath);}

    /**
     * Accepts only the six Word, Excel and PowerPoint extensions. Other extensions that the icon
     * table shows as documents, such as rtf, dot or xlt, give false here.
     */
    public static boolean openOfficeValiable(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "doc".equalsIgnoreCase(ext) || "ppt".equalsIgnoreCase(ext)
                || "xls".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)
                || "xlsx".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext);
        return ret;
    }

    /**
     * A null extension gives false. Otherwise the result is true only for "pdf", ignoring case.
     */
    public static boolean openPdfValiabe(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "pdf".equalsIgnoreCase(ext);
        return ret;
    }

    /**
     * "gif" is not in this set. openGifValiable checks that extension on its own.
     */
    public static boolean openPictureValiable(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "bmp".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext)
                || "png".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext);
        return ret;
    }

    /**
     * Only txt and xml count. "log" has the text icon in the table but gives false here.
     */
    public static boolean openTextValiabe(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "txt".equalsIgnoreCase(ext) || "xml".equalsIgnoreCase(ext);
        return ret;
    }

    /**
     * Walks the shared VIDEOS array, ignoring case. The first match returns true.
     */
    public static boolean openVideoValiabe(String filePath) {
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return false;
        for (String exts : VIDEOS) {
            if (exts.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }

    /**
     * Includes "dpt", which has no entry in the icon table, so such files show the generic icon.
     */
    public static boolean openWpsDoc(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "wps".equalsIgnoreCase(ext) || "wpt".equalsIgnoreCase(ext)
                || "et".equalsIgnoreCase(ext) || "ett".equalsIgnoreCase(ext)
                || "dps".equalsIgnoreCase(ext) || "dpt".equalsIgnoreCase(ext);
        return ret;
    }

    /**
     * A null extension gives false. Otherwise the result is true only for "ysx", ignoring case.
     */
    public static boolean openYsxValiable(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "ysx".equalsIgnoreCase(ext);
        return ret;
    }

    /**
     * A null extension gives false. Otherwise the result is true only for "iysx", ignoring case.
     */
    public static boolean openiYsxValiable(String filePath) {
        boolean ret = false;
        String ext = FileNameUtil.getExtFromFilename(filePath);
        if (ext == null)
            return ret;
        ret = "iysx".equalsIgnoreCase(ext);
        return ret;
    }

}
