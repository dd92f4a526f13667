/*
 * Builds a thumbnail for one encrypted photo or video and passes it to a Handler. The constructor
 * stores type, path and handler; doInBackground decrypts into a temp folder beside the file,
 * decodes a 240x320 bitmap, saves it through FileCryptoManager if no thumbnail file exists yet,
 * and removes the temp folder; onPostExecute hands the result to postResult, which sends it as a
 * Message.
 */
package com.jalnedex.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.artifex.mupdfdemo.AsyncTask;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.UserSafeboxUtil.SafeType;

import java.io.File;

public class ThumbnailTask extends AsyncTask{
	//need to set file type
	private SafeType safeType;
	//need to set file path
	private String filePath;
	//need to set handler
	private Handler handler;
	
	//constructor
	public ThumbnailTask(SafeType safeType, String filePath, Handler handler) {
		this.safeType = safeType;
		this.filePath = filePath;
		this.handler = handler;
	}
	
	@Override
	protected Bitmap doInBackground(Object ... param) {
		File file = new File(filePath);
		// Only used to check whether a thumbnail was already saved under the current box's
		// .thumbnails folder with the same file name.
		String thumbnailDirPath = UserSafeboxUtil.currentBoxPath+"/"+".thumbnails"+"/";
		String thumbnailPath = thumbnailDirPath+file.getName();
		File thumbnailFile = new File(thumbnailPath);
		// For /box/a.jpg this is /box/.temp/ plus FileUtil2's temp dir name for the path, plus a
		// separator.
		String tempPath = file.getParent()+File.separator +".temp"+File.separator + FileUtil2.getTempDirName(filePath) + File.separator;
		File tempFolder = new File(tempPath);
		if(!tempFolder.exists()) {
			tempFolder.mkdirs();
		}
		Bitmap bmp = null;
		File decryptedFile = null;
		// Starts at -1 so a throwing decrypt leaves decryptedFile null and no bitmap.
		int errorCode = -1;
		try {
			 errorCode = Cryptography.decrypt(file.getPath(), tempPath+file.getName(),AppConstants.zipPassword,"");
			 if(errorCode == 0) {
				 decryptedFile = new File(tempPath+file.getName());
			 }
			 else if(errorCode == 104) {
					// On code 104 a second route runs a ZipUtils command; the extracted name may
					// differ from the source, so the first entry listed in the temp folder is
					// taken.
					errorCode = ZipUtils.executeCommand(0, FileCryptoManager.buildDecryptCommand(filePath, tempPath));
					if(errorCode == 0) {
						File[] subFiles = tempFolder.listFiles();
						String mediaName = null;
						if (subFiles.length > 0) {
							mediaName = subFiles[0].getName();
						}
						decryptedFile = new File(tempPath + mediaName);
					}
			 }
			 // The temp folder is also removed in the finally block, whatever the outcome.
			 if(decryptedFile != null && decryptedFile.exists() && decryptedFile.isFile()) {
				//get bmp
				 if ( this.safeType == SafeType.PHOTO ) {
					 bmp = FileCryptoManager.decodeThumbnail(decryptedFile.getPath(), 240, 320);
				 } else if ( this.safeType == SafeType.VIDEO ) {
					 bmp = FileCryptoManager.createVideoThumbnail(decryptedFile.getPath(), 240, 320, MediaStore.Images.Thumbnails.MICRO_KIND);
				 }
				//save thumbnail
				if(!thumbnailFile.exists()&&bmp!=null) {
					FileCryptoManager.saveThumbnail(SafeType.PHOTO, FileCryptoManager.MODE_ENCRYPT, bmp, file.getParent(), file.getName());
				}
				//delete the temp folder
				File tempPathFile = new File(tempPath);
				// Empties the folder, then removes it.
				for (File currentFile : tempPathFile.listFiles()) {
					if (currentFile.exists()) {
						currentFile.delete();
					}
				}
				if(tempPathFile.exists()) {
					tempPathFile.delete();
				}
				if(tempFolder.exists()) {
					FileUtil2.deleteFile(tempFolder, true);
				}
			}
		} catch( Exception ex) {
			
		} finally {
			// Runs after success, failure or a caught exception, so a decrypted copy is removed
			// even when decoding throws.
			if(tempFolder.exists()) {
				FileUtil2.deleteFile(tempFolder, true);
			}
		}
		return bmp;
	}
		
	
	//post result to main handler
	protected void postResult(Bitmap bmp) {
        super.onPostExecute(bmp);
        // what is 1 with the bitmap in obj, or 2 when no thumbnail could be made.
        Message msg = handler.obtainMessage();
        if(bmp != null){
        	msg.what = 1;
        	msg.obj = bmp;
        }else{
        	msg.what = 2;
        }
        handler.sendMessage(msg);
    }

	@Override
	protected void onPostExecute(Object result) {
		// result is the Bitmap or null returned by doInBackground.
		postResult((Bitmap) result);
	}
}
