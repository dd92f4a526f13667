package cn.drasalio.android.filebrowser.activity;

import cn.drasalio.android.util.MediaFile;

/**
 * 按文件扩展名判断媒体类型
 * Tells pictures and videos apart by the media type that MediaFile gives the path's extension.
 */
public class MediaFileUtil {

	public static boolean isImageFileType(String path) {
		MediaFile.MediaFileType mediaType = MediaFile.getFileType(path);
		return mediaType != null && MediaFile.isImageFileType(mediaType.fileType);
	}

	public static boolean isVideoFileType(String path) {
		MediaFile.MediaFileType mediaType = MediaFile.getFileType(path);
		return mediaType != null && MediaFile.isVideoFileType(mediaType.fileType);
	}
}
