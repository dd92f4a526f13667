package cn.drasalio.android.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media (and document) type of a file, from its extension.
 */
public class MediaFile {
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DOCUMENT = 4;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

    private static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    static {
        addFileType("MP3", FILE_TYPE_AUDIO, "audio/mpeg");
        addFileType("M4A", FILE_TYPE_AUDIO, "audio/mp4");
        addFileType("WAV", FILE_TYPE_AUDIO, "audio/x-wav");
        addFileType("AMR", FILE_TYPE_AUDIO, "audio/amr");
        addFileType("AWB", FILE_TYPE_AUDIO, "audio/amr-wb");
        addFileType("WMA", FILE_TYPE_AUDIO, "audio/x-ms-wma");
        addFileType("OGG", FILE_TYPE_AUDIO, "audio/ogg");
        addFileType("OGA", FILE_TYPE_AUDIO, "audio/ogg");
        addFileType("AAC", FILE_TYPE_AUDIO, "audio/aac");
        addFileType("FLAC", FILE_TYPE_AUDIO, "audio/flac");
        addFileType("MID", FILE_TYPE_AUDIO, "audio/midi");
        addFileType("MIDI", FILE_TYPE_AUDIO, "audio/midi");
        addFileType("APE", FILE_TYPE_AUDIO, "audio/ape");

        addFileType("MPEG", FILE_TYPE_VIDEO, "video/mpeg");
        addFileType("MPG", FILE_TYPE_VIDEO, "video/mpeg");
        addFileType("MP4", FILE_TYPE_VIDEO, "video/mp4");
        addFileType("M4V", FILE_TYPE_VIDEO, "video/mp4");
        addFileType("3GP", FILE_TYPE_VIDEO, "video/3gpp");
        addFileType("3GPP", FILE_TYPE_VIDEO, "video/3gpp");
        addFileType("3G2", FILE_TYPE_VIDEO, "video/3gpp2");
        addFileType("3GPP2", FILE_TYPE_VIDEO, "video/3gpp2");
        addFileType("MKV", FILE_TYPE_VIDEO, "video/x-matroska");
        addFileType("WEBM", FILE_TYPE_VIDEO, "video/webm");
        addFileType("TS", FILE_TYPE_VIDEO, "video/mp2ts");
        addFileType("AVI", FILE_TYPE_VIDEO, "video/avi");
        addFileType("WMV", FILE_TYPE_VIDEO, "video/x-ms-wmv");
        addFileType("ASF", FILE_TYPE_VIDEO, "video/x-ms-asf");
        addFileType("MOV", FILE_TYPE_VIDEO, "video/quicktime");
        addFileType("FLV", FILE_TYPE_VIDEO, "video/x-flv");
        addFileType("RMVB", FILE_TYPE_VIDEO, "video/vnd.rn-realvideo");

        addFileType("JPG", FILE_TYPE_IMAGE, "image/jpeg");
        addFileType("JPEG", FILE_TYPE_IMAGE, "image/jpeg");
        addFileType("GIF", FILE_TYPE_IMAGE, "image/gif");
        addFileType("PNG", FILE_TYPE_IMAGE, "image/png");
        addFileType("BMP", FILE_TYPE_IMAGE, "image/x-ms-bmp");
        addFileType("WBMP", FILE_TYPE_IMAGE, "image/vnd.wap.wbmp");
        addFileType("WEBP", FILE_TYPE_IMAGE, "image/webp");
        addFileType("HEIC", FILE_TYPE_IMAGE, "image/heic");

        addFileType("TXT", FILE_TYPE_DOCUMENT, "text/plain");
        addFileType("HTM", FILE_TYPE_DOCUMENT, "text/html");
        addFileType("HTML", FILE_TYPE_DOCUMENT, "text/html");
        addFileType("PDF", FILE_TYPE_DOCUMENT, "application/pdf");
        addFileType("DOC", FILE_TYPE_DOCUMENT, "application/msword");
        addFileType("DOCX", FILE_TYPE_DOCUMENT, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        addFileType("XLS", FILE_TYPE_DOCUMENT, "application/vnd.ms-excel");
        addFileType("XLSX", FILE_TYPE_DOCUMENT, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        addFileType("PPT", FILE_TYPE_DOCUMENT, "application/vnd.ms-powerpoint");
        addFileType("PPTX", FILE_TYPE_DOCUMENT, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        addFileType("RTF", FILE_TYPE_DOCUMENT, "application/rtf");
        addFileType("ODT", FILE_TYPE_DOCUMENT, "application/vnd.oasis.opendocument.text");
        addFileType("ODS", FILE_TYPE_DOCUMENT, "application/vnd.oasis.opendocument.spreadsheet");
        addFileType("ODP", FILE_TYPE_DOCUMENT, "application/vnd.oasis.opendocument.presentation");
        addFileType("WPS", FILE_TYPE_DOCUMENT, "application/wps-office.wps");
        addFileType("ET", FILE_TYPE_DOCUMENT, "application/wps-office.et");
        addFileType("DPS", FILE_TYPE_DOCUMENT, "application/wps-office.dps");
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }

    /**
     * @return the type of the file's extension, or null when the extension is not known
     */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }
}
