/*
 * Sorts files into categories by media type and extension, and builds per-category file lists for
 * a browser. getCategoryFromPath decides the category of a single path. queryFilesByCategory
 * delegates to queryFiles, which picks a source for each category: a listing of the SD root, a
 * recursive walk of external storage, MediaStore image or video rows reduced to one folder per
 * bucket, or a MediaStore query built from getContentUriByCategory and buildSelectionByCategory.
 * The results are then trimmed with filterResult or filterResult1. Most sources drop paths
 * containing a fixed marker string. The public ortherresult list is filled by getAllImageFiles and
 * persists on the instance between calls.
 */
package cn.drasalio.android.filebrowser.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import cn.drasalio.android.filebrowser.activity.MediaFileUtil;
import cn.drasalio.android.util.MediaFile;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.SDCardUtil;

import com.jalnedex.activity.safebox.picture.PhotoUpImageBucket;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 
 * 文件类别的帮助类
 */
public class FileCategoryHelper {
    /** 私有变量Context */
    private Context mContext;

    /**
     * 私有变量apk扩展名
     */
    private static final String APK_EXT = "apk";
    /**
     * 私有变量主题扩展名
     */
    private static final String THEME_EXT = "mtz";
    /**
     * 私有变量压缩包扩展名
     */
    private static final String[] ZIP_EXTS = {"zip" ,"rar" };
    /**
     * 私有变量文档扩展名
     */
    private static final String docFileExtRegular = ".*(\\.wps|\\.wpt|\\.doc|\\.dot|\\.rtf|\\.docx|\\.txt|\\.pdf|\\.et|\\.ett|\\.xls|\\.xlt|\\.xlsx|\\.xml|\\.csv|\\.html|\\.htm|\\.dps|\\.dpt|\\.ppt|\\.pps|\\.pot|\\.pptx)$";

    /**
     * 新建文件类别帮助类
     * 
     * @param context 上下文
     */
    public FileCategoryHelper(Context context) {
        // The context is needed only by the instance methods, for PackageManager and
        // ContentResolver access; getCategoryFromPath is static and does not use it.
        mContext = context;
    }

    /**
     * 文件类别
     */
    public enum FileCategory {
    	/**
    	 * 定义文件类型：全部、音乐、视频、图片、主题、文档、压缩包、应用程序、自定义、其他、收藏、其他相册
    	 */
        All,
        Music,
        Video,
        Picture,
        Theme,
        Doc,
        Zip,
        Apk,
        Custom,
        Other,
        Favorite,
        /**
         * OrtherAlbum lists image folders that the filesystem walk finds but that the MediaStore
         * bucket scan does not report.
         */
        OrtherAlbum,
    }
    
    
	
	/**
     * 文件类型 + 扩展名 =》 文件类别
     * @param filePath 文件路径
     * @return 返回所属文件类型
     */
    public static FileCategory getCategoryFromPath(String filePath) {
    	
        // The known media type is checked first. Audio, video and image types map directly, and a
        // type whose MIME is in the doc set maps to Doc. A null or unmatched type falls through to
        // the extension tests below.
        MediaFile.MediaFileType mType = MediaFile.getFileType(filePath);
        if(mType  != null) {
            /** 音乐类型 */
        	if(MediaFile.isAudioFileType(mType .fileType)) 
        		return FileCategory.Music;
        	/** 视频类型 */
        	else if(MediaFile.isVideoFileType(mType .fileType))
        		return FileCategory.Video;
        	/** 图片类型 */
        	else if(MediaFile.isImageFileType(mType .fileType))
        		return FileCategory.Picture;   
        	/** 文档类型 */
        	else if(FileNameUtil.sDocMimeTypesSet.contains(mType.mimeType))
        		return FileCategory.Doc; 
        	
        }
        
        // The last dot of the whole path is used. For example "a.b/readme" gives ext "b/readme"
        // and ends as Other, "x.tar.zip" gives "zip" and so Zip, and "name." gives an empty ext
        // and also ends as Other.
        int dotPosition = filePath.lastIndexOf('.');
        if (dotPosition < 0) {
            return FileCategory.Other;
        }
        String ext = filePath.substring(dotPosition + 1);
		/** 应用类型 */
        if (ext.equalsIgnoreCase(APK_EXT))
            return FileCategory.Apk;
        if (ext.equalsIgnoreCase(THEME_EXT))
            return FileCategory.Theme;
        // The comparison ignores case, so "RAR" counts as Zip as well.
        if (matchExts(ext, ZIP_EXTS))
            return FileCategory.Zip;
        return FileCategory.Other;
    }

    
    /**
     * 获取类别的URI
     * @param cat 分类信息
     * @return 对应的URI
     */
    private Uri getContentUriByCategory(FileCategory cat) {
        Uri uri;
        // Every category uses the "external" volume. Categories without a case here get null, and
        // queryFiles then skips the MediaStore query for them.
        String volumeName = "external";
        
        switch (cat) {
        /** 音频文件的URI */
            case Music:
                uri = Audio.Media.getContentUri(volumeName);
                break;
            /** 视频文件的URI */
            case Video:
                uri = Video.Media.getContentUri(volumeName);
                break;
            /** 图片文件的URI */
            case Picture:
                uri = Images.Media.getContentUri(volumeName);
                break;
            /** 主题、压缩包、apk的URI */
            case Theme:
            // Theme, Zip and Apk share the generic Files table, and buildSelectionByCategory is
            // what tells them apart.
            case Zip:
            case Apk:
                uri = Files.getContentUri(volumeName);
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }

    /**
     * 构建分类的选取方式
     * @param fcat 传定义的文件分类
     * @return 构建好的文件分类字符串
     */
    private String buildSelectionByCategory (FileCategory fcat) {
        String selection = null;
        // Only Theme, Apk and Zip get a selection; every other category returns null, which
        // selects all rows of the URI. Theme and Apk match on the DATA path suffix, while Zip
        // matches on MIME type, so a .rar file is not picked up by this query even though
        // getCategoryFromPath calls it Zip.
        switch (fcat) {
            case Theme:
	            selection = FileColumns.DATA + " LIKE '%." + THEME_EXT + "'";
	            break;
            case Apk:
                selection = FileColumns.DATA + " LIKE '%." + APK_EXT + "'";
                break;
            case Zip:
                selection = "(" + FileColumns.MIME_TYPE + " = '"+ "application/zip" + "')";
                break;
        }
        return selection;
    }
    
    /**
     * 支持的文档扩展名
     */
    private static Pattern mDocFilePattern = Pattern.compile(docFileExtRegular, Pattern.CASE_INSENSITIVE);
    
    /**
     * 过滤所有apk文件或者doc文件
     * @param f 当前的File
     * @param allfilelist 所有的文件列表
     * @param isAPK 是否查找apk文件，否则查找文档文件
     */
    private void filterAllApkOrDocFiles(File f,ArrayList<File> allfilelist,boolean isAPK) {
    	// The walk goes depth-first through every subdirectory, including dot-named ones, and
    	// appends matches to the caller's list. A null listing ends that branch without error.
    	File[] files = f.listFiles();
    	if(files == null)
    		return;
    	
    	if(files != null && files.length > 0){
    		for(int i = 0, length = files.length; i < length; i++){
    			if(files[i].isDirectory())
    				filterAllApkOrDocFiles(files[i],allfilelist,isAPK);
    			else if(isAPK){
    				// Files whose path contains ".JalneDex" are always excluded from results.
    				if(files[i].getName().toLowerCase(Locale.getDefault()).endsWith(".apk")&&!files[i].getPath().contains(".JalneDex"))
    					allfilelist.add(files[i]);
    			}else{
    				// Doc mode matches the whole file name against the extension regex without
    				// regard to case, so "Report.PDF" matches. It also skips dot-prefixed names,
    				// which the APK branch does not do.
    				if(mDocFilePattern.matcher(files[i].getName()).matches()&&!files[i].getPath().contains(".JalneDex")&&!files[i].getName().startsWith("."))
    					allfilelist.add(files[i]);        				
    			}
    		}
    	}
    }
    
    
    /**
     * 装APK文件的列表
     */
    private List<File> findSysApkFiles() {
         // Each installed package not flagged FLAG_SYSTEM contributes its sourceDir archive as a
         // File.
         List<File> sysapkFiles = new ArrayList<File>();
         PackageManager pm = mContext.getPackageManager();
         List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
         
         for (PackageInfo packageInfo : packageInfos) {
              if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    continue;
              sysapkFiles .add(new File(packageInfo.applicationInfo.sourceDir));//把所有非系统应用的安装包都存放在file中
         }
         return sysapkFiles;
    }
    
    
    
    /**
     * 过滤结果
     * @param arrayList
     *            查询结果
     * @param filter
     *            文件选择器
     * @param includeDirectory
     *            是否查询文件夹
     */
    private void filterResult(ArrayList<File> arrayList, FileFilter filter, boolean includeDirectory) {
        // Removal goes through the iterator so the list can be changed during the loop.
        // Directories are dropped first when includeDirectory is false, and any remaining entry
        // that the filter rejects is dropped too.
        for (Iterator<File> it = arrayList.iterator(); it.hasNext();) {
            File file = it.next();
            if (!includeDirectory && file.isDirectory()) {
                it.remove();
                continue;
            }

            if (!filter.accept(file))
                it.remove();
        }
    }


    /**
     * 过滤结果
     * @param arrayList
     * 查询结果
     * @param filter
     *  文件选择器
     * @param includeDirectory
     *            是否查询文件夹
     */
    private void filterResult1(ArrayList<File> arrayList, FileFilter filter, boolean includeDirectory) {
        // An entry is kept only when includeDirectory is true and the filter accepts it, so
        // passing false empties the list. Unlike filterResult, there is no directory test here, so
        // folders are judged by the filter alone.
        for (Iterator<File> it = arrayList.iterator(); it.hasNext();) {
            File file = it.next();
            if (includeDirectory && filter.accept(file))
                continue;
            it.remove();
        }
    }
    

    /**
     *其它相册
     */
    public ArrayList<File> ortherresult = new ArrayList<File>();
/**
 *查询文件
 * @param category
 *            文件类别
 * @param filter
 *            文件选择器
 * @param comparator
 *            文件排序方式
 */

private ArrayList<File> queryFiles(FileCategory category, FileFilter filter, Comparator<File> comparator) {
	ArrayList<File> ret = new ArrayList<File>();
	// All lists only the top level of the SD directory, with no recursion, and keeps directories
	// that pass the filter.
	if (category == FileCategory.All) {
		File file = new File(SDCardUtil.getSdDirectory());
		File[] files = file.listFiles();
		if (files != null)
			ret.addAll(Arrays.asList(files));
	    filterResult(ret, filter, true);
	}else if (category == FileCategory.Apk && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
		File file = Environment.getExternalStorageDirectory();
	        filterAllApkOrDocFiles(file,ret,true);
	  }else if(category ==FileCategory.Doc){
		  File file = Environment.getExternalStorageDirectory();
		  filterAllApkOrDocFiles(file,ret,false);
	}else if(category ==FileCategory.Picture){
		PhotoUpImageBucket bucket;
		HashMap<String, PhotoUpImageBucket> bucketList;
		Uri STORE_IMAGES = Images.Media.EXTERNAL_CONTENT_URI; 
		String[] PROJECTION = new String[] { Media._ID, Media.BUCKET_ID, Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE, Media.SIZE,
			    Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED };
		ContentResolver contentResolver = mContext.getContentResolver();
		// Rows come back in ascending DATE_ADDED order. The first row seen for each BUCKET_ID
		// decides that bucket's entry: the parent directory of its DATA path. For example,
		// /a/x.jpg and /a/y.jpg in one bucket give a single /a. The map only records which buckets
		// have been seen, and its bucket objects are left empty.
		Cursor cur = contentResolver.query(STORE_IMAGES, PROJECTION, null, null, Media.DATE_ADDED);
		bucketList = new HashMap<String, PhotoUpImageBucket>();
		ret.clear();
		if (cur != null && cur.moveToFirst()) { 
		   int photoIDIndex = cur.getColumnIndexOrThrow(Media.DATA); 
		   int bucketIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID); 
		   do {
			   String bucketId = cur.getString(bucketIndex);  
			   bucket = bucketList.get(bucketId);
	           if(bucket == null) {
	        	   bucket = new PhotoUpImageBucket();
	        	   bucketList.put(bucketId, bucket);
	        	   File target = new File(cur.getString(photoIDIndex));
	        	   // The bucket is recorded before the marker test. So if the first image of a
	        	   // bucket lies under the marker, later images of that bucket cannot add the
	        	   // folder.
	        	   if(!target.getPath().contains(".JalneDex"))
	        	   ret.add(target.getParentFile());
	           }
		   } while (cur.moveToNext()); 
	    } 
		if(cur!=null){
			cur.close();
		}
		
			// A File built from a bare label, not from a scanned path, is appended. It still has
			// to pass the filter in filterResult1 to stay in the list.
			ret.add(new File("其他相册")); 
			filterResult1(ret, filter, true);
	}else if(category ==FileCategory.OrtherAlbum){
	    PhotoUpImageBucket bucket1;
		HashMap<String, PhotoUpImageBucket> bucketList1;
		Uri STORE_IMAGES = Images.Media.EXTERNAL_CONTENT_URI; 
		String[] PROJECTION = new String[] { Media._ID, Media.BUCKET_ID, Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE, Media.SIZE,
			    Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED };
		ContentResolver contentResolver = mContext.getContentResolver();
		// This repeats the Picture bucket scan, but here ret serves only as the set of folders
		// MediaStore already knows, to be removed from the walk's results.
		Cursor cur = contentResolver.query(STORE_IMAGES, PROJECTION, null, null, Media.DATE_ADDED);
		bucketList1 = new HashMap<String, PhotoUpImageBucket>();
		if (cur != null && cur.moveToFirst()) { 
		int photoIDIndex = cur.getColumnIndexOrThrow(Media.DATA); 
		int bucketIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID); 
		 do { 
			 String bucketId = cur.getString(bucketIndex);  
			   bucket1 = bucketList1.get(bucketId); 
	           if(bucket1 == null) {
	        	   bucket1= new PhotoUpImageBucket();
	        	   bucketList1.put(bucketId,bucket1);
	        	   File target = new File(cur.getString(photoIDIndex));
	        	   if(!target.getPath().contains(".JalneDex"))
	        	    ret.add(target.getParentFile());
	           }
		   } while (cur.moveToNext()); 
	    } 
		if(cur!=null){
			cur.close();
		}
		try {
			// The walk appends to ortherresult the parent folder of every image it finds. If the
			// walk throws, the exception is printed and whatever was collected so far is still
			// used.
			getAllImageFiles(new File(SDCardUtil.getSdDirectory()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 ArrayList<File> sencondresult = new ArrayList<File>();  ////other相册2集合
		 // Duplicates are removed in place, both from ortherresult and from the output: an entry
		 // already in sencondresult is removed from ortherresult, and the first occurrence of each
		 // folder outside the marker goes into sencondresult. For example, a walk giving [/a, /a,
		 // /b] yields [/a, /b].
		 for (Iterator<File> it = ortherresult.iterator(); it.hasNext();) {
	            File file = it.next();
	            if(sencondresult.contains(file)){
		        	it.remove();
		        	continue;
		        }
		        if(!file.getPath().contains(".JalneDex"))
		        sencondresult.add(file);
	        }   
		// removeAll relies on File.equals, which compares path strings. So a folder is treated as
		// already known only when its path exactly matches a MediaStore-derived parent.
		sencondresult.removeAll(ret);
		filterResult1(sencondresult, filter, true);
		// This branch returns here, so the shared return of ret at the end is never reached for
		// OrtherAlbum.
		return sencondresult;
}else if(category !=FileCategory.Video){
	    // The remaining categories are Music, Theme, Zip, Apk on newer API levels, Custom, Other
	    // and Favorite. They query MediaStore newest first by DATE_MODIFIED. When the URI is null,
	    // no query runs and only installed APKs, if any, get added.
	    Uri contentUri = getContentUriByCategory(category);
	    String selection = buildSelectionByCategory(category);      
	    if (contentUri != null) {
		        String[] columns = new String[] { FileColumns._ID, FileColumns.DATA, FileColumns.DATE_MODIFIED, };
		        Cursor cursor = mContext.getContentResolver().query(contentUri, columns, selection, null, FileColumns.DATE_MODIFIED + " DESC");
	        while (cursor != null && cursor.moveToNext()) {
		            	int dataIdx = cursor.getColumnIndex(FileColumns.DATA);	            
		            	File target =  new File(cursor.getString(dataIdx));
		        	if(!target.getPath().contains(".JalneDex"))
		            ret.add(target);	
		        }
		        if (cursor != null) {
		            cursor.close();
		        }
	    }
	    // For Apk, archives of installed non-system packages are appended after the MediaStore
	    // rows. Directories and filter-rejected entries are then dropped.
	    if (category == FileCategory.Apk) {
	        ret .addAll(findSysApkFiles());
	    }
	    filterResult(ret, filter, false);	
	 }else{
		    PhotoUpImageBucket bucket2;
			HashMap<String, PhotoUpImageBucket> bucketList2;
			// This is the same per-bucket folder scan as Picture, run over the video table. The
			// image Media constants are used to look up DATA and BUCKET_ID; they name the same
			// columns in the video table.
			Uri STORE_IMAGES = Video.Media.EXTERNAL_CONTENT_URI; 
			String[] PROJECTION = new String[] { Video.Media._ID, Video.Media.BUCKET_ID, Video.Media.DATA, Video.Media.DISPLAY_NAME, Video.Media.TITLE, Video.Media.SIZE,
				    Video.Media.BUCKET_DISPLAY_NAME, Video.Media.DATE_ADDED };
			ContentResolver contentResolver = mContext.getContentResolver();
			Cursor cur = contentResolver.query(STORE_IMAGES, PROJECTION, null, null, Video.Media.DATE_ADDED);
			bucketList2 = new HashMap<String, PhotoUpImageBucket>();
			if (cur != null && cur.moveToFirst()) { 
			   int photoIDIndex = cur.getColumnIndexOrThrow(Media.DATA); 
			   int bucketIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID); 
			   do {
					String bucketId = cur.getString(bucketIndex);  
					   bucket2 = bucketList2.get(bucketId); 
			           if(bucket2 == null) {
			        	   bucket2= new PhotoUpImageBucket();
			        	   bucketList2.put(bucketId,bucket2);
						   File target = new File(cur.getString(photoIDIndex));
						   if(!target.getPath().contains(".JalneDex"))
						   ret.add(target.getParentFile());
			           }
			   } while (cur.moveToNext()); 
		    } 
			if(cur!=null){
				cur.close();
			}
	        filterResult1(ret, filter, true);
	}
	return ret;
}

    

/**
 *  查询手机里面的其他所有的包含图片的文件夹。
 */
public void getAllImageFiles(File files)
{
    // The walk recurses only into visible directories whose full path contains none of "tencent",
    // "Android" or the marker, so everything under a path containing "Android" is skipped. Files
    // and excluded directories reach the else branch, where only image paths add their parent. A
    // folder with n images is therefore added n times, and queryFiles removes the duplicates.
    File[] childFiles=files.listFiles();
    for(int i=0;i<childFiles.length;i++)
    {
        final File file=childFiles[i];
        String filepath = file.getPath();
        if(childFiles[i].isDirectory()&&!file.isHidden()&&!file.getName().startsWith(".")
        		&&!filepath.contains("tencent")&&!filepath.contains("Android")&&!filepath.contains(".JalneDex")){
        	try {
        		// An exception in one subtree is printed, and the loop continues with the next
        		// sibling.
        		getAllImageFiles(childFiles[i]);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        } else {     	
        	if( MediaFileUtil.isImageFileType(filepath)&&!filepath.contains(".JalneDex"))
             ortherresult.add(file.getParentFile());
        }
    } 
}
    
    

    /**
     * 按照文件类型查询文件
     * 
     * @param fcat
     *            文件类别
     * @param filter
     *            文件选择器
     * @param comparator
     *            文件排序方式
     */
    public ArrayList<File> queryFilesByCategory(FileCategory fcat, FileFilter filter, Comparator<File> comparator) {
        // This is the public entry point and adds nothing beyond queryFiles.
        return queryFiles(fcat, filter, comparator); 
    }

    /**
     * The comparison is linear and ignores case; an empty array returns false.
     */
    private static boolean matchExts(String ext, String[] exts) {
        for (String e : exts) {
            if (e.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }
}
