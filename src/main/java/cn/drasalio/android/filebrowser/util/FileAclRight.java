package cn.drasalio.android.filebrowser.util;

public class FileAclRight {
	// 操作权限定义
	public static final int RIGHT_LIST = 0x01;			// 权限值1，0b1   列表
	public static final int RIGHT_DOWNLOAD = 0x02;		// 权限值2，0b10  下载
	public static final int RIGHT_CREATE = 0x04;		// 权限值4，0b100 创建
	public static final int RIGHT_EDIT = 0x08;			// 权限值8， 0b1000 修改
	/**
	 * Bit 256 is not defined here, so RIGHT_ADMIN jumps to 512.
	 */
	public static final int RIGHT_MOVEANDRENAME = 16;	//0b10000 重命名
	public static final int RIGHT_DELETE = 32;			//0b100000 删除
	public static final int RIGHT_SHARE = 64;			//0b1000000 分享
	public static final int RIGHT_LOCK = 128;			//0b10000000 锁定
	public static final int RIGHT_ADMIN = 512;		//0b1000000000 管理
	public static final int RIGHT_PREVIEW = 1024; //预览  0b10000000000
	/**
	 * 是否有上传权限（需同时具有创建和修改权限）
	 * @param files 权限值
	 * @return 是否有上传权限
	 */
	public static boolean isHasUploadRight(long files){
		boolean flag = false;
		if(((files& FileAclRight.RIGHT_CREATE) ==FileAclRight.RIGHT_CREATE)
				&&((files& FileAclRight.RIGHT_EDIT) ==FileAclRight.RIGHT_EDIT ))
			flag = true;
		return flag;
	}
	

	/**
	 *  是否查看权限
	 * @param files 权限值
	 * @return 是否有查看权限
	 */
	public static boolean isHasPreviewRight(long files){
		boolean flag = false;
		if((files & FileAclRight.RIGHT_PREVIEW)==FileAclRight.RIGHT_PREVIEW)
			flag = true;
		return flag;
	}
	
	/**
	 *  是否下载权限
	 * @param files 权限值
	 * @return 是否有下载权限
	 */
	public static boolean isHasDownloadRight(long files){
		boolean flag = false;
		if((files & FileAclRight.RIGHT_DOWNLOAD)==FileAclRight.RIGHT_DOWNLOAD)
			flag = true;
		return flag;
	}
	
	
	/**
	 * 是否删除权限
	 * @param files 权限值
	 * @return 是否有删除权限
	 */
	public static boolean isHasDeleteRight(long files){
		boolean flag = false;
		if((files & FileAclRight.RIGHT_DELETE)==FileAclRight.RIGHT_DELETE)
			flag = true;
		return flag;
	}
	
	/**
	 * 是否分享权限
	 * @param files 权限值
	 * @return 是否有分享权限
	 */
	
	public static boolean isHasShareRight(long files){
		boolean flag = false;
		if((files & FileAclRight.RIGHT_SHARE)==FileAclRight.RIGHT_SHARE)
			flag = true;
		return flag;
	}
	
	/**
	 * 是否移动或重命名权限
	 * @param files 权限值
	 * @return 是否有移动或重命名权限
	 */
	public static boolean isHasMoveRight(long files){
		boolean flag = false;
		if((files & FileAclRight.RIGHT_MOVEANDRENAME)==FileAclRight.RIGHT_MOVEANDRENAME)
			flag = true;
		return flag;
	}
		
	
	
	
	/**
	 * 是否有写权限
	 * @param files 权限值
	 * @return 是否有创建权限
	 */
	public static boolean isHasWriteRight(long files){
		// Only the create bit is tested, so a value such as 0x04 counts as writable without the
		// edit bit that upload also needs.
		boolean flag = false;
		if((files & FileAclRight.RIGHT_CREATE)==FileAclRight.RIGHT_CREATE)
			flag = true;
		return flag;
	}
	
	
}
