package cn.drasalio.android.filebrowser;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;

/**
 * 持有文件浏览界面，用于打开文件
 */

public class FileManager {

	private FileManager() {
	}

	/**
	 * Static. The activity passed in is kept until it finishes; later calls to initFileManager
	 * are ignored while it is alive.
	 */
	private static FileBrowserBasicActivity mContext = null;

	public static void initFileManager(FileBrowserBasicActivity context) {
		if (mContext == null || mContext.isFinishing() || mContext.isDestroyed()) {
			mContext = context;
		}
	}

	public static void viewFile(FileInfo fileInfo, BasicActivity activity) {
		// Does nothing, without reporting anything, when the manager is uninitialized or fileInfo
		// is null.
		if(null != mContext  && null != fileInfo){
			mContext.doOpenFile(fileInfo, activity);
		}
	}
}
