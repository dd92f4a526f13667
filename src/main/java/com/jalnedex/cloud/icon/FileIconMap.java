/*
 * Maps a file extension to a drawable resource id for file icons. The static table is filled once
 * when the class loads and is only read afterwards. getFileIconRes lowercases its argument, looks
 * it up, and falls back to the generic file_ic_other icon for anything not in the table. Several
 * extensions share one icon (doc and dot, jpg and jpeg). Some entries map to the generic icon
 * explicitly, which gives the same result as leaving them out.
 */
package com.jalnedex.cloud.icon;

import com.jalnedex.R;

import java.util.HashMap;
import java.util.Map;

public class FileIconMap {
    /**
     * Keys are lowercase and have no leading dot. Lookups must pass the bare extension: "JPG"
     * matches after lowercasing, but ".jpg" misses and gets the fallback.
     */
    private static final Map<String, Integer> iconsByExtension = new HashMap<String, Integer>();;

    static {
        // Word-processing formats come first; the later groups cover spreadsheets, slides,
        // archives, images, video, audio, code and other types.
        iconsByExtension.put("txt", R.drawable.file_ic_txt2);
        iconsByExtension.put("log", R.drawable.file_ic_log2);
        iconsByExtension.put("doc", R.drawable.file_ic_doc2);
        iconsByExtension.put("docx", R.drawable.file_ic_docx);
        iconsByExtension.put("rtf", R.drawable.file_ic_rtf);
        iconsByExtension.put("dot", R.drawable.file_ic_doc2);

        iconsByExtension.put("xls", R.drawable.file_ic_xls1);
        iconsByExtension.put("xlsx", R.drawable.file_ic_xlsx);
        iconsByExtension.put("xlt", R.drawable.file_ic_xls1);

        iconsByExtension.put("dps", R.drawable.file_ic_ppt);
        iconsByExtension.put("ppt", R.drawable.file_ic_ppt);
        iconsByExtension.put("pptx", R.drawable.file_ic_pptx2);
        iconsByExtension.put("pot", R.drawable.file_ic_ppt);
        iconsByExtension.put("pps", R.drawable.file_ic_ppt);

        iconsByExtension.put("wps", R.drawable.file_ic_wps);
        iconsByExtension.put("wpt", R.drawable.file_ic_wps);

        // Both map to the generic icon, the same result a missing key would give.
        iconsByExtension.put("et", R.drawable.file_ic_other);
        iconsByExtension.put("ett", R.drawable.file_ic_other);

        iconsByExtension.put("rar", R.drawable.file_ic_rar2);
        iconsByExtension.put("zip", R.drawable.file_ic_zip6);
        iconsByExtension.put("7z", R.drawable.file_ic_7z1);
        iconsByExtension.put("gz", R.drawable.file_ic_gz);
        iconsByExtension.put("tar", R.drawable.file_ic_tar1);

        iconsByExtension.put("bmp", R.drawable.file_ic_bmp2);
        iconsByExtension.put("jpg", R.drawable.file_ic_jpg3);
        iconsByExtension.put("jpeg", R.drawable.file_ic_jpg3);
        iconsByExtension.put("png", R.drawable.file_ic_png3);
        iconsByExtension.put("gif", R.drawable.file_ic_gif3);

        iconsByExtension.put("wmv", R.drawable.file_ic_wmv2);
        iconsByExtension.put("rm", R.drawable.file_ic_rm);
        // Listed explicitly but given the generic icon, like mkv, amr, amb, c, java and h below.
        iconsByExtension.put("rmvb", R.drawable.file_ic_other);
        iconsByExtension.put("avi", R.drawable.file_ic_avi4);
        iconsByExtension.put("mpg", R.drawable.file_ic_mpg3);
        iconsByExtension.put("mpeg", R.drawable.file_ic_mp4);
        iconsByExtension.put("mp4", R.drawable.file_ic_mp4);
        iconsByExtension.put("3gp", R.drawable.file_ic_3gp2);
        iconsByExtension.put("3gpp", R.drawable.file_ic_3gp2);
        iconsByExtension.put("m4v", R.drawable.file_ic_m4v2);
        iconsByExtension.put("mkv", R.drawable.file_ic_other);
        iconsByExtension.put("mov", R.drawable.file_ic_mov2);

        iconsByExtension.put("wav", R.drawable.file_ic_wav2);
        iconsByExtension.put("mp3", R.drawable.file_ic_mp36);
        iconsByExtension.put("wma", R.drawable.file_ic_wma1);
        iconsByExtension.put("mid", R.drawable.file_ic_mid);
        iconsByExtension.put("midi", R.drawable.file_ic_mid);
        iconsByExtension.put("amr", R.drawable.file_ic_other);
        iconsByExtension.put("amb", R.drawable.file_ic_other);
        iconsByExtension.put("aac", R.drawable.file_ic_aac);
        iconsByExtension.put("ogg", R.drawable.file_ic_ogg);

        iconsByExtension.put("xml", R.drawable.file_ic_xml5);

        iconsByExtension.put("c", R.drawable.file_ic_other);
        iconsByExtension.put("java", R.drawable.file_ic_other);
        iconsByExtension.put("py", R.drawable.file_ic_python3);
        iconsByExtension.put("cpp", R.drawable.file_ic_cpp1);
        iconsByExtension.put("h", R.drawable.file_ic_other);

        iconsByExtension.put("js", R.drawable.file_ic_js2);
        iconsByExtension.put("vbs", R.drawable.file_ic_vb);

        iconsByExtension.put("class", R.drawable.file_ic_class3);
        iconsByExtension.put("dll", R.drawable.file_ic_dll2);

        iconsByExtension.put("pdf", R.drawable.file_ic_pdf19);
        iconsByExtension.put("apk", R.drawable.file_ic_apk);
        iconsByExtension.put("exe", R.drawable.file_ic_exe3);
        iconsByExtension.put("html", R.drawable.file_ic_html9);
        iconsByExtension.put("vcf", R.drawable.file_ic_vcf2);
        // These two extensions use yun_icon drawables rather than the file_ic set.
        iconsByExtension.put("ysx", R.drawable.yun_icon_file_ysx);
        iconsByExtension.put("iysx", R.drawable.yun_icon_file_iysx);
    }


    /**
     * The extension must not be null, since toLowerCase is called on it directly.
     */
    public static int getFileIconRes(String extension) {
        extension = extension.toLowerCase();
        Integer imgPathValue = iconsByExtension.get(extension);
        // Example: "MP3" becomes "mp3" and returns file_ic_mp36, while "xyz" finds no entry and
        // returns file_ic_other.
        return imgPathValue != null ? imgPathValue : R.drawable.file_ic_other;
    }
}
